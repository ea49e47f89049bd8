// Plain stand-in for Google Play services' location API, over the platform LocationManager, for
// running here (no Play services on this host).
package com.google.android.gms.common;

/**
 * Only a type here: connecting over the platform LocationManager does not fail.
 */
public class ConnectionResult {
}
