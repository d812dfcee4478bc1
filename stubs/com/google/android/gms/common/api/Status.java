// Stand-in for Play services' result status.
package com.google.android.gms.common.api;

public class Status {

    /**
     * Only a flag here; Play services' Status holds a status code.
     */
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    /** True when the call succeeded. */
    public boolean e() {
        return success;
    }
}
