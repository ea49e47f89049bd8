package com.e.parinsales;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.e.parinsales.server.StubServer;
import com.e.parinsales.utils.Preferences;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in on this machine with the app pointed at it, a signed-in
 * session, the device's location part, and waiting for replies to land on the main looper.
 */
public final class AppHarness {
    /**
     * Shared by every test in this JVM and never stopped here.
     */
    private static StubServer server;

    private AppHarness() {
    }

    /** The one server of this test run, started on first use; the app's base URL points at it. */
    static StubServer server() throws Exception {
        if (server == null)
            server = StubServer.start();
        // The property is set on every call, not only when the server starts.
        System.setProperty("parinsales.base_url", server.baseUrl());
        return server;
    }

    /** The session a successful login leaves, for the user with this id in stubs/server/data/users.txt. */
    static void signIn(String id, String name, String type) throws Exception {
        server();
        Context context = RuntimeEnvironment.getApplication();
        Preferences.setStringPreference(context, "id", id);
        Preferences.setStringPreference(context, "name", name);
        Preferences.setStringPreference(context, "type", type);
        // A status of "1" lets check-in go ahead. The leave test replaces it with "2" after
        // signing in.
        Preferences.setStringPreference(context, "todayStatus", "1");
    }

    /** Idles the main looper until the condition holds, or fails after ten seconds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 25 ms come to ten seconds of sleep, plus the time spent idling.
        for (int i = 0; i < 400; i++) {
            // Idling before the check lets replies already posted to the main thread run first.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached in time");
    }

    /** Waits until the app's latest message (Notus) reads this text. */
    static void waitForMessage(String message) throws InterruptedException {
        waitUntil(() -> message.equals(latestMessage()));
    }

    static String latestMessage() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown or the toast has no custom view.
        if (toast == null || toast.getView() == null)
            return null;
        // Only toasts using the Notus layout yield text; any other toast reads as null.
        TextView text = toast.getView().findViewById(R.id.text_notus_message);
        return text == null ? null : text.getText().toString();
    }

    /** Location permissions granted, GPS on, and the address the geocoder gives for any fix. */
    static void deviceWithLocation(String addressLine) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The address's own coordinates are never used as the stored position. The tests expect
        // the coordinates of the simulated reading instead.
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, addressLine);
        address.setLatitude(19.07);
        address.setLongitude(72.87);
        DeviceGeocoder.addresses = Collections.singletonList(address);
    }

    /**
     * The device's geocoder, for every Geocoder the app makes (set in robolectric.properties).
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so the list stays until the next deviceWithLocation replaces it.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The same list comes back for any coordinates; maxResults is ignored.
            return addresses;
        }
    }

    /** A fix from the GPS provider, as the device gives it. */
    static void fix(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy is set to 5 m and the time to now.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling delivers the position to listeners registered on the main looper.
        shadowOf(getMainLooper()).idle();
    }

    /** A tap, then the main looper idles: ButterKnife's click handlers take no other tap until then. */
    static void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void type(View parent, int id, String text) {
        parent.<EditText>findViewById(id).setText(text);
    }

    static String text(View parent, int id) {
        return parent.<TextView>findViewById(id).getText().toString();
    }

    /** Does the device's part for Picasso: its provider hands it the context at start. */
    static void picasso() {
        // The authority is the application id followed by ".com.squareup.picasso", the form
        // Picasso's provider declares.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.e.parinsales.com.squareup.picasso");
    }
}
