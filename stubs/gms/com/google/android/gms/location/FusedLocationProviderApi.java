// Plain stand-in for Google Play services' location API, over the platform LocationManager, for
// running here (no Play services on this host).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The caller holds a location permission, as it checks before asking.
 */
public class FusedLocationProviderApi {
    /**
     * Registers with the GPS provider on the main looper and forwards each fix to the listener. A
     * second request for the same listener replaces the first.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        // There is no connection check here; Play services throws IllegalStateException when the
        // client is not connected.
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0, forward,
                Looper.getMainLooper());
        client.locationUpdates.put(listener, forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = client.locationUpdates.remove(listener);
        if (forward != null)
            locationManager(client).removeUpdates(forward);
    }

    private LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
