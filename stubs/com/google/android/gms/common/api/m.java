// Stand-in for Play services' connection callbacks (hidden name m).
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface m {
    /** Connected. */
    void a(Bundle bundle);

    /** Connection suspended. */
    void a(int cause);
}
