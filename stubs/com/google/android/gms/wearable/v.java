// Stand-in for Play services' put-data-map request (hidden name v).
package com.google.android.gms.wearable;

import android.net.Uri;

public class v {

    private final String path;
    private final o map = new o();

    private v(String path) {
        this.path = path;
    }

    /**
     * The path is unchecked here; Play services rejects paths not starting with one slash.
     */
    public static v a(String path) {
        return new v(path);
    }

    public o a() {
        return map;
    }

    /** The data item to put: the path and the map's bytes. */
    public l b() {
        return new l(new Uri.Builder().scheme("wear").path(path).build(), map.toByteArray());
    }
}
