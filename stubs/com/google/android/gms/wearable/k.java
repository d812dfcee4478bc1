// Stand-in for Play services' data event buffer (hidden name k).
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class k implements Iterable<j> {

    private final List<j> events;

    public k(List<j> events) {
        this.events = events;
    }

    public Iterator<j> iterator() {
        return events.iterator();
    }

    /** Releases the buffer. */
    public void d() {
    }
}
