// Plain stand-in for Google Play services' location API, over the platform LocationManager, for
// running here (no Play services on this host).
package com.google.android.gms.common.api;

/**
 * Holds a result already known; the callback gets it at once, on the caller's thread.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
