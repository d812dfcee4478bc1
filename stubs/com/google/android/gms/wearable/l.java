// Stand-in for Play services' data item (hidden name l): a path and its bytes.
package com.google.android.gms.wearable;

import android.net.Uri;

public class l {

    private final Uri uri;
    private final byte[] data;

    public l(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    public Uri b() {
        return uri;
    }

    public byte[] c() {
        return data;
    }
}
