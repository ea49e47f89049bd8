/*
 * Drives the visit screens. In the add tab of VisitActivity's pager, a start and an end are each
 * recorded from a location fix and an address before the form is submitted. The view tab lists a
 * chosen month's visits, and VisitDetailActivity shows one visit and its follow-up history. Visits
 * are Gson JsonObjects in AppHarness.server().visits: seedVisit adds what the app later fetches,
 * and posted reads back what the app sent or changed. Before each test the session is signed in
 * and the static VisitHolder fields are cleared. The Preferences flags is_visit_started and
 * is_visit_ended, written directly by some tests, decide which add-tab step shows.
 */
package com.e.parinsales;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.e.parinsales.holders.VisitHolder;
import com.e.parinsales.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.e.parinsales.AppHarness.tap;
import static com.e.parinsales.AppHarness.text;
import static com.e.parinsales.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a visit, viewing the month's visits, and a visit's detail and follow-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitTest {
    /**
     * Robolectric's application, used for Preferences and for the notification manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test. A new test instance does not reset statics, so VisitHolder's fields
     * are cleared here. The session is signed in as user "1", the user_id that seedVisit gives
     * every visit.
     */
    @Before
    public void signIn() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        VisitHolder.visit = null;
        VisitHolder.isNewVisitAdded = false;
    }

    /** Start and end are located and addressed (notification 1010), the visit is sent, the next starts anew. */
    @Test
    public void addVisitRecordsStartAndEndThenSubmits() throws Exception {
        // The address given here is the one the start address assertion below expects.
        AppHarness.deviceWithLocation("12 Market Road, Pune");
        // Index 0 of the visit pager is the add tab.
        View add = page(Robolectric.buildActivity(VisitActivity.class).setup().get(), R.id.viewpager_visit, 0);

        tap(add.findViewById(R.id.card_start_visit));
        // The fix is pushed again on every poll until the started card shows. Its timing relative
        // to when the app asks for a location therefore does not matter.
        AppHarness.waitUntil(() -> { AppHarness.fix(18.52, 73.85); return shown(add, R.id.card_visit_started); });
        assertEquals("12 Market Road, Pune", text(add, R.id.text_visit_start_address));
        assertEquals("Visit Started", visitNotificationTitle());

        tap(add.findViewById(R.id.card_end_visit));
        // The end fix differs from the start fix. An end_latitude of 18.53 therefore proves the
        // end came from this second fix.
        AppHarness.waitUntil(() -> { AppHarness.fix(18.53, 73.86); return shown(add, R.id.card_visit_detail); });
        assertEquals("Visit Ended", visitNotificationTitle());

        fill(add, "Sai Hardware", "9822011111", "Laxmi Complex");
        type(add, R.id.input_visit_description, "Showed the new tile range");
        tap(add.findViewById(R.id.text_follow_up_date));
        // Sets tomorrow's date, so followup_date must equal day(1).
        pickDay(1);

        tap(add.findViewById(R.id.button_submit_visit));
        // The success is shown in a dialog, not a toast, so the wait reads the dialog's text.
        AppHarness.waitUntil(() -> "Visit submitted successfully".equals(successMessage()));
        JsonObject visit = posted("Sai Hardware");
        assertEquals("1", visit.get("user_id").getAsString());
        assertEquals("Showed the new tile range", visit.get("description").getAsString());
        assertEquals(day(1), visit.get("followup_date").getAsString());
        // A dated follow-up sends status "0". A blank date or the "No Follow Up" choice sends "1",
        // as the form tests below check.
        assertEquals("0", visit.get("status").getAsString());
        assertEquals("12 Market Road, Pune", visit.getAsJsonObject("start_data").get("start_address").getAsString());
        assertEquals("18.53", visit.getAsJsonObject("end_data").get("end_latitude").getAsString());
        // After a successful submit, the visit notification is cancelled, the detail card hides
        // and the form fields are emptied for the next visit.
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1010));
        assertFalse(shown(add, R.id.card_visit_detail));
        assertEquals("", text(add, R.id.input_building));

        // A second visit starts from a new fix, not the last visit's end.
        tap(add.findViewById(R.id.card_start_visit));
        AppHarness.waitUntil(() -> { AppHarness.fix(18.6, 73.9); return shown(add, R.id.card_visit_started); });
        // The stored start latitude is 18.6 from the new fix, not 18.53 from the previous visit's
        // end.
        assertEquals("18.6", Preferences.getStringPreference(context, "visit_start_latitude"));
    }

    /** The chosen month's visits of this user; a tap opens the visit's detail screen. */
    @Test
    public void viewVisitsOfChosenMonthAndOpenOne() throws Exception {
        // Seeded with the epoch date string as its follow-up date and status "1". The list renders
        // this as "No follow up" and "Completed".
        seedVisit("Om Tiles", "05-02-2020", "01-01-1970", "1", "");
        AppCompatActivity activity = Robolectric.buildActivity(VisitActivity.class).setup().get();
        // Month 2 of 2020 is the month of the seeded start date. The label writes the month with
        // two digits.
        RecyclerView list = showVisits(activity, 2, 2020);
        assertEquals("Showing data of 02/2020", text(page(activity, R.id.viewpager_visit, 1), R.id.text_showing_data));

        View row = visitRow(activity, list, "Om Tiles");
        assertEquals("No follow up", text(row, R.id.text_follow_up_date));
        assertEquals("Completed", text(row, R.id.text_status));
        tap(row.findViewById(R.id.card_visit_item));
        assertEquals(VisitDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The tapped visit is placed in VisitHolder.visit, which is where the detail screen takes
        // it from.
        assertEquals("Om Tiles", VisitHolder.visit.getPartyName());
    }

    /** The visit's details and history; choosing no follow-up closes it on the server and screen. */
    @Test
    public void visitDetailShowsHistoryAndNoFollowUpClosesIt() throws Exception {
        // The history entry uses unquoted keys and single quotes. seedVisit parses it with
        // Gson.fromJson, which reads such text leniently.
        JsonObject visit = seedVisit("Ganesh Sanitary", "12-03-2020", day(1), "0",
                "{tvh_date:'12-03-2020, 10:50:00',desc:'Asked for a quote',next_date:'" + day(1) + "'}");
        AppCompatActivity detail = openDetail(3, 2020, "Ganesh Sanitary");
        View info = page(detail, R.id.viewpager_visit_detail, 0);
        // The time comes from start_data, where seedVisit always writes 10:00:00.
        assertEquals("on 12-03-2020 at 10:00:00", text(info, R.id.text_visit_start_date_time));
        assertEquals("Laxmi Complex", text(info, R.id.text_building));
        assertEquals(day(1), text(info, R.id.text_follow_up_date));
        // Status "0" with a future date reads "Follow up".
        assertEquals("Follow up", text(info, R.id.text_status));

        View followUps = followUpTab(detail);
        RecyclerView history = followUps.findViewById(R.id.visit_follow_up_recycler_view);
        // The only history entry is the seeded one, so it is at row 0.
        assertEquals("Asked for a quote", text(row(history, 0), R.id.text_description));

        tap(followUps.findViewById(R.id.image_add_follow_up));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.text_follow_up_date));
        // The neutral button of the date picker is the "No Follow Up" choice. It changes the
        // sheet's date label rather than setting a date.
        noFollowUp();
        assertEquals("No follow up", text(sheet.getWindow().getDecorView(), R.id.text_follow_up_date));
        ((EditText) sheet.findViewById(R.id.input_visit_description)).setText("Order placed");
        tap(sheet.findViewById(R.id.button_submit_visit_follow_up));

        AppHarness.waitUntil(() -> "Visit follow up submitted successfully".equals(successMessage()));
        // visit is the object seedVisit handed to the server. This assert therefore holds only
        // when the server changes that object in place.
        assertEquals("1", visit.get("status").getAsString());
        JsonObject newest = visit.getAsJsonArray("visit_history").get(0).getAsJsonObject();
        assertEquals("Order placed", newest.get("desc").getAsString());
        // No follow-up is sent as the epoch date string, the same value seeded visits use for
        // none.
        assertEquals("01-01-1970", newest.get("next_date").getAsString());
        assertEquals("1", VisitHolder.visit.getStatus());
        // A visit closed by this follow-up no longer offers the add button.
        assertFalse(shown(followUps, R.id.image_add_follow_up));
        // Dismissing the success dialog refreshes the history. The new entry appears at row 0,
        // ahead of the seeded one.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_success_action));
        assertEquals("Order placed", text(row(history, 0), R.id.text_description));
        assertEquals("No follow up", text(row(history, 0), R.id.text_follow_up_date));
    }

    /** Party name, mobile and building are required, in that order; a blank date sends status "1". */
    @Test
    public void visitFormRequiresPartyMobileAndBuilding() throws Exception {
        View add = visitForm();
        // Party name of only spaces is refused like an empty one. The checks run in a fixed order,
        // so only the first missing field is reported.
        fill(add, "   ", "", "");
        tap(add.findViewById(R.id.button_submit_visit));
        assertEquals("Enter party name", AppHarness.latestMessage());
        fill(add, "Required Fields Stores", "", "");
        tap(add.findViewById(R.id.button_submit_visit));
        assertEquals("Enter mobile/phone", AppHarness.latestMessage());
        fill(add, "Required Fields Stores", "9822033333", " ");
        tap(add.findViewById(R.id.button_submit_visit));
        assertEquals("Enter building/complex name", AppHarness.latestMessage());
        // None of the three refused attempts reached the server.
        assertFalse(AppHarness.server().visits.stream().anyMatch(v -> "Required Fields Stores".equals(v.get("party_name").getAsString())));
        fill(add, "Required Fields Stores", "9822033333", "Ashok Plaza");
        tap(add.findViewById(R.id.button_submit_visit));
        AppHarness.waitUntil(() -> successMessage() != null);
        // No date was picked, so the blank date sends status "1".
        assertEquals("1", posted("Required Fields Stores").get("status").getAsString());
    }

    /** The date picker's "No Follow Up" choice sends status "1". */
    @Test
    public void noFollowUpChoiceSubmitsClosedVisit() throws Exception {
        View add = visitForm();
        fill(add, "No Follow Up Stores", "9822055555", "Ashok Plaza");
        tap(add.findViewById(R.id.text_follow_up_date));
        noFollowUp();
        assertEquals("No follow up", text(add, R.id.text_follow_up_date));
        tap(add.findViewById(R.id.button_submit_visit));
        AppHarness.waitUntil(() -> successMessage() != null);
        assertEquals("1", posted("No Follow Up Stores").get("status").getAsString());
    }

    /** End needs a start, and a started or ended visit cannot be started or ended again. */
    @Test
    public void visitStepsKeepTheirOrder() throws Exception {
        // Neither flag is set here, so ending first is refused.
        View fresh = page(Robolectric.buildActivity(VisitActivity.class).setup().get(), R.id.viewpager_visit, 0);
        tap(fresh.findViewById(R.id.card_end_visit));
        assertEquals("Start your visit first", AppHarness.latestMessage());

        // Only the start flag is set, so a second start is refused.
        Preferences.setBooleanPreference(context, "is_visit_started", true);
        View started = page(Robolectric.buildActivity(VisitActivity.class).setup().get(), R.id.viewpager_visit, 0);
        tap(started.findViewById(R.id.card_start_visit));
        assertEquals("Visit is already started", AppHarness.latestMessage());

        // visitForm sets both flags. Both start and end are then refused with the same message.
        View ended = visitForm();
        tap(ended.findViewById(R.id.card_start_visit));
        assertEquals("Visit is already ended", AppHarness.latestMessage());
        tap(ended.findViewById(R.id.card_end_visit));
        assertEquals("Visit is already ended", AppHarness.latestMessage());
    }

    /** With no address for the fix the visit stays unstarted; a retry uses the fix held. */
    @Test
    public void addressNotFoundLeavesVisitUnstartedUntilRetried() throws Exception {
        AppHarness.deviceWithLocation("unused");
        // The geocoder is given an empty address list after deviceWithLocation, so the lookup for
        // any fix finds nothing.
        AppHarness.DeviceGeocoder.addresses = Collections.emptyList();
        View add = page(Robolectric.buildActivity(VisitActivity.class).setup().get(), R.id.viewpager_visit, 0);
        tap(add.findViewById(R.id.card_start_visit));
        AppHarness.waitUntil(() -> { AppHarness.fix(18.52, 73.85); return "There was a problem while getting your address".equals(AppHarness.latestMessage()); });
        assertFalse(shown(add, R.id.card_visit_started));
        // The flag stays false, so the retry below runs the start again from the beginning.
        assertFalse(Preferences.getBooleanPreference(context, "is_visit_started"));

        // This call gives the geocoder an address again. No new fix is pushed, so the retry must
        // use the fix the app already holds.
        AppHarness.deviceWithLocation("Gate 2, Hadapsar");
        tap(add.findViewById(R.id.card_start_visit));
        AppHarness.waitUntil(() -> shown(add, R.id.card_visit_started));
        assertEquals("Gate 2, Hadapsar", text(add, R.id.text_visit_start_address));
    }

    /** With GPS off the settings prompt opens; its result, handed on by the screen, goes on. */
    @Test
    public void locationSettingsResultReachesTheVisitForm() throws Exception {
        AppHarness.deviceWithLocation("Gate 5, Kharadi");
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider disabled, starting a visit opens the location settings prompt
        // instead of asking for a fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        VisitActivity activity = Robolectric.buildActivity(VisitActivity.class).setup().get();
        View add = page(activity, R.id.viewpager_visit, 0);
        tap(add.findViewById(R.id.card_start_visit));
        AppHarness.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1000 identifies this prompt when its result comes back.
        assertEquals(1000, prompt.requestCode);

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The result is delivered to the activity. The visit form must receive it through the
        // activity for the start to go on.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        AppHarness.waitUntil(() -> { AppHarness.fix(18.55, 73.94); return shown(add, R.id.card_visit_started); });
        assertEquals("Gate 5, Kharadi", text(add, R.id.text_visit_start_address));
    }

    /** Follow-up date labels against today, status text per status, and the search. */
    @Test
    public void visitListLabelsDatesAndStatusesAndSearches() throws Exception {
        // Offsets -1, 0, 1, 2 and 5 give yesterday, today, tomorrow, the day after and five days
        // ahead. Only offset 5 gets a blank status, so it shows "N/A".
        for (int offset : new int[]{-1, 0, 1, 2, 5})
            seedVisit("Label " + offset, "10-01-2020", day(offset), offset == 5 ? "" : "0", "");
        AppCompatActivity activity = Robolectric.buildActivity(VisitActivity.class).setup().get();
        RecyclerView list = showVisits(activity, 1, 2020);
        Map<String, View> rows = new HashMap<>();
        // The rows are keyed by party name, so the asserts do not depend on the list's order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.put(text(row(list, i), R.id.text_party_name), row(list, i));
        assertEquals(day(-1) + " (Missed)", text(rows.get("Label -1"), R.id.text_follow_up_date));
        assertEquals(day(0) + " (Today)", text(rows.get("Label 0"), R.id.text_follow_up_date));
        assertEquals(day(1) + " (Tomorrow)", text(rows.get("Label 1"), R.id.text_follow_up_date));
        assertEquals(day(2) + " (The day after tomorrow)", text(rows.get("Label 2"), R.id.text_follow_up_date));
        assertEquals(day(5), text(rows.get("Label 5"), R.id.text_follow_up_date));
        assertEquals("Follow up", text(rows.get("Label 0"), R.id.text_status));
        assertEquals("N/A", text(rows.get("Label 5"), R.id.text_status));

        View page = page(activity, R.id.viewpager_visit, 1);
        // Searching by date text matches the follow-up date. Of these visits only "Label 5" has
        // day(5).
        type(page, R.id.input_search, day(5));
        // The filtered list is laid out again so that row 0 has a view holder.
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Label 5", text(row(list, 0), R.id.text_party_name));
        type(page, R.id.input_search, "no such party");
        assertEquals(0, list.getAdapter().getItemCount());
        // With no matches, the no-data text shows and the list becomes INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_no_data_available).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());

        // Another month's visits show, not a blank screen.
        seedVisit("Label July", "10-07-2020", day(5), "0", "");
        showVisits(activity, 7, 2020);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.text_no_data_available).getVisibility());
        assertEquals("Label July", text(row(list, 0), R.id.text_party_name));
    }

    /** A visit whose reply lands after the screen is left is still cleared, without a crash. */
    @Test
    public void visitReplyAfterLeavingClearsTheHeldVisit() throws Exception {
        // Both flags are set so the add tab shows the form and the submit proceeds.
        Preferences.setBooleanPreference(context, "is_visit_started", true);
        Preferences.setBooleanPreference(context, "is_visit_ended", true);
        ActivityController<VisitActivity> controller = Robolectric.buildActivity(VisitActivity.class).setup();
        View add = page(controller.get(), R.id.viewpager_visit, 0);
        fill(add, "Late Reply Stores", "9822077777", "Ashok Plaza");
        add.findViewById(R.id.button_submit_visit).performClick();
        // The screen is destroyed right after the click, before the server's reply is handled.
        controller.pause().stop().destroy();
        // The reply clears the start flag even with the screen gone, so the wait ends on that.
        AppHarness.waitUntil(() -> !Preferences.getBooleanPreference(context, "is_visit_started"));
        assertFalse(Preferences.getBooleanPreference(context, "is_visit_ended"));
        // isNewVisitAdded is still set, although no screen is showing.
        assertTrue(VisitHolder.isNewVisitAdded);
    }

    /** Leaving while the month's visits load is harmless. */
    @Test
    public void leavingWhileVisitsLoadIsHarmless() throws Exception {
        ActivityController<VisitActivity> controller = Robolectric.buildActivity(VisitActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager_visit)).setCurrentItem(1, false);
        // The user leaves right after the load (posted 200 ms on) has sent its request.
        new Handler(getMainLooper()).postDelayed(() -> controller.pause().stop().destroy(), 200);
        // Advancing the looper clock by 200 ms runs the delayed tasks due by then, including the
        // destroy posted above.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(controller.get().isDestroyed());
        assertEquals("Getting visit(s)", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_loading_message));
        // A real-time sleep gives the request time to return on its own thread. The idle then runs
        // its callbacks against the destroyed screen; the test passes when nothing throws.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
    }

    /** A follow-up whose reply lands after the screen is left still sets the status, without a crash. */
    @Test
    public void followUpReplyAfterLeavingKeepsTheStatus() throws Exception {
        seedVisit("Late Follow Up", "08-05-2020", day(0), "0", "");
        // The controller is kept so this screen can be destroyed before the reply arrives.
        ActivityController<VisitDetailActivity> controller = detail(5, 2020, "Late Follow Up");
        tap(followUpTab(controller.get()).findViewById(R.id.image_add_follow_up));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.input_visit_description)).setText("Order placed");
        sheet.findViewById(R.id.button_submit_visit_follow_up).performClick();
        controller.pause().stop().destroy();
        // The status is read from VisitHolder.visit, which outlives the destroyed screen.
        AppHarness.waitUntil(() -> "1".equals(VisitHolder.visit.getStatus()));
        assertEquals("1", posted("Late Follow Up").get("status").getAsString());
    }

    /** A follow-up sent before the history has shown is listed once it shows. */
    @Test
    public void followUpSentBeforeHistoryShowsIsListed() throws Exception {
        seedVisit("Quick Follow Up", "09-06-2020", day(0), "0", "");
        AppCompatActivity detail = openDetail(6, 2020, "Quick Follow Up");
        ((ViewPager) detail.findViewById(R.id.viewpager_visit_detail)).setCurrentItem(1, false);
        View followUps = page(detail, R.id.viewpager_visit_detail, 1);
        tap(followUps.findViewById(R.id.image_add_follow_up));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.input_visit_description)).setText("Called back");
        tap(sheet.findViewById(R.id.button_submit_visit_follow_up));
        AppHarness.waitUntil(() -> successMessage() != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_success_action));
        // Dismissing the dialog leads to the history showing after a delay. 300 ms of looper time
        // lets it appear before row 0 is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Called back", text(row(followUps.findViewById(R.id.visit_follow_up_recycler_view), 0), R.id.text_description));
    }

    /** Dates, times, month and year reach the server in Latin digits in any device language. */
    @Test
    public void serverGetsLatinDigitsInAnyLanguage() throws Exception {
        Locale before = Locale.getDefault();
        // Locale.setDefault is JVM-wide, so the finally block puts the previous default back for
        // later tests.
        Locale.setDefault(new Locale("mr", "IN"));
        try {
            AppHarness.deviceWithLocation("3 Station Road, Nashik");
            seedVisit("Marathi Traders", day(0), day(1), "0", "");
            AppCompatActivity visits = Robolectric.buildActivity(VisitActivity.class).setup().get();
            View add = page(visits, R.id.viewpager_visit, 0);
            tap(add.findViewById(R.id.card_start_visit));
            AppHarness.waitUntil(() -> { AppHarness.fix(20.0, 73.79); return shown(add, R.id.card_visit_started); });
            // day uses Locale.US, so the expected value is in Latin digits.
            assertEquals(day(0), Preferences.getStringPreference(context, "visit_start_date"));
            // In a Java regex, \d matches only ASCII 0 to 9 unless the UNICODE_CHARACTER_CLASS
            // flag is set. Digits in any other script fail here.
            assertTrue(Preferences.getStringPreference(context, "visit_start_time").matches("\\d\\d:\\d\\d:\\d\\d"));

            ((ViewPager) visits.findViewById(R.id.viewpager_visit)).setCurrentItem(1);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            RecyclerView list = page(visits, R.id.viewpager_visit, 1).findViewById(R.id.visits_recycler_view);
            AppHarness.waitUntil(() -> list.getAdapter() != null);
            tap(visitRow(visits, list, "Marathi Traders").findViewById(R.id.card_visit_item));
            // The detail screen is built from the intent the list tap started.
            View followUps = followUpTab(Robolectric.buildActivity(VisitDetailActivity.class, shadowOf(visits).getNextStartedActivity()).setup().get());
            tap(followUps.findViewById(R.id.image_add_follow_up));
            Dialog sheet = ShadowDialog.getLatestDialog();
            ((EditText) sheet.findViewById(R.id.input_visit_description)).setText("Rate card given");
            tap(sheet.findViewById(R.id.button_submit_visit_follow_up));
            AppHarness.waitUntil(() -> successMessage() != null);
            String when = posted("Marathi Traders").getAsJsonArray("visit_history").get(0).getAsJsonObject().get("tvh_date").getAsString();
            // The posted value is passed as the failure message so a mismatch shows what was sent.
            assertTrue(when, when.matches(day(0) + ", \\d\\d:\\d\\d:\\d\\d"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Empty history and blank description; a date keeps it open; a closed visit takes none. */
    @Test
    public void followUpNeedsDescriptionAndClosedVisitTakesNone() throws Exception {
        JsonObject open = seedVisit("Follow Rules Open", "20-04-2020", day(0), "0", "");
        View followUps = followUpTab(openDetail(4, 2020, "Follow Rules Open"));
        // With no history, the detail screen shows a failure dialog carrying this text.
        assertEquals("No visit follow up available", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_failure_message));

        tap(followUps.findViewById(R.id.image_add_follow_up));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.input_visit_description)).setText("  ");
        tap(sheet.findViewById(R.id.button_submit_visit_follow_up));
        assertEquals("Enter visit description", AppHarness.latestMessage());
        // The refused attempt posted nothing, so the seeded empty history is still empty.
        assertEquals(0, open.getAsJsonArray("visit_history").size());

        tap(sheet.findViewById(R.id.text_follow_up_date));
        pickDay(3);
        ((EditText) sheet.findViewById(R.id.input_visit_description)).setText("Sample sent");
        tap(sheet.findViewById(R.id.button_submit_visit_follow_up));
        AppHarness.waitUntil(() -> successMessage() != null);
        // A dated follow-up leaves the visit open, so status stays "0" on the server and in
        // VisitHolder, and the add button remains.
        assertEquals("0", open.get("status").getAsString());
        assertEquals("0", VisitHolder.visit.getStatus());
        assertTrue(shown(followUps, R.id.image_add_follow_up));

        // Seeded already closed, with status "1" and the epoch follow-up date.
        seedVisit("Follow Rules Closed", "21-04-2020", "01-01-1970", "1", "");
        AppCompatActivity closed = openDetail(4, 2020, "Follow Rules Closed");
        View info = page(closed, R.id.viewpager_visit_detail, 0);
        assertEquals("Completed", text(info, R.id.text_status));
        assertEquals("No follow up", text(info, R.id.text_follow_up_date));
        assertFalse(shown(page(closed, R.id.viewpager_visit_detail, 1), R.id.image_add_follow_up));
    }

    /** A visit of user 1 as the server keeps it; history is JSON objects, comma separated. */
    private static JsonObject seedVisit(String party, String startDate, String followUpDate, String status, String history) throws Exception {
        // Ordinary %s indexes in Formatter ignore explicit ones. The arguments therefore fill as
        // follows: visit_id and party_name get party, followup_date the 2nd argument, status the
        // 3rd, start_date and end_date (via %4$s) startDate, and visit_history the 5th.
        JsonObject visit = new Gson().fromJson(String.format("{visit_id:'seed-%s',user_id:'1',party_name:'%1$s',"
                + "followup_date:'%s',building:'Laxmi Complex',status:'%s',start_data:{start_date:'%s',start_time:'10:00:00',start_address:'Shop 4, MG Road'},"
                + "end_data:{end_date:'%4$s',end_time:'10:45:00',end_address:'Shop 4, MG Road'},visit_history:[%s]}",
                party, followUpDate, status, startDate, history), JsonObject.class);
        // The same object is returned. Tests can see changes the server makes to it without
        // fetching again.
        AppHarness.server().visits.add(visit);
        return visit;
    }

    /** The add tab with start and end already recorded (as kept in preferences), so the form shows. */
    private View visitForm() {
        // Both flags are true, so the add tab shows the detail form directly.
        Preferences.setBooleanPreference(context, "is_visit_started", true);
        Preferences.setBooleanPreference(context, "is_visit_ended", true);
        return page(Robolectric.buildActivity(VisitActivity.class).setup().get(), R.id.viewpager_visit, 0);
    }

    /** On the open date picker, sets today plus the given days. */
    private static void pickDay(int daysAhead) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        // Calendar and DatePickerDialog.updateDate both use zero-based months, so the month passes
        // across unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button confirms the date set just above.
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** On the open date picker, the "No Follow Up" button. */
    private static void noFollowUp() {
        // The neutral button is the picker's "No Follow Up" choice.
        tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
    }

    /** Opens the View tab, waits for its first load, then picks the month and year on the sheet. */
    private static RecyclerView showVisits(AppCompatActivity activity, int month, int year) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewpager_visit)).setCurrentItem(1);
        // Moving to the view tab starts a delayed first load. 300 ms of looper time lets it begin
        // before the wait.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // The wait ends when the latest dialog is either dismissed or has no loading message, so
        // it is not the loading sheet.
        AppHarness.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog().findViewById(R.id.text_loading_message) == null);
        View page = page(activity, R.id.viewpager_visit, 1);
        tap(page.findViewById(R.id.text_change_display_preference));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((NumberPicker) sheet.findViewById(R.id.picker_month)).setValue(month);
        ((NumberPicker) sheet.findViewById(R.id.picker_year)).setValue(year);
        tap(sheet.findViewById(R.id.button_select));
        // The month choice starts another load, which is waited for the same way until the adapter
        // is set.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView list = page.findViewById(R.id.visits_recycler_view);
        AppHarness.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Searches the list for the party and gives its row. */
    private static View visitRow(AppCompatActivity activity, RecyclerView list, String party) {
        // Searching by party name leaves that party at row 0. The assert confirms the filter kept
        // the right row.
        type(page(activity, R.id.viewpager_visit, 1), R.id.input_search, party);
        View row = row(list, 0);
        assertEquals(party, text(row, R.id.text_party_name));
        return row;
    }

    /** Taps the party's visit in the list of that month and opens the screen it starts. */
    private static AppCompatActivity openDetail(int month, int year, String party) throws Exception {
        return detail(month, year, party).get();
    }

    /**
     * Returns the controller rather than the activity, so callers can also drive its lifecycle.
     */
    private static ActivityController<VisitDetailActivity> detail(int month, int year, String party) throws Exception {
        AppCompatActivity visits = Robolectric.buildActivity(VisitActivity.class).setup().get();
        tap(visitRow(visits, showVisits(visits, month, year), party).findViewById(R.id.card_visit_item));
        // The detail screen is built from the intent the tap started, carrying whatever the list
        // put in it.
        return Robolectric.buildActivity(VisitDetailActivity.class, shadowOf(visits).getNextStartedActivity()).setup();
    }

    private static View followUpTab(AppCompatActivity detail) {
        ((ViewPager) detail.findViewById(R.id.viewpager_visit_detail)).setCurrentItem(1);
        // The tab's content appears after a posted delay, so 300 ms of looper time passes before
        // its view is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return page(detail, R.id.viewpager_visit_detail, 1);
    }

    private static View page(AppCompatActivity activity, int pagerId, int index) {
        // Idling first lets pending fragment work finish, so the page's view exists.
        shadowOf(getMainLooper()).idle();
        // Takes the view of the fragment that getItem returns. This works only when getItem
        // returns the instance the pager already attached.
        return ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(pagerId)).getAdapter()).getItem(index).getView();
    }

    private static View row(RecyclerView list, int position) {
        // Holders exist only after layout. A position that does not fit in the 5000 px box has no
        // holder, and itemView then throws.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView list) {
        // An exact 1080 by 5000 box is fixed, so the number of rows given holders does not depend
        // on any parent.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }

    /**
     * All three fields are written on every call, so the text of an earlier attempt is replaced.
     */
    private static void fill(View form, String party, String mobile, String building) {
        type(form, R.id.input_party_name, party);
        type(form, R.id.input_mobile_phone, mobile);
        type(form, R.id.input_building, building);
    }

    private static boolean shown(View parent, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static JsonObject posted(String party) throws Exception {
        // Returns the first visit with that party name. get throws NoSuchElementException when
        // none exists, so each test uses a party name of its own.
        return AppHarness.server().visits.stream().filter(v -> party.equals(v.get("party_name").getAsString())).findFirst().get();
    }

    private static String successMessage() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, when it is dismissed, or when it has no success
        // text. A wait can therefore poll it before the reply arrives.
        TextView message = latest == null || !latest.isShowing() ? null : latest.findViewById(R.id.text_success_message);
        return message == null ? null : message.getText().toString();
    }

    private String visitNotificationTitle() {
        // getNotification returns null when notification 1010 is not posted, and the next line
        // then throws. It is read only while a visit is started or ended.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1010);
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Today moved by the given days, as dd-MM-yyyy like the app writes dates. */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        // Locale.US keeps the digits Latin whatever the default locale is. For example, offset 1
        // gives tomorrow in the dd-MM-yyyy form the app writes.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime());
    }
}
