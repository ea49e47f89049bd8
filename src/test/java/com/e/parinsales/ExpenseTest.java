/*
 * Robolectric tests that drive the expense screens against the stub server from AppHarness, then
 * check what that server recorded. Each test signs in, builds a screen and works it through taps
 * and dialogs. The shared helpers pick a site, a date, items and gallery or camera images.
 * Submitted expenses are looked up in server.expenses by a location made unique with
 * System.nanoTime. Rows of a list are read only after the main looper is advanced, and a test that
 * switches the default locale to Marathi has it put back after the test.
 */
package com.e.parinsales;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.server.StubServer;
import com.e.parinsales.utils.Preferences;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import static android.os.Looper.getMainLooper;
import static com.e.parinsales.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A local expense, an out-station expense with check in and out, and viewing the
 * expenses with their detail and images; then the rules the expense forms rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ExpenseTest {
    /**
     * Application context, used for preferences, the cache directory for temporary photos and the
     * package manager where a camera app is registered.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken when the test instance is built, before any test changes the default, so restoreLocale
     * can put it back.
     */
    private final Locale deviceLocale = Locale.getDefault();
    /**
     * Formatted with Locale.US so the digits stay Latin even after a test makes Marathi the
     * default; it is the dd-MM-yyyy text the screens show and the server stores for the current
     * day.
     */
    private final String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Each test posts to this stub server and reads its results back from it.
        server = AppHarness.server();
    }

    @After
    public void restoreLocale() {
        // Without this, a Marathi default set by one test would carry over into the tests that run
        // after it in the same JVM.
        Locale.setDefault(deviceLocale);
    }

    /** Site found by search, date, two items, a gallery image; all reach the server. */
    @Test
    public void localExpenseIsSubmitted() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        // Granted before the screen is built, because this test attaches an image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(AddLocalExpenseActivity.class).setup().get();
        // The nanoTime suffix keeps this location unique on the stub server, so expenseAt finds
        // only this test's expense.
        String location = "Local " + System.nanoTime();

        // chooseSite expects three sites in the list, of which only Lake View Residency matches
        // the keyword.
        chooseSite(activity, "lake", "Lake View Residency");
        ((TextView) activity.findViewById(R.id.input_location)).setText(location);
        pickDate(activity);
        assertEquals(today, text(activity, R.id.text_date));
        addItem(activity, "Taxi", "150");
        addItem(activity, "Lunch", "75");
        // 150 + 75 = 225, shown with the rupee sign.
        assertEquals("₹225", text(activity, R.id.text_grand_total));
        // Each item row reads "date | amount" in the order the items were added.
        assertEquals(today + " | ₹150", rowText(activity, 0));
        assertEquals(today + " | ₹75", rowText(activity, 1));
        // The gallery photo written by pickFromGallery is 2000 by 1000 pixels.
        pickFromGallery(activity, R.id.image_expense_1);

        tap(activity.findViewById(R.id.button_submit_expense));
        // The submit runs asynchronously, so the server is read only once the success sheet is up.
        AppHarness.waitUntil(ExpenseTest::successShown);
        JsonObject expense = expenseAt(location);
        assertEquals("0", expense.get("type").getAsString());
        assertEquals("Lake View Residency", expense.get("site_name").getAsString());
        assertEquals("225", expense.get("grand_total").getAsString());
        assertEquals(today, expense.get("expense_date").getAsString());
        assertEquals(2, expense.getAsJsonArray("expense_item").size());
        assertEquals("Taxi", expense.getAsJsonArray("expense_item").get(0).getAsJsonObject().get("description").getAsString());
        String image = expense.getAsJsonArray("images").get(0).getAsJsonObject().get("image").getAsString();
        // The stored file name carries IMG_COMPRESSED_, so the screen uploaded its compressed copy
        // and not the picked file.
        assertTrue(image.contains("IMG_COMPRESSED_"));
        // The upload is read back over HTTP from the stub server: the 2000-pixel-wide photo
        // arrives 1280 pixels wide.
        assertEquals(1280, ImageIO.read(new URL(server.baseUrl() + "uploads/expense/" + image)).getWidth());
        assertEquals("Expense submitted successfully", dialogText(R.id.text_success_message));
        // After success the form is cleared: the location is empty and the first image slot is
        // hidden again.
        assertEquals("", text(activity, R.id.input_location));
        assertEquals(View.GONE, activity.findViewById(R.id.image_expense_1).getVisibility());
    }

    /** Check in and out at the device's location, an item, a camera image, submit; on a Marathi device. */
    @Test
    public void outStationExpenseIsSubmitted() throws Exception {
        // Set before signing in and building the screen, so the whole flow runs under Marathi;
        // expense_date is still compared with today in Latin digits.
        Locale.setDefault(new Locale("mr", "IN"));
        AppHarness.signIn("1", "Ravi Kumar", "1");
        // The address given here is the one the checked-out address and start_address are expected
        // to show.
        AppHarness.deviceWithLocation("Station Road, Nashik");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(AddOutStationExpenseActivity.class).setup().get();
        String location = "Out station " + System.nanoTime();
        // The expense detail card starts hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.card_expense_detail).getVisibility());

        tap(activity.findViewById(R.id.card_check_in));
        // The fix is fed again on every poll, so it is there whenever the screen begins to listen
        // for a location.
        AppHarness.waitUntil(() -> {
            AppHarness.fix(19.99, 73.78);
            return activity.findViewById(R.id.card_checked_in).getVisibility() == View.VISIBLE;
        });
        tap(activity.findViewById(R.id.card_check_out));
        AppHarness.waitUntil(() -> {
            // Different check-out coordinates; the 20.01 latitude comes back later as
            // end_latitude.
            AppHarness.fix(20.01, 73.79);
            return activity.findViewById(R.id.card_checked_out).getVisibility() == View.VISIBLE;
        });
        assertEquals("Station Road, Nashik", text(activity, R.id.text_checked_out_address));
        chooseSite(activity, "green", "Green Park Towers");
        ((TextView) activity.findViewById(R.id.input_location)).setText(location);
        addItem(activity, "Bus fare", "400");
        assertEquals("₹400", text(activity, R.id.text_grand_total));
        takePhoto(activity);

        tap(activity.findViewById(R.id.button_submit_expense));
        AppHarness.waitUntil(ExpenseTest::successShown);
        JsonObject expense = expenseAt(location);
        // Type "1" marks an out-station expense, where the local test gets "0".
        assertEquals("1", expense.get("type").getAsString());
        assertEquals("Green Park Towers", expense.get("site_name").getAsString());
        assertEquals(today, expense.get("expense_date").getAsString());
        assertEquals("400", expense.get("grand_total").getAsString());
        assertEquals("Station Road, Nashik", expense.getAsJsonObject("check_in_data").get("start_address").getAsString());
        assertEquals("20.01", expense.getAsJsonObject("check_out_data").get("end_latitude").getAsString());
        // No date was picked on this screen, yet the item is dated today.
        assertEquals(today, expense.getAsJsonArray("expense_item").get(0).getAsJsonObject().get("date").getAsString());
        assertTrue(expense.getAsJsonArray("images").get(0).getAsJsonObject().get("image").getAsString().contains("IMG_COMPRESSED_"));
        // After success the checked-in card is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.card_checked_in).getVisibility());
    }

    /** Month and year, search, the detail with items, check-in/out and a server image. */
    @Test
    public void expensesAreViewedWithDetailAndFullScreenImage() throws Exception {
        AppHarness.signIn("2", "Anil Sharma", "6");
        AppHarness.picasso();
        String local = "Viewed local " + System.nanoTime();
        String outStation = "Viewed out station " + System.nanoTime();
        // Both expenses are posted straight through the API with a date in a past month, so they
        // appear only after that month is chosen below; the second one carries a 200 by 100 photo.
        submitThroughApi("2", "14-03-2023", local, "0", null);
        submitThroughApi("2", "14-03-2023", outStation, "1", photo(File.createTempFile("photo", ".jpg", context.getCacheDir()), 200, 100));
        Activity activity = Robolectric.buildActivity(ExpenseActivity.class).setup().get();
        // Lets the screen's first load for the current month run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // User 2 has no expense this month: the sheet saying so leads to the month and year picker.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.button_failure_action) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_failure_action));
        // After the tap the latest dialog is the month and year picker.
        Dialog monthYear = ShadowDialog.getLatestDialog();
        ((NumberPicker) monthYear.findViewById(R.id.picker_month)).setValue(3);
        ((NumberPicker) monthYear.findViewById(R.id.picker_year)).setValue(2023);
        tap(monthYear.findViewById(R.id.button_select));
        // The header shows the chosen month zero-padded, with the year.
        assertEquals("Showing data of 03/2023", text(activity, R.id.text_showing_data));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // The load for the chosen month is asynchronous, so the test polls until both rows are
        // laid out.
        AppHarness.waitUntil(() -> rows(list(activity)).size() == 2);
        List<View> rows = rows(list(activity));
        // Type "0" is labelled Local and type "1" Out station.
        assertEquals("Local", ((TextView) rows.get(0).findViewById(R.id.text_expense_type)).getText().toString());
        assertEquals("Out station", ((TextView) rows.get(1).findViewById(R.id.text_expense_type)).getText().toString());

        ((TextView) activity.findViewById(R.id.input_search)).setText("out station");
        rows = rows(list(activity));
        assertEquals(1, rows.size());
        assertEquals(outStation, ((TextView) rows.get(0).findViewById(R.id.text_location)).getText().toString());
        // ₹90 comes from the grand_total of 90 sent in submitThroughApi.
        assertEquals("₹90", ((TextView) rows.get(0).findViewById(R.id.text_grand_total)).getText().toString());
        tap(rows.get(0));

        // Robolectric records the started intent but does not launch it, so the detail screen is
        // built from that intent by hand.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpenseDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ExpenseDetailActivity.class, open).setup().get();
        // Date and time come from start_date and start_time in check_in_data.
        assertEquals("on 14-03-2023 at 09:30:00", text(detail, R.id.text_checked_in_date_time));
        // The checked-out address is the end_address from check_out_data.
        assertEquals("Depot, Pune", text(detail, R.id.text_checked_out_address));
        assertEquals("₹90", text(detail, R.id.text_grand_total));
        // The detail's item row uses the item's own date and amount.
        assertEquals("14-03-2023 | ₹90", ((TextView) rows((RecyclerView) detail.findViewById(R.id.expenses_recycler_view))
                .get(0).findViewById(R.id.text_date_amount)).getText().toString());
        // picassoTurn advances time on every poll, and the server image must load before the
        // images layout becomes visible.
        AppHarness.waitUntil(() -> picassoTurn() && detail.findViewById(R.id.layout_expense_images).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.progress_bar_expense_images).getVisibility());

        tap(detail.findViewById(R.id.image_expense_1));
        Intent full = shadowOf(detail).getNextStartedActivity();
        // The full-screen intent carries type "url" because the image comes from the server and
        // not from a local file.
        assertEquals("url", full.getStringExtra("type"));
        Activity image = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get();
        AppHarness.waitUntil(() -> picassoTurn() && image.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertTrue(((ImageView) image.findViewById(R.id.image_full)).getDrawable() != null);
        // The full-screen screen stays open once its drawable is set.
        assertFalse(image.isFinishing());
    }

    /** Items need the date first, a description and a non-zero amount; the total follows the list. */
    @Test
    public void itemRulesAndGrandTotal() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        Activity activity = Robolectric.buildActivity(AddLocalExpenseActivity.class).setup().get();
        // Tapping add before a date is picked gives the date message; the item sheet is not the
        // point here.
        tap(activity.findViewById(R.id.text_add_expense_item));
        assertEquals("Select expense date", AppHarness.latestMessage());
        pickDate(activity);
        // The sheet checks the description first, then whether the amount is present, then whether
        // it is valid.
        addItem(activity, "", "10");
        assertEquals("Enter description", AppHarness.latestMessage());
        addItem(activity, "Tea", "");
        assertEquals("Enter amount", AppHarness.latestMessage());
        addItem(activity, "Tea", "0");
        assertEquals("Enter valid amount", AppHarness.latestMessage());
        // A ten-digit amount is refused with the same message as zero.
        addItem(activity, "Tea", "9999999999");
        assertEquals("Enter valid amount", AppHarness.latestMessage());
        // None of the refused items was added, so the items layout stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_expense_items).getVisibility());

        addItem(activity, "Taxi", "150");
        addItem(activity, "Lunch", "75");
        addItem(activity, "Tea", "20");
        // 150 + 75 + 20 = 245.
        assertEquals("₹245", text(activity, R.id.text_grand_total));
        assertEquals(3, rows(list(activity)).size());
        // Removing row 1 (Lunch, 75) gives 245 − 75 = 170, and Tea moves up to position 1.
        tap(rows(list(activity)).get(1).findViewById(R.id.text_action));
        assertEquals("₹170", text(activity, R.id.text_grand_total));
        assertEquals(today + " | ₹20", rowText(activity, 1));
        // Position 0 is removed twice: first Taxi, then Tea, which has moved into that position.
        tap(rows(list(activity)).get(0).findViewById(R.id.text_action));
        tap(rows(list(activity)).get(0).findViewById(R.id.text_action));
        // With no items left the items layout is hidden again and the total is no longer shown.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_expense_items).getVisibility());
    }

    /** Five images fill the five slots and are all uploaded; a sixth is refused. */
    @Test
    public void atMostFiveImages() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(AddLocalExpenseActivity.class).setup().get();
        String location = "Five images " + System.nanoTime();
        // Slots in fill order; each pick waits for its own slot's drawable, so the n-th picked
        // image must land in the n-th slot.
        int[] slots = {R.id.image_expense_1, R.id.image_expense_2, R.id.image_expense_3, R.id.image_expense_4, R.id.image_expense_5};
        for (int slot : slots) pickFromGallery(activity, slot);
        // A sixth tap on add image gives the limit message.
        tap(activity.findViewById(R.id.text_add_expense_image));
        assertEquals("Maximum 5 images are allowed", AppHarness.latestMessage());

        ((TextView) activity.findViewById(R.id.input_location)).setText(location);
        pickDate(activity);
        addItem(activity, "Toll", "60");
        tap(activity.findViewById(R.id.button_submit_expense));
        AppHarness.waitUntil(ExpenseTest::successShown);
        // The stored images are read by index 0 to 4, so all five slots reached the server.
        for (int i = 0; i < 5; i++)
            assertTrue(expenseAt(location).getAsJsonArray("images").get(i).getAsJsonObject().get("image").getAsString().contains("IMG_COMPRESSED_"));
    }

    /** A submit needs a location, a date and at least one item; nothing reaches the server before. */
    @Test
    public void submitNeedsLocationDateAndAnItem() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        Activity activity = Robolectric.buildActivity(AddLocalExpenseActivity.class).setup().get();
        String location = "Incomplete " + System.nanoTime();
        View submit = activity.findViewById(R.id.button_submit_expense);
        tap(submit);
        // The checks run in a fixed order: location, then date, then items; each tap reports only
        // the first that fails.
        assertEquals("Enter location/area/city", AppHarness.latestMessage());
        ((TextView) activity.findViewById(R.id.input_location)).setText(location);
        tap(submit);
        assertEquals("Select expense date", AppHarness.latestMessage());
        pickDate(activity);
        tap(submit);
        assertEquals("At least one expense is necessary", AppHarness.latestMessage());
        // A full second of main-looper time passes, so a request sent by mistake would have
        // reached the server before the check below.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(expenseAt(location));
    }

    /** Out-station: check out only after check in, one check in, and at least one item to submit. */
    @Test
    public void outStationCheckOrderAndItemRule() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        AppHarness.deviceWithLocation("Market Yard, Pune");
        Activity activity = Robolectric.buildActivity(AddOutStationExpenseActivity.class).setup().get();
        // Check out before check in is refused with a message.
        tap(activity.findViewById(R.id.card_check_out));
        assertEquals("You are not checked in", AppHarness.latestMessage());
        tap(activity.findViewById(R.id.card_check_in));
        AppHarness.waitUntil(() -> {
            AppHarness.fix(18.5, 73.8);
            return activity.findViewById(R.id.card_checked_in).getVisibility() == View.VISIBLE;
        });
        // A second check in is refused once the checked-in card shows.
        tap(activity.findViewById(R.id.card_check_in));
        assertEquals("You are already checked in", AppHarness.latestMessage());
        tap(activity.findViewById(R.id.card_check_out));
        AppHarness.waitUntil(() -> {
            AppHarness.fix(18.6, 73.9);
            return activity.findViewById(R.id.card_checked_out).getVisibility() == View.VISIBLE;
        });
        tap(activity.findViewById(R.id.card_check_out));
        assertEquals("You are already checked out", AppHarness.latestMessage());
        // The out-station item sheet refuses the ten-digit amount just as the local one does.
        addItem(activity, "Tea", "9999999999");
        assertEquals("Enter valid amount", AppHarness.latestMessage());
        ((TextView) activity.findViewById(R.id.input_location)).setText("Pune");
        tap(activity.findViewById(R.id.button_submit_expense));
        // A location is set but no item was added, so the submit is refused on the item rule.
        assertEquals("At least one expense is necessary", AppHarness.latestMessage());
    }

    /**
     * Images attached on a screen left without submitting stay with it; a picked image with no file
     * path is not attached and leaves no loading sheet.
     */
    @Test
    public void imagesBelongToTheScreenTheyWereAttachedOn() throws Exception {
        AppHarness.signIn("1", "Ravi Kumar", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both check flags are set in preferences before either screen is built.
        Preferences.setBooleanPreference(context, "expense_is_checked_in", true);
        Preferences.setBooleanPreference(context, "expense_is_checked_out", true);
        // The same steps run for the local and the out-station screen.
        for (Class<? extends Activity> screen : Arrays.asList(AddLocalExpenseActivity.class, AddOutStationExpenseActivity.class)) {
            ActivityController<? extends Activity> left = Robolectric.buildActivity(screen).setup();
            pickFromGallery(left.get(), R.id.image_expense_1);
            // The first screen is torn down after attaching an image, without submitting.
            left.pause().stop().destroy();

            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // A content Uri with no media-store row behind it, so the screen can find no file path
            // for it.
            pick(activity, Uri.parse("content://com.example.cloud/photos/7"));
            AppHarness.waitUntil(() -> !loadingShown());
            // Slot 1 stays empty on the new screen: neither the image from the screen left behind
            // nor the pathless pick fills it.
            assertNull(((ImageView) activity.findViewById(R.id.image_expense_1)).getDrawable());
            // A normal gallery pick still works on this screen afterwards.
            pickFromGallery(activity, R.id.image_expense_1);
        }
    }

    /** On a Marathi device the month's expenses are asked for in Latin digits; a reply after leaving is dropped. */
    @Test
    public void thisMonthOnAMarathiDeviceAndAReplyAfterLeaving() throws Exception {
        AppHarness.signIn("3", "Meena Patil", "7");
        String location = "This month " + System.nanoTime();
        // Posted with today in Latin digits while the default locale is still English.
        submitThroughApi("3", today, location, "0", null);
        Locale.setDefault(new Locale("mr", "IN"));
        ActivityController<ExpenseActivity> controller = Robolectric.buildActivity(ExpenseActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // Under Marathi the month's list still finds the expense, because the request for the
        // month matches the stored Latin-digit date.
        AppHarness.waitUntil(() -> rows(list(controller.get())).size() == 1);
        assertEquals(location, ((TextView) rows(list(controller.get())).get(0).findViewById(R.id.text_location)).getText().toString());

        tap(controller.get().findViewById(R.id.text_change_display_preference));
        // Selecting without changing the picker starts a new load.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_select));
        // The user leaves as soon as the new load has started, before its reply is handled.
        while (!loadingShown()) shadowOf(getMainLooper()).runOneTask();
        controller.pause().stop().destroy();
        // The reply is handed to the main looper before OkHttp counts its call as done.
        AppHarness.waitUntil(() -> ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount() == 0);
        // Delivers the late reply to the destroyed screen; the test passes as long as handling it
        // does not throw.
        shadowOf(getMainLooper()).idle();
    }

    private void chooseSite(Activity activity, String keyword, String name) throws Exception {
        // 800 ms lets the site list load; the drop-down arrow is shown once it has.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
        AppHarness.waitUntil(() -> activity.findViewById(R.id.image_site_drop_down).getVisibility() == View.VISIBLE);
        tap(activity.findViewById(R.id.text_site));
        AlertDialog sites = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView list = sites.findViewById(R.id.recycler_view);
        // The unfiltered site list has three entries.
        assertEquals(3, rows(list).size());
        ((TextView) sites.findViewById(R.id.input_search)).setText(keyword);
        // Search filtering is polled, since the list may update after the text change.
        AppHarness.waitUntil(() -> rows(list).size() == 1);
        assertEquals(name, ((TextView) rows(list).get(0).findViewById(R.id.text_site_name)).getText().toString());
        // The matched site has a real landmark and not the N/A placeholder.
        assertNotEquals("Landmark: N/A", ((TextView) rows(list).get(0).findViewById(R.id.text_landmark)).getText().toString());
        tap(rows(list).get(0));
        assertEquals(name, text(activity, R.id.text_site));
        // Picking a site closes the dialog and writes the name into the form.
        assertFalse(sites.isShowing());
    }

    /**
     * Accepts the date dialog as it opens, which is why the date shown equals today.
     */
    private static void pickDate(Activity activity) {
        tap(activity.findViewById(R.id.text_date));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Opens the item sheet (closing one left open), fills it and taps Add. */
    private static void addItem(Activity activity, String description, String amount) {
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().dismiss();
            // Idling lets the dismissal finish, so getLatestDialog returns the new item sheet and
            // not the old one.
            shadowOf(getMainLooper()).idle();
        }
        tap(activity.findViewById(R.id.text_add_expense_item));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.input_description)).setText(description);
        ((TextView) sheet.findViewById(R.id.input_amount)).setText(amount);
        tap(sheet.findViewById(R.id.button_add_expense));
    }

    /** A photo in the device's media store (its data column names the JPEG), picked in the gallery. */
    private void pickFromGallery(Activity activity, int imageView) throws Exception {
        // Only the display name is given; the media store fills in the DATA column with the file
        // path for the new row.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "receipt.jpg");
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The DATA column holds the path the screen will read, so a real 2000 by 1000 JPEG is
        // written there, with its folders created first.
        try (Cursor media = activity.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            media.moveToFirst();
            File file = new File(media.getString(0));
            file.getParentFile().mkdirs();
            photo(file, 2000, 1000);
        }
        pick(activity, picked);
        // Image loading is asynchronous, so the test waits for the given slot's drawable.
        AppHarness.waitUntil(() -> ((ImageView) activity.findViewById(imageView)).getDrawable() != null);
    }

    /** The gallery hands back this picked image. */
    private static void pick(Activity activity, Uri picked) {
        tap(activity.findViewById(R.id.text_add_expense_image));
        // Item 1 of the source chooser is the gallery; item 0 is the camera, as takePhoto uses.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the picked Uri back to the screen as a successful gallery result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** A camera app on the device writes its photo where the Uri it is given points. */
    private void takePhoto(Activity activity) throws Exception {
        // The storage root is taken as the parent of the public DCIM folder and made the external
        // storage directory.
        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Registers a camera activity with an ACTION_IMAGE_CAPTURE filter in the default category,
        // so the capture intent resolves to an app.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capture);
        tap(activity.findViewById(R.id.text_add_expense_image));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent shoot = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's path after /external_files/ is read relative to the storage root: a
        // path of /external_files/DCIM/a.jpg means the file is written to DCIM/a.jpg under it.
        photo(new File(storage, output.getPath().substring("/external_files/".length())), 1600, 1200);
        // No data intent is returned; the photo is already at the Uri the camera was given.
        shadowOf(activity).receiveResult(shoot, Activity.RESULT_OK, null);
        AppHarness.waitUntil(() -> ((ImageView) activity.findViewById(R.id.image_expense_1)).getDrawable() != null);
    }

    /**
     * Writes a blank ARGB bitmap as a JPEG at quality 90 and returns the same file so that it can
     * be passed on directly.
     */
    private File photo(File file, int width, int height) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** An expense of this user on this date, posted through the app's own ApiService. */
    private static void submitThroughApi(String user, String date, String location, String type, File image) throws Exception {
        HashMap<String, RequestBody> fields = new HashMap<>();
        String[][] values = {{"user_id", user}, {"location", location}, {"site_id", "3"}, {"type", type},
                {"grand_total", "90"}, {"expense_date", date},
                {"expense_item", "[{\"description\":\"Parking\",\"amount\":\"90\",\"date\":\"14-03-2023\"}]"},
                {"check_in_data", "{\"start_date\":\"14-03-2023\",\"start_time\":\"09:30:00\",\"start_address\":\"Camp, Pune\"}"},
                {"check_out_data", "{\"end_date\":\"15-03-2023\",\"end_time\":\"18:00:00\",\"end_address\":\"Depot, Pune\"}"}};
        for (String[] value : values) fields.put(value[0], RequestBody.create(MediaType.parse("text/plain"), value[1]));
        MultipartBody.Part part = image == null ? null : MultipartBody.Part.createFormData("image_1", image.getName(),
                RequestBody.create(MediaType.parse("*/*"), image));
        assertTrue(ApiClient.getClient().create(ApiService.class).submitExpense(fields, part, null, null, null, null)
                .execute().body().isSuccess());
    }

    /** Time goes on for Picasso, which hands results to the screen in batches every 200 ms. */
    private static boolean picassoTurn() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // Always true, so it can sit inside an && condition and advance time on each poll.
        return true;
    }

    /**
     * Walks a copy of the stub server's list and returns the first expense with this location, or
     * null if none has arrived.
     */
    private JsonObject expenseAt(String location) {
        for (JsonObject expense : new ArrayList<>(server.expenses)) {
            if (location.equals(expense.get("location").getAsString())) return expense;
        }
        return null;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.expenses_recycler_view);
    }

    /**
     * The "date | amount" text of the item row at this position in the form's list.
     */
    private static String rowText(Activity activity, int position) {
        return ((TextView) rows(list(activity)).get(position).findViewById(R.id.text_date_amount)).getText().toString();
    }

    /** The rows a list shows once laid out, as the window lays it out on the next frame. */
    private static List<View> rows(RecyclerView list) {
        // Fifty milliseconds of main-looper time let the pending layout pass run before children
        // are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only visible children of a list that is itself shown count, so a hidden list gives
            // no rows.
            if (list.getChildAt(i).getVisibility() == View.VISIBLE && list.isShown()) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True if any shown dialog holds the loading-message view.
     */
    private static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.text_loading_message) != null) return true;
        }
        return false;
    }

    /**
     * True when the latest dialog holds the success-message view; before any dialog exists it is
     * false.
     */
    private static boolean successShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_success_message) != null;
    }

    /**
     * Reads text from the latest dialog, here the success sheet.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
