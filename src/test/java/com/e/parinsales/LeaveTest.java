/*
 * Drives the leave screen end to end under Robolectric: applying for leave on the form page,
 * listing one's own leaves, and approving or rejecting leaves sent to the signed-in user. Each
 * test checks both the views and the leave records held by the harness server. Tests sign in
 * through AppHarness, build LeaveActivity and reach a pager page's fragment view. They then act
 * through the private helpers, which tap views, fill dialogs, idle the main looper and poll with
 * waitUntil until asynchronous replies arrive. The harness server's leaves list is shared state:
 * seedLeave adds records before the activity loads, and serverLeave and assertLeave read what a
 * submit stored.
 */
package com.e.parinsales;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.e.parinsales.fragment.AddLeaveFragment;
import com.e.parinsales.fragment.LeaveApproveRejectFragment;
import com.e.parinsales.fragment.ViewLeaveFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static com.e.parinsales.AppHarness.tap;
import static com.e.parinsales.AppHarness.text;
import static com.e.parinsales.AppHarness.type;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Applying for leave, viewing one's leaves, and approving or rejecting leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    /**
     * Application context, used only to resolve the expected status colours.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Dates, a half day with its remark, the reason and the chosen engineer are sent. */
    @Test
    public void applyForLeaveSendsItToTheChosenEngineer() throws Exception {
        AppHarness.signIn("2", "Anil Sharma", "6");
        LeaveActivity activity = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        View page = page(activity, AddLeaveFragment.class);
        // nextMonday returns a Monday strictly after today, so every offset below is a fixed
        // weekday: -1 and +6 are Sundays, and +7 is the following Monday.
        Calendar monday = nextMonday();

        String from = pickDate(page, R.id.from_date_picker, monday, 0);
        String to = pickDate(page, R.id.to_date_picker, monday, 7);
        // Monday to the following Monday spans 8 days, and the Sunday at +6 is dropped, giving 7.
        assertEquals("7", text(page, R.id.text_total_days));
        assertEquals("1 sunday excluded", text(page, R.id.text_total_days_note));
        page.findViewById(R.id.checkbox_from_half_date).performClick();
        // A half day on the from date takes off 0.5, so 7 becomes 6.5.
        assertEquals("6.5", text(page, R.id.text_total_days));
        type(page, R.id.input_reason_for_leave, "Sister's wedding");
        type(page, R.id.input_remark_for_half_day, "Leaving after lunch");

        tap(page.findViewById(R.id.to_send_approval_to));
        // Idles half a second so the dialog opened by the tap, and any list fetch it starts, can
        // run before its list is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView engineers = ShadowDialog.getLatestDialog().findViewById(R.id.technicians_recycler_view);
        // The engineer list fills asynchronously, so the test polls for the row before clicking
        // it.
        AppHarness.waitUntil(() -> row(engineers, R.id.text_technician_name, "Meena Patil") != null);
        row(engineers, R.id.text_technician_name, "Meena Patil").performClick();
        assertEquals("Meena Patil", text(page, R.id.text_send_approval_to));

        submit(page);
        JsonObject leave = serverLeave("Sister's wedding");
        assertEquals("2", leave.get("user_id").getAsString());
        // The chosen engineer is stored by id; the same person signs in with id 3 in other tests
        // here.
        assertEquals("3", leave.get("engineer_id").getAsString());
        assertEquals(from, leave.get("from_date").getAsString());
        assertEquals(to, leave.get("to_date").getAsString());
        // day_status 1 marks a half day on the from date only; the next test pins 2 for the to
        // date, 3 for both ends and 0 for none.
        assertEquals("1", leave.get("day_status").getAsString());
        assertEquals("6.5", leave.get("total_days").getAsString());
        assertEquals("1", leave.get("tl_sunday").getAsString());
        assertEquals("Leaving after lunch", leave.get("remarks_day").getAsString());
        // After a successful submit the form is cleared, including the chosen engineer.
        assertEquals("", text(page, R.id.text_from_date));
        assertEquals("", text(page, R.id.text_send_approval_to));
    }

    /** Half days set day_status and the total; Sundays come off; a new from date resets. */
    @Test
    public void halfDaysAndSundaysSetDayStatusAndTotal() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        LeaveActivity activity = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        View page = page(activity, AddLeaveFragment.class);
        Calendar monday = nextMonday();
        // For this sign-in the chosen-engineer text is hidden, and the submit below goes through
        // without picking one, sending engineer_id 0.
        assertEquals(View.GONE, page.findViewById(R.id.text_send_approval_to).getVisibility());

        pickDate(page, R.id.from_date_picker, monday, 0);
        pickDate(page, R.id.to_date_picker, monday, 14);
        // Two weeks from Monday spans 15 days with Sundays at +6 and +13, so 15 - 2 = 13.
        assertEquals("13", text(page, R.id.text_total_days));
        assertEquals("2 sundays excluded", text(page, R.id.text_total_days_note));
        page.findViewById(R.id.checkbox_to_half_date).performClick();
        // A half day on the to date gives 12.5 and makes the half-day remark field appear.
        assertEquals("12.5", text(page, R.id.text_total_days));
        assertEquals(View.VISIBLE, page.findViewById(R.id.input_remark_for_half_day).getVisibility());
        page.findViewById(R.id.checkbox_from_half_date).performClick();
        // Both halves together take a full day off, giving 12.
        assertEquals("12", text(page, R.id.text_total_days));
        type(page, R.id.input_reason_for_leave, "Both halves");
        type(page, R.id.input_remark_for_half_day, "Half on both ends");
        submit(page);
        // Stored totals are checked as the server holds them, here 12.0 for a whole number.
        assertLeave("Both halves", "3", "12.0", "2");
        assertEquals("0", serverLeave("Both halves").get("engineer_id").getAsString());

        pickDate(page, R.id.from_date_picker, monday, 0);
        pickDate(page, R.id.to_date_picker, monday, 7);
        page.findViewById(R.id.checkbox_from_half_date).performClick();
        // Clicking the box twice leaves it off, so the total is back to 7 and the remark field
        // hides again.
        page.findViewById(R.id.checkbox_from_half_date).performClick();
        assertEquals("7", text(page, R.id.text_total_days));
        assertEquals(View.GONE, page.findViewById(R.id.input_remark_for_half_day).getVisibility());
        page.findViewById(R.id.checkbox_to_half_date).performClick();
        type(page, R.id.input_reason_for_leave, "To half only");
        type(page, R.id.input_remark_for_half_day, "Back by noon");
        submit(page);
        assertLeave("To half only", "2", "6.5", "1");

        pickDate(page, R.id.from_date_picker, monday, 0);
        pickDate(page, R.id.to_date_picker, monday, 2);
        // Setting a half day and then picking the from date again must reset the to date, the
        // total and the half-day boxes.
        page.findViewById(R.id.checkbox_from_half_date).performClick();
        pickDate(page, R.id.from_date_picker, monday, 0);
        assertEquals("", text(page, R.id.text_to_date));
        assertEquals("", text(page, R.id.text_total_days));
        assertFalse(page.findViewById(R.id.checkbox_from_half_date).isEnabled());
        // Monday to the same Monday is a one-day leave: the to half box is disabled, the total is
        // 1 and no Sunday note shows.
        pickDate(page, R.id.to_date_picker, monday, 0);
        assertFalse(page.findViewById(R.id.checkbox_to_half_date).isEnabled());
        assertEquals("1", text(page, R.id.text_total_days));
        assertEquals(View.GONE, page.findViewById(R.id.text_total_days_note).getVisibility());
        type(page, R.id.input_reason_for_leave, "One full day");
        submit(page);
        // A single full day with no half box set stores day_status 0, total 1.0 and no Sundays.
        assertLeave("One full day", "0", "1.0", "0");
    }

    /** Each missing field stops the submit with its message, and nothing is sent. */
    @Test
    public void missingFieldsStopTheSubmit() throws Exception {
        AppHarness.signIn("3", "Meena Patil", "7");
        LeaveActivity activity = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        View page = page(activity, AddLeaveFragment.class);
        Calendar monday = nextMonday();

        // The checks fire in a fixed order, so each step fills only the field the last message
        // named: from date, to date, reason, half-day remark, engineer.
        assertBlocked(page, "Select from date");
        // The to date picker refuses to open before a from date exists.
        tap(page.findViewById(R.id.to_date_picker));
        assertEquals("Select from date first", AppHarness.latestMessage());
        // Offset -1 is the Sunday before the Monday; it is rejected and leaves the from date
        // empty.
        pickDate(page, R.id.from_date_picker, monday, -1);
        assertEquals("Sunday can not be selected", AppHarness.latestMessage());
        assertEquals("", text(page, R.id.text_from_date));
        pickDate(page, R.id.from_date_picker, monday, 0);
        assertBlocked(page, "Select to date");
        // Offset +6 is also a Sunday, so this pick is rejected too.
        pickDate(page, R.id.to_date_picker, monday, 6);
        assertEquals("Sunday can not be selected", AppHarness.latestMessage());
        pickDate(page, R.id.to_date_picker, monday, 2);
        assertBlocked(page, "Enter reason");
        type(page, R.id.input_reason_for_leave, "Unsent leave");
        page.findViewById(R.id.checkbox_to_half_date).performClick();
        assertBlocked(page, "Enter remark for half day");
        type(page, R.id.input_remark_for_half_day, "Morning only");
        assertBlocked(page, "Select engineer for leave approval");
        // None of the blocked submits reached the server.
        assertNull(serverLeave("Unsent leave"));
    }

    /** The user's leave for the picked month, with half days, Sundays and its status. */
    @Test
    public void viewLeavesShowsTheUsersLeavesOfTheMonth() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        // The returned object is the one in the server list, so the fields added below land on the
        // server's record.
        JsonObject leave = seedLeave("view-1", "1", "3", "06-03-2023", "Village festival", "0", null);
        leave.addProperty("to_date", "13-03-2023");
        leave.addProperty("day_status", "2");
        leave.addProperty("total_days", "6.5");
        leave.addProperty("tl_sunday", "1");
        leave.addProperty("remarks_day", "Back by noon");
        leave.addProperty("created_date", "01-03-2023 10:15:00");
        LeaveActivity activity = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        // Tab 1 holds the own-leaves page.
        View page = openTab(activity, 1, ViewLeaveFragment.class);

        // The seeded leave is in March 2023, outside the opening month, so the month sheet is
        // needed to reach it.
        View row = showMonth(page, 3, 2023, "Village festival");
        assertEquals("Showing data of 03/2023", text(page, R.id.text_showing_data));
        // day_status 2 renders as "(half day)" after the range, with the half-day remark on a
        // second line.
        assertEquals("06-03-2023 To 13-03-2023(half day)\nBack by noon", text(row, R.id.text_leave));
        // tl_sunday 1 becomes the Sunday note beside the total.
        assertEquals("6.5 (1 sunday excluded)", text(row, R.id.text_total_days));
        assertEquals("Pending", text(row, R.id.text_status));
        assertEquals("01-03-2023 10:15:00", text(row, R.id.text_submitted));
    }

    /** A leave sent to this user is approved, another rejected; the server holds both. */
    @Test
    public void approveOrRejectUpdatesTheServer() throws Exception {
        AppHarness.signIn("2", "Anil Sharma", "6");
        // Both leaves are addressed to engineer id 2, the signed-in user, and come from two
        // different users.
        JsonObject approved = seedLeave("approve-1", "1", "2", "08-05-2023", "Dentist visit", "0", null);
        JsonObject rejected = seedLeave("reject-1", "3", "2", "15-05-2023", "Cousin's birthday", "0", null);
        LeaveActivity activity = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        View page = openTab(activity, 2, LeaveApproveRejectFragment.class);

        // Approves in the May 2023 list; the held reference is the server's record, so its status
        // and action_by can be read directly.
        showMonth(page, 5, 2023, "Dentist visit").findViewById(R.id.button_approve).performClick();
        AppHarness.waitUntil(() -> "Leave approved".equals(sheetText(R.id.text_success_message)));
        assertEquals("1", approved.get("status").getAsString());
        assertEquals("Anil Sharma", approved.get("action_by").getAsString());
        // Once the success sheet closes, the row comes to show the approver's name, which the test
        // waits for.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_success_action).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        AppHarness.waitUntil(() -> row(list(page), R.id.text_status, "Approved (by Anil Sharma)") != null);

        // The other row is found by its reason in the month already shown.
        row(list(page), R.id.text_reason, "Cousin's birthday").findViewById(R.id.button_reject).performClick();
        AppHarness.waitUntil(() -> "Leave rejected".equals(sheetText(R.id.text_success_message)));
        // A rejection stores status 2.
        assertEquals("2", rejected.get("status").getAsString());
    }

    /** "0", "1" and "2" show Pending, Approved and Rejected in their colours, next January too. */
    @Test
    public void statusShowsItsTextAndColourOnBothLists() throws Exception {
        // January of next year is never the current month, so each list has to be switched to it
        // from its opening month.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        seedLeave("status-0", "1", "3", "03-01-" + nextYear, "Status pending", "0", null);
        // Approved and rejected rows are seeded with action_by, which the status text appends in
        // parentheses.
        seedLeave("status-1", "1", "3", "10-01-" + nextYear, "Status approved", "1", "Meena Patil");
        seedLeave("status-2", "1", "3", "17-01-" + nextYear, "Status rejected", "2", "Meena Patil");
        String[][] shown = {{"Status pending", "Pending"}, {"Status approved", "Approved (by Meena Patil)"},
                {"Status rejected", "Rejected (by Meena Patil)"}};
        // The colours line up with shown by index: pending, approved, rejected.
        int[] colours = {R.color.colorImportant, R.color.colorLow, R.color.colorCritical};

        // The three leaves belong to user 1 and are sent to user 3, so they appear on user 1's own
        // list and on user 3's approval list.
        AppHarness.signIn("1", "Ravi Kumar", "1");
        View own = openTab(Robolectric.buildActivity(LeaveActivity.class).setup().get(), 1, ViewLeaveFragment.class);
        showMonth(own, 1, nextYear, "Status rejected");
        AppHarness.signIn("3", "Meena Patil", "7");
        View sent = openTab(Robolectric.buildActivity(LeaveActivity.class).setup().get(), 2, LeaveApproveRejectFragment.class);
        showMonth(sent, 1, nextYear, "Status rejected");

        // Both pages must render the same status text and colour for each status code.
        for (View page : new View[]{own, sent}) {
            assertEquals("Showing data of 01/" + nextYear, text(page, R.id.text_showing_data));
            for (int i = 0; i < shown.length; i++) {
                TextView status = row(list(page), R.id.text_reason, shown[i][0]).findViewById(R.id.text_status);
                assertEquals(shown[i][1], status.getText().toString());
                assertEquals(ContextCompat.getColor(context, colours[i]), status.getCurrentTextColor());
            }
        }
    }

    /** Both lists open on this month, sent as "MM" and "yyyy". */
    @Test
    public void listsOpenOnThisMonthAsMonthAndYearText() throws Exception {
        Date now = new Date();
        // Locale.US keeps the seeded date and the expected month text in Latin digits whatever the
        // default locale is.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(now);
        String month = new SimpleDateFormat("MM/yyyy", Locale.US).format(now);
        // One leave is owned by user 3 and one is sent to user 3, both dated today, so each list's
        // opening month must contain one of them.
        seedLeave("month-own", "3", "2", today, "Own leave this month", "0", null);
        seedLeave("month-sent", "1", "3", today, "Sent leave this month", "0", null);
        AppHarness.signIn("3", "Meena Patil", "7");
        LeaveActivity activity = Robolectric.buildActivity(LeaveActivity.class).setup().get();

        // No month is picked here; each page is read right after its first load.
        View own = openTab(activity, 1, ViewLeaveFragment.class);
        assertEquals("Showing data of " + month, text(own, R.id.text_showing_data));
        assertNotNull(row(list(own), R.id.text_reason, "Own leave this month"));
        View sent = openTab(activity, 2, LeaveApproveRejectFragment.class);
        assertEquals("Showing data of " + month, text(sent, R.id.text_showing_data));
        assertNotNull(row(list(sent), R.id.text_reason, "Sent leave this month"));
    }

    /** On a device in Marathi the lists still ask for this month in Latin digits. */
    @Test
    public void listsOpenOnThisMonthOnADeviceInMarathi() throws Exception {
        // The old default is saved and restored in finally, so the locale change cannot leak into
        // other tests.
        Locale old = Locale.getDefault();
        Locale.setDefault(new Locale("mr", "IN"));
        try {
            // Reruns the whole month test under a Marathi default locale; its expected strings
            // come from Locale.US formats.
            listsOpenOnThisMonthAsMonthAndYearText();
        } finally {
            Locale.setDefault(old);
        }
    }

    /** A submit whose reply lands after the form page went off screen is taken and clears the form. */
    @Test
    public void submitReplyAfterTheFormPageWentOffScreen() throws Exception {
        AppHarness.signIn("2", "Anil Sharma", "6");
        LeaveActivity activity = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager_leave);
        View page = page(activity, AddLeaveFragment.class);
        Calendar monday = nextMonday();
        pickDate(page, R.id.from_date_picker, monday, 0);
        pickDate(page, R.id.to_date_picker, monday, 1);
        type(page, R.id.input_reason_for_leave, "Reply after paging");
        RecyclerView engineers = openEngineers(page);
        AppHarness.waitUntil(() -> row(engineers, R.id.text_technician_name, "Meena Patil") != null);
        row(engineers, R.id.text_technician_name, "Meena Patil").performClick();

        // Keeps the fragment itself, because its view goes away once the pager moves two pages on.
        Fragment form = fragment(activity, AddLeaveFragment.class);
        page.findViewById(R.id.btn_submit_leave).performClick();
        // Jumping to page 2 without scrolling takes the form page out of the pager's kept pages,
        // as the next assertion checks, while the submit reply is still out.
        pager.setCurrentItem(2, false);
        assertNull(form.getView());
        // The success sheet still appears, and the server still gets the leave addressed to
        // engineer 3.
        AppHarness.waitUntil(() -> "Leave submitted successfully".equals(sheetText(R.id.text_success_message)));
        assertEquals("3", serverLeave("Reply after paging").get("engineer_id").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_success_action).performClick();

        pager.setCurrentItem(0, false);
        page = page(activity, AddLeaveFragment.class);
        pickDate(page, R.id.from_date_picker, monday, 0);
        pickDate(page, R.id.to_date_picker, monday, 1);
        type(page, R.id.input_reason_for_leave, "Second leave");
        // The form page's new view needs the engineer chosen again, because the earlier choice did
        // not carry over.
        assertBlocked(page, "Select engineer for leave approval");
    }

    /** An engineer list that could not load is fetched again when the row is tapped again. */
    @Test
    public void engineerListIsFetchedAgainAfterAnOfflineOpen() throws Exception {
        AppHarness.signIn("3", "Meena Patil", "7");
        LeaveActivity activity = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        View page = page(activity, AddLeaveFragment.class);
        // The current network info is kept so it can be restored after the offline attempt.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the dialog opens with no adapter on its list.
        assertNull(openEngineers(page).getAdapter());
        // Dismissed so the next tap opens a new dialog, which becomes the latest one.
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A second tap while online fetches the list again.
        RecyclerView engineers = openEngineers(page);
        AppHarness.waitUntil(() -> row(engineers, R.id.text_technician_name, "Anil Sharma") != null);
        row(engineers, R.id.text_technician_name, "Anil Sharma").performClick();
        assertEquals("Anil Sharma", text(page, R.id.text_send_approval_to));
    }

    /** A list load and an approval whose replies land after the screen closed. */
    @Test
    public void repliesAfterTheLeaveScreenClosed() throws Exception {
        AppHarness.signIn("2", "Anil Sharma", "6");
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        JsonObject leave = seedLeave("closed-1", "1", "2", today, "Approved as it closed", "0", null);
        // The controller is kept so the activity can be paused, stopped and destroyed later in the
        // test.
        ActivityController<LeaveActivity> controller = Robolectric.buildActivity(LeaveActivity.class).setup();
        View approve = row(list(openTab(controller.get(), 2, LeaveApproveRejectFragment.class)),
                R.id.text_reason, "Approved as it closed").findViewById(R.id.button_approve);
        ((ViewPager) controller.get().findViewById(R.id.viewpager_leave)).setCurrentItem(1);
        // Right after the own list's load has started: approve, and the screen closes.
        new Handler(getMainLooper()).postDelayed(() -> {
            // The approval goes out and the activity is destroyed in the same callback, so both
            // the approval reply and the own list's reply arrive after destroy.
            approve.performClick();
            controller.pause().stop().destroy();
        }, 200);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));

        // The server still records the approval.
        AppHarness.waitUntil(() -> "1".equals(leave.get("status").getAsString()));
        // Lets any remaining reply land now, inside this test, after the screen is gone.
        settle();
    }

    /** The list page going off screen during its load loads again when it comes back. */
    @Test
    public void approvalsPageOffScreenDuringItsLoadLoadsWhenBack() throws Exception {
        AppHarness.signIn("2", "Anil Sharma", "6");
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        seedLeave("paged-1", "1", "2", today, "Sent while paging", "0", null);
        LeaveActivity activity = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager_leave);
        // Selecting page 2 starts its list load, which shows a loading dialog.
        pager.setCurrentItem(2);
        Fragment approvals = fragment(activity, LeaveApproveRejectFragment.class);
        // The page goes off screen right after its load has started.
        new Handler(getMainLooper()).postDelayed(() -> pager.setCurrentItem(0, false), 200);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // The latest dialog is the approvals page's loading dialog, recognised by its loading text
        // view.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading.findViewById(R.id.text_loading_message));
        // The approvals page's view is gone while its load is still out.
        assertNull(approvals.getView());
        settle();
        // Once the reply lands, the loading dialog is no longer showing, even though its page had
        // no view.
        assertFalse(loading.isShowing());
        // Opening the tab again loads the list and shows the seeded leave.
        View sent = openTab(activity, 2, LeaveApproveRejectFragment.class);
        assertNotNull(row(list(sent), R.id.text_reason, "Sent while paging"));
    }

    /** Lets replies already on their way land. */
    private static void settle() throws InterruptedException {
        // Forty rounds of 25 ms give replies about a second of real time, and idling after each
        // sleep runs whatever callbacks they posted to the main looper.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Taps the approval row and returns the engineer list of the dialog it opens. */
    private static RecyclerView openEngineers(View page) {
        tap(page.findViewById(R.id.to_send_approval_to));
        // Half a second of looper time lets the dialog open and its list request start.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return ShadowDialog.getLatestDialog().findViewById(R.id.technicians_recycler_view);
    }

    /**
     * The loop advances a day before testing, so on a Monday it returns the Monday 7 days later,
     * never today.
     */
    private static Calendar nextMonday() {
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        return day;
    }

    /** Taps a date row, sets the day this many days after start in its picker and confirms it. */
    private static String pickDate(View page, int pickerId, Calendar start, int days) {
        // Cloned so the caller's start date stays the same across repeated picks.
        Calendar day = (Calendar) start.clone();
        day.add(Calendar.DAY_OF_MONTH, days);
        tap(page.findViewById(pickerId));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is passed as Calendar's zero-based value, which DatePickerDialog.updateDate
        // also takes.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback before the caller reads the form.
        shadowOf(getMainLooper()).idle();
        // Returned in the dd-MM-yyyy shape that from_date and to_date hold on the server; a Monday
        // on 6 March 2023 gives 06-03-2023.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
    }

    /**
     * Taps submit and compares the message that AppHarness last recorded.
     */
    private static void assertBlocked(View page, String message) throws Exception {
        tap(page.findViewById(R.id.btn_submit_leave));
        assertEquals(message, AppHarness.latestMessage());
    }

    /** Submits, waits for the success sheet and closes it. */
    private static void submit(View page) throws Exception {
        tap(page.findViewById(R.id.btn_submit_leave));
        // Waits for the latest dialog to be the showing success sheet, since another dialog may
        // still be latest right after the tap.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && "Leave submitted successfully".equals(sheetText(R.id.text_success_message)));
        // Closing the sheet returns to the form for the next leave.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_success_action).performClick();
    }

    /**
     * Returns null when the latest dialog lacks this view, so waitUntil can keep polling while
     * another dialog is latest.
     */
    private static String sheetText(int id) {
        TextView text = ShadowDialog.getLatestDialog().findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Returns the first server record whose remarks_leave equals the reason, or null if none; the
     * tests use distinct reasons, so the match is unique.
     */
    private static JsonObject serverLeave(String reason) throws Exception {
        for (JsonObject leave : AppHarness.server().leaves) {
            if (reason.equals(leave.get("remarks_leave").getAsString()))
                return leave;
        }
        return null;
    }

    /**
     * Reads the stored record for a reason and checks its day_status, total_days and tl_sunday
     * strings.
     */
    private static void assertLeave(String reason, String dayStatus, String totalDays, String sundays) throws Exception {
        JsonObject leave = serverLeave(reason);
        assertEquals(dayStatus, leave.get("day_status").getAsString());
        assertEquals(totalDays, leave.get("total_days").getAsString());
        assertEquals(sundays, leave.get("tl_sunday").getAsString());
    }

    /** A leave the server already holds, with the keys its submit_leave stores. */
    private static JsonObject seedLeave(String id, String userId, String engineerId, String from, String reason,
                                        String status, String actionBy) throws Exception {
        JsonObject leave = new JsonObject();
        leave.addProperty("id", id);
        leave.addProperty("user_id", userId);
        leave.addProperty("engineer_id", engineerId);
        leave.addProperty("from_date", from);
        // to_date repeats from, which makes a one-day leave unless the caller overwrites it.
        leave.addProperty("to_date", from);
        leave.addProperty("remarks_leave", reason);
        leave.addProperty("status", status);
        // action_by is set only for leaves already acted on.
        if (actionBy != null)
            leave.addProperty("action_by", actionBy);
        // Returns the same object it adds, so callers can edit or read the server's record through
        // it.
        AppHarness.server().leaves.add(leave);
        return leave;
    }

    /**
     * Returns the fragment's current view, which is null once the pager has dropped the page.
     */
    private static View page(LeaveActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView();
    }

    /**
     * Searches the attached fragments for the first one of this type; a page the pager has not
     * created fails the test.
     */
    private static Fragment fragment(LeaveActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return fragment;
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Selects the tab and waits until its first load (this month) has come back. */
    private static View openTab(LeaveActivity activity, int tab, Class<? extends Fragment> type) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewpager_leave)).setCurrentItem(tab);
        // A second of looper time lets the page be created and its load begin.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Done once the latest dialog is not a loading dialog or has closed; until some dialog has
        // shown, it keeps waiting.
        AppHarness.waitUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && (latest.findViewById(R.id.text_loading_message) == null || !latest.isShowing());
        });
        return page(activity, type);
    }

    /** Picks the month and year in the sheet and waits for the row with this reason. */
    private static View showMonth(View page, int month, int year, String reason) throws Exception {
        tap(page.findViewById(R.id.text_change_display_preference));
        // The month and year sheet is the dialog that this tap opens.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Picker values are calendar month numbers, so 3 shows as 03 in the month text.
        sheet.<NumberPicker>findViewById(R.id.picker_month).setValue(month);
        sheet.<NumberPicker>findViewById(R.id.picker_year).setValue(year);
        sheet.findViewById(R.id.button_select).performClick();
        // Lets the new month's request start before polling for its row.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        AppHarness.waitUntil(() -> row(list(page), R.id.text_reason, reason) != null);
        return row(list(page), R.id.text_reason, reason);
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.leaves_recycler_view);
    }

    /** Lays the list out and returns the row whose text view reads this text. */
    private static View row(RecyclerView list, int textId, String text) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView bind its visible
        // rows, which exist as children only after layout.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only laid-out children are searched, so a row below the fixed height is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString()))
                return list.getChildAt(i);
        }
        // Null means no shown row matches yet, which the waitUntil callers poll on.
        return null;
    }
}
