// Plain stand-in for Google Play services' location API, over the platform LocationManager, for
// running here (no Play services on this host).
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Connecting always succeeds; onConnected is posted to the main looper, as it arrives later on a
 * device. Location updates requested through the client stop at disconnect().
 */
public class GoogleApiClient {
    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    /**
     * Platform listeners registered through this client, by the listener they forward to.
     */
    public final Map<LocationListener, android.location.LocationListener> locationUpdates = new HashMap<>();

    private GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Does nothing while already connected.
     */
    public void connect() {
        if (connected)
            return;
        // Unlike Play services, isConnected() is true at once, before onConnected has run.
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectionCallbacks.onConnected(null);
            }
        });
    }

    /**
     * Also drops an onConnected not yet delivered.
     */
    public void disconnect() {
        connected = false;
        handler.removeCallbacksAndMessages(null);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (android.location.LocationListener listener : locationUpdates.values())
            locationManager.removeUpdates(listener);
        locationUpdates.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        /**
         * Never called in this stub; Play services calls it when its service connection drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks connectionCallbacks;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            this.connectionCallbacks = connectionCallbacks;
            return this;
        }

        /**
         * Kept for the callers; it is never called, since connecting cannot fail here.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * The only API there is, LocationServices.API.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectionCallbacks);
        }
    }
}
