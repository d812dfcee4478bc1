// Stand-in for Play services' ConnectionResult (not served by the registries here): what a failed
// connection to the phone link hands its listeners.
package com.google.android.gms.common;

/**
 * Empty here; Play services' ConnectionResult carries an error code.
 */
public class ConnectionResult {
}
