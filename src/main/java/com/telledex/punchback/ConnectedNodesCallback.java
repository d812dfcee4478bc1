/*
 * Forwards every result it is given, unchanged, to
 * DisconnectListenerService.updateConnectionStatus together with the service instance passed at
 * construction; it keeps no state of its own.
 */
package com.telledex.punchback;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.d;

/** Hands the result of the node query to DisconnectListenerService. */
public class ConnectedNodesCallback implements ResultCallback<d> {

    private final DisconnectListenerService service;

    public ConnectedNodesCallback(DisconnectListenerService service) {
        this.service = service;
    }

    @Override
    public void a(d nodesResult) {
        DisconnectListenerService.updateConnectionStatus(service, nodesResult);
    }
}
