// Stand-in for Play services' data item buffer (hidden name n).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class n {

    private final Status status;
    private final List<l> items;

    public n(Status status, List<l> items) {
        this.status = status;
        this.items = items;
    }

    public Status a() {
        return status;
    }

    public int c() {
        return items.size();
    }

    public l a(int index) {
        return items.get(index);
    }

    /** Releases the buffer. */
    public void d() {
    }
}
