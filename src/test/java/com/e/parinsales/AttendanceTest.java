/*
 * Drives AttendanceActivity and LocationService under Robolectric against the harness's server.
 * Each test then checks what a flow leaves in preferences, in both DatabaseHandler tables, in the
 * server's stored days and live points, and on screen. Most tests sign in and seed check-in state
 * straight into Preferences, build the activity with setup(), click, and poll with
 * AppHarness.waitUntil while the main looper idles, because replies arrive asynchronously. The
 * server is shared across the run, so tests keep their data apart by user id or date.
 */
package com.e.parinsales;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.e.parinsales.Model.LocationModel;
import com.e.parinsales.androidservice.LocationService;
import com.e.parinsales.utils.DatabaseHandler;
import com.e.parinsales.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Check in, live tracking, check out, submitting the day and viewing the month.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * Preferences, the location database and the system services used below are all reached
     * through this application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A located, geocoded check-in is kept, sent as start_data, and starts live tracking. */
    @Test
    public void checkInStoresSendsAndStartsTracking() throws Exception {
        // signIn stores id "1" and todayStatus "1", which is the state the check-in card needs to
        // be enabled.
        AppHarness.signIn("1", "Ravi Kumar", "1");
        // Any fix will geocode to this address, which is why the same string is expected in
        // preferences, on screen and on the server.
        AppHarness.deviceWithLocation("Check-in Lane 4, Pune");
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();

        // performClick goes straight to the debounced listener; no later tap is made in this test,
        // so no idle is needed between taps.
        activity.findViewById(R.id.card_check_in).performClick();
        AppHarness.waitUntil(() -> {
            // A fix is fed on every poll instead of once, so whichever poll follows the app's
            // start of listening delivers one. Polling stops once the success toast appears.
            AppHarness.fix(18.5204, 73.8567);
            return "Attendance started".equals(AppHarness.latestMessage());
        });

        assertTrue(Preferences.getBooleanPreference(context, "is_checked_in"));
        assertEquals("Check-in Lane 4, Pune", Preferences.getStringPreference(context, "checked_in_address"));
        assertEquals("Check-in Lane 4, Pune", text(activity.findViewById(R.id.card_checked_in), R.id.text_checked_in_address));
        // The start date is read back from preferences because the app takes it from the clock;
        // day() then finds the server's record by user and that date.
        JsonObject start = day("1", Preferences.getStringPreference(context, "checked_in_start_date")).getAsJsonObject("start_data");
        assertEquals("Check-in Lane 4, Pune", start.get("start_address").getAsString());
        // Coordinates travel as strings, so 18.5204 is expected as the text "18.5204".
        assertEquals("18.5204", start.get("start_latitude").getAsString());
        // getNextStartedService returns the first service start the activity made, which must be
        // LocationService.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
    }

    /** On a leave day both cards are off and the screen says why. */
    @Test
    public void leaveDayTurnsCardsOff() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        // This must follow signIn, which writes todayStatus "1", and precede setup, because the
        // cards are checked right after the screen is built.
        Preferences.setStringPreference(context, "todayStatus", "2");
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();

        assertFalse(activity.findViewById(R.id.card_check_in).isEnabled());
        assertFalse(activity.findViewById(R.id.card_out).isEnabled());
        TextView info = activity.findViewById(R.id.text_info_message);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("You are on leave today", info.getText().toString());
    }

    /** The service runs in the foreground under 1001 and stores every fix in both tables. */
    @Test
    public void locationServiceStoresEachFix() {
        AppHarness.deviceWithLocation("Tracking Road, Pune");
        // startCommand(0, 0) passes zero flags and start id 0. The foreground notification id is
        // checked right after this call returns.
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create().startCommand(0, 0);
        assertEquals(1001, shadowOf(controller.get()).getLastForegroundNotificationId());
        // Idling runs what the service posted to the main looper before any fix is simulated.
        shadowOf(getMainLooper()).idle();

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 1; i <= 2; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(i == 1 ? 18.61 : 18.62);
            location.setLongitude(73.7);
            // i * 2_000_000_000L gives elapsed-realtime stamps of 2 s and then 4 s, so the two
            // fixes carry different, increasing times.
            location.setElapsedRealtimeNanos(i * 2_000_000_000L);
            shadowOf(locationManager).simulateLocation(location);
            shadowOf(getMainLooper()).idle();
        }

        // A fresh handler opens the same database file by name, so it sees the rows the service
        // wrote.
        DatabaseHandler database = new DatabaseHandler(context);
        // The same checks run over both tables, which shows every fix went to each table in
        // arrival order.
        for (List<LocationModel> stored : List.of(database.getAllLocations(), database.getAllLiveLocation())) {
            assertEquals(2, stored.size());
            assertEquals("18.61", stored.get(0).getLatitude());
            assertEquals("18.62", stored.get(1).getLatitude());
            assertEquals("73.7", stored.get(1).getLongitude());
            // Java's \d matches only ASCII 0-9 here, so this checks the shape dd-dd-dddd dd:dd:dd,
            // not that the date is valid.
            assertTrue(stored.get(1).getDateTime().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        }
        controller.destroy();
    }

    /** Check-out keeps a new fix and address, stops tracking and shows the submit form. */
    @Test
    public void checkOutStoresLocallyStopsTrackingShowsForm() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        AppHarness.deviceWithLocation("Check-out Square, Pune");
        // Seeds the checked-in state without running the check-in flow.
        checkedIn("20-02-2022");
        // Creating the service posts notification 1001, so the test can later see check-out remove
        // it.
        Robolectric.buildService(LocationService.class).create();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1001));
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        // While only checked in, the submit form is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.card_submit_attendance).getVisibility());

        activity.findViewById(R.id.card_out).performClick();
        AppHarness.waitUntil(() -> {
            AppHarness.fix(18.53, 73.84);
            // Unlike check-in, this poll ends on the is_checked_out preference rather than on a
            // toast.
            return Preferences.getBooleanPreference(context, "is_checked_out");
        });

        assertEquals("Check-out Square, Pune", Preferences.getStringPreference(context, "checked_out_address"));
        assertEquals("18.53", Preferences.getStringPreference(context, "checked_out_latitude"));
        assertEquals("73.84", Preferences.getStringPreference(context, "checked_out_longitude"));
        assertEquals("Check-out Square, Pune", text(activity.findViewById(R.id.card_checked_out), R.id.text_checked_out_address));
        // The stop must name LocationService, and the missing notification below confirms the
        // foreground service's notification went with it.
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(LocationService.class.getName(), stopped.getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(1001));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_attendance_detail).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_submit_attendance).getVisibility());
    }

    /** A description is required; the buffer goes first, then the day; then all is cleared. */
    @Test
    public void submitSendsBufferThenDayAndClears() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        AppHarness.deviceWithLocation("Buffer Street, Pune");
        checkedIn("14-02-2022");
        checkedOut("14-02-2022");
        DatabaseHandler database = new DatabaseHandler(context);
        database.addLocation(new LocationModel("18.5101", "73.8101", "14-02-2022 11:00:00"));
        // One identical row in each table: the live row is expected to be uploaded first, and the
        // location row should end up in location_history.
        database.addLiveLocation(new LocationModel("18.5101", "73.8101", "14-02-2022 11:00:00"));
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();

        // The description is still empty, so this first submit must be refused locally.
        activity.findViewById(R.id.submit_attendance).performClick();
        AppHarness.waitForMessage("Enter work description");
        // Nothing went out: the buffered row is still there and the server holds no day for this
        // date.
        assertEquals(1, database.getAllLiveLocation().size());
        assertNull(day("1", "14-02-2022"));

        ((EditText) activity.findViewById(R.id.input_work_description)).setText("Serviced two pumps");
        activity.findViewById(R.id.submit_attendance).performClick();
        // Waits for the success sheet's text, which the app shows only after both uploads
        // complete.
        AppHarness.waitUntil(() -> "Attendance submitted successfully".equals(text(latestSheet(), R.id.text_success_message)));

        JsonObject live = null;
        // The server's live points accumulate over the run, so the point is matched by user and
        // this test's latitude. The last match wins.
        for (JsonObject point : AppHarness.server().liveLocations) {
            if ("1".equals(value(point, "user_id")) && "18.5101".equals(value(point, "latitude")))
                live = point;
        }
        assertNotNull(live);
        // The uploaded live point carries the address the geocoder returns for it.
        assertEquals("Buffer Street, Pune", live.get("address").getAsString());
        JsonObject day = day("1", "14-02-2022");
        assertEquals("Serviced two pumps", day.get("work_description").getAsString());
        // Start and end addresses come from the preferences written by checkedIn and checkedOut,
        // not from the geocoder.
        assertEquals("Start Road, Pune", day.getAsJsonObject("start_data").get("start_address").getAsString());
        assertEquals("End Road, Pune", day.getAsJsonObject("end_data").get("end_address").getAsString());
        // location_history is built from the location table's row, so its longitude is the stored
        // "73.8101".
        assertEquals("73.8101", day.getAsJsonArray("location_history").get(0).getAsJsonObject().get("longitude").getAsString());

        assertFalse(Preferences.getBooleanPreference(context, "is_checked_in"));
        assertFalse(Preferences.getBooleanPreference(context, "is_checked_out"));
        // "N/A" is the value the stored address is reset to after a successful submit.
        assertEquals("N/A", Preferences.getStringPreference(context, "checked_out_address"));
        assertTrue(database.getAllLocations().isEmpty());
        assertTrue(database.getAllLiveLocation().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.card_submit_attendance).getVisibility());
    }

    /** The server's "already submitted" reply clears the local day once OKAY is tapped. */
    @Test
    public void alreadySubmittedDayIsClearedLocally() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        // Pre-loads a day for user 1 on 15-02-2022, so the server refuses this submit as a
        // duplicate.
        AppHarness.server().attendances.add(new Gson().fromJson("{\"user_id\":\"1\",\"start_data\":{\"start_date\":\"15-02-2022\"},"
                + "\"end_data\":{\"end_date\":\"15-02-2022\"}}", JsonObject.class));
        checkedIn("15-02-2022");
        checkedOut("15-02-2022");
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.input_work_description)).setText("Second try");
        activity.findViewById(R.id.submit_attendance).performClick();
        AppHarness.waitUntil(() -> "Attendance for given date was already been submitted".equals(text(latestSheet(), R.id.text_failure_message)));
        // Nothing is cleared yet: the local day stays until the failure sheet's action button is
        // tapped.
        assertTrue(Preferences.getBooleanPreference(context, "is_checked_in"));

        // The button's OnActionListener performs the clearing, synchronously, so the checks below
        // need no wait.
        latestSheet().findViewById(R.id.button_failure_action).performClick();
        assertFalse(Preferences.getBooleanPreference(context, "is_checked_in"));
        assertFalse(Preferences.getBooleanPreference(context, "is_checked_out"));
        assertEquals("N/A", Preferences.getStringPreference(context, "checked_in_address"));
        assertEquals(View.GONE, activity.findViewById(R.id.card_checked_in).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_submit_attendance).getVisibility());
    }

    /** Replies that land after the screen is gone crash nothing, and a taken day is still cleared. */
    @Test
    public void submitRepliesAfterScreenGone() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        AppHarness.deviceWithLocation("Late Lane, Pune");
        DatabaseHandler database = new DatabaseHandler(context);
        // Two passes share the state. The first, with a buffered live row, leaves the day and its
        // location row on the device, so the second pass sees two location rows, and the final
        // check confirms both go.
        for (boolean buffered : new boolean[]{true, false}) {
            checkedIn("16-02-2022");
            checkedOut("16-02-2022");
            database.addLocation(new LocationModel("18.5102", "73.8102", "16-02-2022 12:00:00"));
            if (buffered)
                database.addLiveLocation(new LocationModel("18.5102", "73.8102", "16-02-2022 12:00:00"));
            ActivityController<AttendanceActivity> controller = Robolectric.buildActivity(AttendanceActivity.class).setup();
            ((EditText) controller.get().findViewById(R.id.input_work_description)).setText("Late reply");
            controller.get().findViewById(R.id.submit_attendance).performClick();
            // The screen is torn down right after the click, before any reply arrives, so every
            // reply lands with no activity alive.
            controller.pause().stop().destroy();

            if (buffered) {
                // The buffer went out and is dropped; the day stays on the device to be submitted again.
                AppHarness.waitUntil(() -> database.getAllLiveLocation().isEmpty());
                assertTrue(Preferences.getBooleanPreference(context, "is_checked_out"));
            } else {
                // Waits on the preference that the successful day upload clears.
                AppHarness.waitUntil(() -> !Preferences.getBooleanPreference(context, "is_checked_in"));
                assertEquals("Late reply", day("1", "16-02-2022").get("work_description").getAsString());
                assertFalse(Preferences.getBooleanPreference(context, "is_checked_out"));
                assertTrue(database.getAllLocations().isEmpty());
            }
        }
    }

    /** A month's reply that lands after the screen is gone is dropped, not put on unbound views. */
    @Test
    public void viewReplyAfterScreenGoneIsDropped() throws Exception {
        // A different user, 2, so the month list is separate from the user-1 days other tests put
        // on the server.
        AppHarness.signIn("2", "Anil Sharma", "6");
        ActivityController<AttendanceActivity> controller = Robolectric.buildActivity(AttendanceActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager_attendance)).setCurrentItem(1);
        // runOneTask steps only until the loading sheet shows, so the month request is in flight
        // but its reply has not been handled while the screen lives.
        while (!"Getting attendance(s)".equals(text(latestSheet(), R.id.text_loading_message)))
            shadowOf(getMainLooper()).runOneTask();
        controller.pause().stop().destroy();

        // The sleep gives the reply time to arrive off the main thread, and idle then runs its
        // main-thread callbacks with the screen destroyed.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        // The latest dialog is still the loading sheet, which has no failure-message view, so
        // text() returns "". A failure sheet shown for the late reply would have replaced it.
        assertEquals("", text(latestSheet(), R.id.text_failure_message));
    }

    /** On a device whose locale writes native digits: the server gets Latin digits. */
    @Test
    public void nativeDigitLocaleSendsLatinDigits() throws Exception {
        Locale defaultLocale = Locale.getDefault();
        // The previous default is restored in finally, so the locale change cannot leak into later
        // tests even if an assertion fails.
        Locale.setDefault(new Locale("mr", "IN"));
        try {
            AppHarness.signIn("3", "Meena Patil", "7");
            AppHarness.deviceWithLocation("Aundh, Pune");
            AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
            activity.findViewById(R.id.card_check_in).performClick();
            AppHarness.waitUntil(() -> {
                AppHarness.fix(18.56, 73.81);
                return "Attendance started".equals(AppHarness.latestMessage());
            });
            JsonObject start = day("3", Preferences.getStringPreference(context, "checked_in_start_date")).getAsJsonObject("start_data");
            // Java's \d matches only ASCII 0-9, so these patterns fail if the app formatted the
            // date or time with the locale's own digits.
            assertTrue(start.get("start_date").getAsString().matches("\\d\\d-\\d\\d-\\d{4}"));
            assertTrue(start.get("start_time").getAsString().matches("\\d\\d:\\d\\d:\\d\\d"));

            // Only created, not started; creation alone must be enough for the next fix to be
            // stored.
            ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
            shadowOf(getMainLooper()).idle();
            AppHarness.fix(18.57, 73.82);
            // The row's date-time must also use ASCII digits.
            assertTrue(new DatabaseHandler(context).getAllLocations().get(0).getDateTime().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
            service.destroy();

            ((ViewPager) activity.findViewById(R.id.viewpager_attendance)).setCurrentItem(1);
            // idleFor moves the looper clock 250 ms, letting delayed work from the tab switch run
            // before the list is awaited.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            RecyclerView list = activity.findViewById(R.id.attendance_recycler_view);
            AppHarness.waitUntil(() -> list.getAdapter() != null);
            // User 3 has one day in the month the tab opens on, the day this test's check-in
            // created.
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            Locale.setDefault(defaultLocale);
        }
    }

    /** An empty month offers the month/year sheet; the picked month lists the user's days. */
    @Test
    public void viewTabListsTheUsersDaysOfPickedMonth() throws Exception {
        AppHarness.signIn("2", "Anil Sharma", "6");
        Gson gson = new Gson();
        // Both users get a day on the same date, and only user 2's row should be listed.
        for (String user : new String[]{"2", "3"})
            AppHarness.server().attendances.add(gson.fromJson("{\"user_id\":\"" + user + "\",\"work_description\":\"Pump repair " + user + "\","
                    + "\"start_data\":{\"start_date\":\"10-03-2021\",\"start_time\":\"09:30:00\",\"start_address\":\"Hadapsar, Pune\"},"
                    + "\"end_data\":{\"end_date\":\"10-03-2021\",\"end_time\":\"18:00:00\",\"end_address\":\"Kharadi, Pune\"}}", JsonObject.class));
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();

        ((ViewPager) activity.findViewById(R.id.viewpager_attendance)).setCurrentItem(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        // The current month has no day for user 2, so the failure sheet appears, and its action
        // opens the month/year sheet.
        AppHarness.waitUntil(() -> text(latestSheet(), R.id.text_failure_message).startsWith("Attendance data not available"));
        latestSheet().findViewById(R.id.button_failure_action).performClick();
        Dialog monthYear = latestSheet();
        ((NumberPicker) monthYear.findViewById(R.id.picker_month)).setValue(3);
        ((NumberPicker) monthYear.findViewById(R.id.picker_year)).setValue(2021);
        // With pickers at 3 and 2021, the sheet passes "03" and "2021", which the heading below
        // shows as 03/2021.
        monthYear.findViewById(R.id.button_select).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));

        RecyclerView list = activity.findViewById(R.id.attendance_recycler_view);
        AppHarness.waitUntil(() -> list.getAdapter() != null);
        assertEquals("Showing data of 03/2021", ((TextView) activity.findViewById(R.id.text_showing_data)).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        // RecyclerView creates its child rows only during layout, so an exact 1080×1920 measure
        // and layout are forced before getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("10-03-2021", text(row, R.id.text_attendance_date));
        // The row joins start_date and start_time as "on 10-03-2021 at 09:30:00".
        assertEquals("on 10-03-2021 at 09:30:00", text(row, R.id.text_checked_in_date_time));
        assertEquals("Kharadi, Pune", text(row, R.id.text_checked_out_address));
        // "Pump repair 2" shows the listed row is user 2's, not user 3's.
        assertEquals("Pump repair 2", text(row, R.id.text_work_description));
    }

    /** The preferences a check-in leaves. */
    private void checkedIn(String date) {
        // Only preferences are written; the location tables, the service and the server are
        // untouched.
        Preferences.setBooleanPreference(context, "is_checked_in", true);
        Preferences.setStringPreference(context, "checked_in_start_date", date);
        Preferences.setStringPreference(context, "checked_in_time", "09:00:00");
        Preferences.setStringPreference(context, "checked_in_latitude", "18.5");
        Preferences.setStringPreference(context, "checked_in_longitude", "73.8");
        Preferences.setStringPreference(context, "checked_in_address", "Start Road, Pune");
    }

    /** The preferences a check-out leaves. */
    private void checkedOut(String date) {
        Preferences.setBooleanPreference(context, "is_checked_out", true);
        Preferences.setStringPreference(context, "checked_out_date", date);
        Preferences.setStringPreference(context, "checked_out_time", "18:00:00");
        Preferences.setStringPreference(context, "checked_out_latitude", "18.52");
        Preferences.setStringPreference(context, "checked_out_longitude", "73.82");
        Preferences.setStringPreference(context, "checked_out_address", "End Road, Pune");
    }

    /** The day the server holds for this user and start date, or null. */
    private static JsonObject day(String userId, String startDate) throws Exception {
        // Scans the run's shared list of days and returns the first match for this user and start
        // date.
        for (JsonObject day : AppHarness.server().attendances) {
            // value() returns null for a missing start_data or key, so such days never match
            // instead of throwing.
            if (userId.equals(value(day, "user_id")) && startDate.equals(value(day.getAsJsonObject("start_data"), "start_date")))
                return day;
        }
        return null;
    }

    private static String value(JsonObject object, String key) {
        return object == null || !object.has(key) ? null : object.get(key).getAsString();
    }

    private static Dialog latestSheet() {
        // Sheets are BottomSheetDialogs, so the most recently shown dialog is the latest sheet.
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the view with this id inside a dialog or view, "" when there is none. */
    private static String text(Object root, int id) {
        // Accepts a Dialog, a View or null, so callers can pass latestSheet() before any sheet
        // exists.
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : root == null ? null : ((View) root).findViewById(id);
        // A missing view, or one that is not a TextView, gives "" rather than null, so equals and
        // startsWith checks are safe to call.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
