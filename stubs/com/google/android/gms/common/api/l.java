// Stand-in for Play services' API client builder (hidden name l).
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.wearable.w;

import java.util.ArrayList;
import java.util.List;

public class l {

    private final List<m> callbacks = new ArrayList<m>();
    private final List<n> failedListeners = new ArrayList<n>();

    public l(Context context) {
    }

    /** Adds an API; the wearable data layer is the only one here. */
    public l a(w api) {
        // The API is ignored here, unlike Play services, which records it.
        return this;
    }

    public l a(m connectionCallbacks) {
        callbacks.add(connectionCallbacks);
        return this;
    }

    public l a(n failedListener) {
        failedListeners.add(failedListener);
        return this;
    }

    public k a() {
        return new k(callbacks, failedListeners);
    }
}
