/*
 * Drives the splash, login and main activities under Robolectric against the server reached
 * through AppHarness. It checks which screen each action starts and what the Preferences session
 * holds afterwards. Each test builds its activity fresh and acts on its views. It then either
 * waits through AppHarness.waitUntil or idles the main looper before reading started intents,
 * toasts and dialogs. The splash tests change the server's version and put "8" back at the end,
 * which is the value versionEightOpensLogin expects. Session keys that were never written or were
 * cleared read back as "N/A" in these asserts.
 */
package com.e.parinsales;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.e.parinsales.Model.LocationModel;
import com.e.parinsales.androidservice.LocationService;
import com.e.parinsales.utils.DatabaseHandler;
import com.e.parinsales.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The version check at start, logging in, and the dashboard with log out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginDashboardTest {
    /**
     * The toast text the splash shows in two cases: when the server is asked with its version
     * cleared, and when nothing listens at the URL. assertUnableToVerify compares the latest
     * message against it.
     */
    private static final String UNABLE_TO_VERIFY = "Unable to verify application. Please try again later.";

    /**
     * Robolectric's application, used for Preferences reads and writes and for system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The server's version "8" lets the user on to the login screen. */
    @Test
    public void versionEightOpensLogin() throws Exception {
        AppHarness.server().setVersion("8");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The splash moves on only after the server answers, so the test waits for a queued
        // intent. It uses peek so the intent stays queued for assertStarted to consume.
        AppHarness.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertStarted(splash, LoginActivity.class);
        // Starting another screen does not by itself finish the current one, so finishing is
        // checked on its own.
        assertTrue(splash.isFinishing());
    }

    /** Another version asks for an update; success:false and no answer both say so. */
    @Test
    public void otherVersionOrNoAnswerKeepsTheUserOnSplash() throws Exception {
        try {
            AppHarness.server().setVersion("9");
            Activity outdated = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The update prompt appears after the server reply, so the wait is on an alert dialog
            // existing rather than on a started intent.
            AppHarness.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("To continuously use this application you must need to update application.",
                    shadowOf(update).getMessage().toString());
            // An outdated version must start no screen at all, so nothing may be queued.
            assertNull(shadowOf(outdated).peekNextStartedActivity());

            AppHarness.server().setVersion(null);
            assertUnableToVerify();

            // Binds an ephemeral loopback port and closes it at once. This yields a port number
            // with nothing listening, so the splash's request to that base URL fails to connect.
            ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            int port = closed.getLocalPort();
            closed.close();
            System.setProperty("parinsales.base_url", "http://127.0.0.1:" + port + "/sales_app/");
            assertUnableToVerify();
        } finally {
            // Runs even when an assert above fails, so the server again reports version "8" to
            // every later test.
            AppHarness.server().setVersion("8");
        }
    }

    /** Ravi's credentials are checked by the server, his session is kept, the dashboard opens. */
    @Test
    public void loginStoresSessionAndOpensDashboard() throws Exception {
        // Called only for its side effect; the returned server is not used in this test.
        AppHarness.server();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "ravi", "ravi123");
        login.findViewById(R.id.button_login).performClick();

        AppHarness.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertStarted(login, MainActivity.class);
        // Each session key is compared with the value the app stored from the server's login reply
        // for this user.
        assertEquals("1", session("id"));
        assertEquals("Ravi Kumar", session("name"));
        assertEquals("1", session("type"));
        // "2" when another test has approved a leave for ravi covering today.
        assertTrue(session("todayStatus").matches("[12]"));
        assertEquals("Sales Executive", session("designation"));
        assertEquals("9800000001", session("mobile"));
    }

    /** An empty field is refused before any call; a wrong password shows the server's word. */
    @Test
    public void emptyFieldOrWrongPasswordStoresNothing() throws Exception {
        AppHarness.server();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A username of only spaces gets the same refusal as an empty one, so the check looks at
        // the text without its surrounding blanks.
        type(login, "   ", "ravi123");
        login.findViewById(R.id.button_login).performClick();
        // Idling runs the work the click posted, so the toast exists before latestMessage reads
        // it.
        shadowOf(getMainLooper()).idle();
        assertEquals("Enter username", AppHarness.latestMessage());

        type(login, "ravi", "");
        login.findViewById(R.id.button_login).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Enter password", AppHarness.latestMessage());
        // login() shows the loading sheet before every call: none was made.
        assertNull(ShadowDialog.getLatestDialog());

        type(login, "ravi", "wrong");
        login.findViewById(R.id.button_login).performClick();
        AppHarness.waitForMessage("Invalid username or password");
        assertNull(shadowOf(login).peekNextStartedActivity());
        // A refused login writes nothing, so the keys read "N/A" just as when they were never set.
        assertEquals("N/A", session("id"));
        assertEquals("N/A", session("name"));
    }

    /** The profile from the session, one item per section opening its screen, and log out ending tracking. */
    @Test
    public void dashboardOpensEachSectionAndLogsOut() throws Exception {
        // signIn takes three values. Designation and mobile are written straight to Preferences
        // because the profile header asserted below shows them.
        AppHarness.signIn("1", "Ravi Kumar", "1");
        Preferences.setStringPreference(context, "designation", "Sales Executive");
        Preferences.setStringPreference(context, "mobile", "9800000001");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Ravi Kumar", text(main, R.id.text_username));
        assertEquals("Sales Executive", text(main, R.id.text_designation));
        assertEquals("9800000001", text(main, R.id.text_mobile));

        RecyclerView dashboard = main.findViewById(R.id.dashboard_items_recycler_view);
        // A RecyclerView creates no item views until it is measured and laid out. A fixed 1080 by
        // 4000 box is tall enough for all seven items to get view holders, so
        // findViewHolderForAdapterPosition returns a holder for each position used below.
        dashboard.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        dashboard.layout(0, 0, 1080, 4000);
        String[] titles = {"Attendance", "Visit", "Local Expense", "Out Station Expense", "Expenses", "Leave"};
        Class<?>[] screens = {AttendanceActivity.class, VisitActivity.class, AddLocalExpenseActivity.class,
                AddOutStationExpenseActivity.class, ExpenseActivity.class, LeaveActivity.class};
        // Six sections plus the log out item, which comes last; hence length + 1.
        assertEquals(titles.length + 1, dashboard.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            View item = dashboard.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.text_dashboard_item)).getText().toString());
            // Each click is checked straight away, so assertStarted consumes exactly the intent
            // this item started.
            item.performClick();
            assertStarted(main, screens[i]);
        }

        // Checked in: tracking runs (notification 1001) and the day's track is stored.
        Robolectric.buildService(LocationService.class).create();
        // The notification manager and database are taken before log out, so the checks after the
        // click can show that log out removed notification 1001 and both stored rows.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        DatabaseHandler database = new DatabaseHandler(context);
        database.addLocation(new LocationModel("18.52", "73.85", "14-02-2022 11:00:00"));
        database.addLiveLocation(new LocationModel("18.52", "73.85", "14-02-2022 11:00:00"));

        View logOut = dashboard.findViewHolderForAdapterPosition(titles.length).itemView;
        assertEquals("Log out", ((TextView) logOut.findViewById(R.id.text_dashboard_item)).getText().toString());
        logOut.performClick();
        assertStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Log out stops LocationService by intent. The application's shadow records that intent,
        // and its class name is compared.
        assertEquals(LocationService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(1001));
        assertTrue(database.getAllLocations().isEmpty());
        assertTrue(database.getAllLiveLocation().isEmpty());
        assertEquals("N/A", session("id"));
        assertEquals("N/A", session("name"));
        assertEquals("N/A", session("todayStatus"));
    }

    /** A new splash screen ends on the "unable to verify" message, starting nothing. */
    private void assertUnableToVerify() throws Exception {
        // The toast showing before the new splash is kept. The wait can then tell a newly shown
        // toast from one left by an earlier step.
        Toast before = ShadowToast.getLatestToast();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHarness.waitUntil(() -> ShadowToast.getLatestToast() != before);
        assertEquals(UNABLE_TO_VERIFY, AppHarness.latestMessage());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    /**
     * Consumes the next started intent, so two calls in a row check two different starts. When
     * nothing was started, next is null and the call fails with a NullPointerException rather than
     * an assertion.
     */
    private static void assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /**
     * Both fields are written on every call, so text from an earlier attempt never carries over.
     */
    private static void type(Activity login, String username, String password) {
        ((TextView) login.findViewById(R.id.input_username)).setText(username);
        ((TextView) login.findViewById(R.id.input_password)).setText(password);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads one session key from Preferences. Keys never written or cleared read back as "N/A" in
     * the asserts above.
     */
    private String session(String key) {
        return Preferences.getStringPreference(context, key);
    }
}
