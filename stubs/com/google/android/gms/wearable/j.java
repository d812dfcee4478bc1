// Stand-in for Play services' data event (hidden name j).
package com.google.android.gms.wearable;

public class j {

    private final int type;
    private final l item;

    public j(int type, l item) {
        this.type = type;
        this.item = item;
    }

    public int c() {
        return type;
    }

    public l b() {
        return item;
    }
}
