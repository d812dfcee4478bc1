// Stand-in for Play services' connection-failed listener (hidden name n).
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface n {
    void a(ConnectionResult result);
}
