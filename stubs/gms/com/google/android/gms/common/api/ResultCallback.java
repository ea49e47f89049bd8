// Plain stand-in for Google Play services' location API, over the platform LocationManager, for
// running here (no Play services on this host).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
