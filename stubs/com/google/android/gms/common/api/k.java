// Stand-in for Play services' API client (hidden name k): connects to the phone link stand-in,
// com.google.android.gms.wearable.w, when asked, and only while that link answers.
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.w;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class k {

    private final List<m> callbacks;
    private final List<n> failedListeners;
    private boolean connected;

    k(List<m> callbacks, List<n> failedListeners) {
        this.callbacks = callbacks;
        this.failedListeners = failedListeners;
    }

    /** Connects and waits for the outcome. */
    public void a(TimeUnit unit) {
        b();
    }

    /** Connects, then tells the callbacks or the failed listeners. */
    public void b() {
        // Reports to callbacks synchronously inside this call; Play services' connect returns
        // first and reports later.
        connected = w.reachable;
        if (connected) {
            for (m callback : callbacks) {
                callback.a((Bundle) null);
            }
        } else {
            for (n listener : failedListeners) {
                listener.a(new ConnectionResult());
            }
        }
    }

    /** Disconnects. */
    public void c() {
        connected = false;
    }

    /** Connected. */
    public boolean d() {
        return connected;
    }

    /** Connecting: never, as connecting here is done at once. */
    public boolean e() {
        return false;
    }
}
