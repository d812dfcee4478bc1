// Stand-in for Play services' node (hidden name r): a device on the phone link.
package com.google.android.gms.wearable;

public class r {

    private final boolean nearby;

    public r(boolean nearby) {
        this.nearby = nearby;
    }

    /** Nearby: directly connected. */
    public boolean a() {
        return nearby;
    }
}
