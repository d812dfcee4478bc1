// Stand-in for Play services' Wearable entry point (hidden name w) and the watch's phone link, a
// device: it keeps data items in memory by path and the connected nodes its host side sets.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class w {

    /** The wearable API, for the client builder. */
    public static final w k = new w();
    public static final DataApi a = new DataApi();
    public static final NodeApi b = new NodeApi();

    /** The link's data items: the bytes of each data map, by path. */
    public static final Map<String, byte[]> items = new LinkedHashMap<String, byte[]>();
    /** The nodes connected to the link. */
    public static final Set<r> nodes = new LinkedHashSet<r>();
    /** Whether the link answers a client that connects. */
    public static boolean reachable = true;

    public static class DataApi {

        /** The data items, for a connected client. */
        public PendingResult<n> a(com.google.android.gms.common.api.k client) {
            List<l> found = new ArrayList<l>();
            if (client.d()) {
                for (Map.Entry<String, byte[]> item : items.entrySet()) {
                    found.add(new l(new Uri.Builder().scheme("wear").path(item.getKey()).build(), item.getValue()));
                }
            }
            return new PendingResult<n>(new n(new Status(client.d()), found));
        }

        /** Puts the request's data under its path, for a connected client. */
        public PendingResult<Status> a(com.google.android.gms.common.api.k client, l request) {
            if (client.d()) {
                // No listener is told of the put here, unlike Play services, which delivers a
                // data-changed event.
                items.put(request.b().getPath(), request.c());
            }
            return new PendingResult<Status>(new Status(client.d()));
        }
    }

    public static class NodeApi {

        /** The nodes connected to the link that offer the capability. */
        public PendingResult<d> a(com.google.android.gms.common.api.k client, String capability) {
            // The capability is ignored, so every connected node comes back; Play services returns
            // only nodes advertising it.
            return new PendingResult<d>(new d(new LinkedHashSet<r>(client.d() ? nodes : new LinkedHashSet<r>())));
        }
    }
}
