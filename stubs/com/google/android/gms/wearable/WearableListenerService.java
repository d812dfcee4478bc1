// Stand-in for Play services' WearableListenerService: the service the phone link calls.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Always null here, unlike Play services, which binds its listener.
        return null;
    }

    /** The link's nodes changed. */
    public void a() {
    }

    /** Data items changed. */
    public void a(k dataEvents) {
    }

    /** A peer connected. */
    public void c() {
    }

    /** A peer disconnected. */
    public void d() {
    }
}
