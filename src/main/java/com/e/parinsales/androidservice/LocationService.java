/*
 * Runs as a foreground service that connects a GoogleApiClient and, once connected, requests fused
 * location updates with itself as the listener. Each update is stamped with the device time and
 * written through DatabaseHandler. onCreate posts the notification and starts the connection,
 * onConnected starts the updates only if a location permission is held, and onDestroy removes the
 * updates and disconnects.
 */
package com.e.parinsales.androidservice;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import com.e.parinsales.Model.LocationModel;
import com.e.parinsales.R;
import com.e.parinsales.utils.DatabaseHandler;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Live tracking between check-in and check-out. Runs in the foreground under notification 1001,
 * the id the check-out cancels, and stores every fix in both tables of DatabaseHandler: the day's
 * track and the live-location buffer.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * Created in onCreate and used again in onDestroy to remove the updates, so it lasts as long
     * as the service.
     */
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id names both the builder's channel and the channel created below. On Oreo and
        // later they must match for the notification to be posted.
        String channelId = "cl01";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Attendance started")
                .setContentText("Your location is being tracked")
                .setOngoing(true);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            // IMPORTANCE_LOW shows the notice without sound. Creating a channel that already
            // exists changes nothing, so this can run on every start.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "channel_location",
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("notification channel for live location");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Going foreground lets tracking continue after the app's screens are closed, and shows
        // the ongoing notice for as long as it lasts.
        startForeground(1001, notificationBuilder.build());
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addApi(LocationServices.API).build();
        // connect is asynchronous, so updates are requested only from onConnected.
        googleApiClient.connect();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Same request as the screens: high accuracy, normally every 10 s, at most every 1 s.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Either fine or coarse permission is enough. With neither, no updates are requested and
        // the service stays up without recording anything.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Left empty, so a suspension neither stops the service nor requests the updates again.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * The date-time uses the screens' formats, dd-MM-yyyy and HH:mm:ss, on the device clock, in
     * Latin digits whatever the device's locale, since it is later sent to the server.
     */
    @Override
    public void onLocationChanged(Location location) {
        String dateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
        // String.valueOf turns each double coordinate into text, so 12.5 becomes "12.5".
        LocationModel locationModel = new LocationModel(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), dateTime);
        // A new handler is made for each fix. The same model goes into both tables, so they get
        // identical rows for every fix.
        DatabaseHandler db = new DatabaseHandler(this);
        db.addLocation(locationModel);
        db.addLiveLocation(locationModel);
    }

    @Override
    public void onDestroy() {
        // Updates can only be removed from a connected client. If the service stops before
        // onConnected, none were requested, so the removal is skipped.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
        // The superclass teardown runs last, after the location client has been released.
        super.onDestroy();
    }
}
