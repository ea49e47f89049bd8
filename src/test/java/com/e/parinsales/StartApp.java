/*
 * Starts StubServer, writes its base URL into the parinsales.base_url system property, then builds
 * whichever activity the package manager names as the launcher for this package. It runs the main
 * looper until that activity starts another screen, and builds that screen too if one appears in
 * time. It prints the simple class name of the last activity built. The finally block stops the
 * server whether or not any step throws.
 */
package com.e.parinsales;

import android.app.Activity;
import android.content.Intent;

import com.e.parinsales.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app's launcher activity under Robolectric, as a device would, against
 * the server stand-in on this machine, and prints the screen the app reaches.
 * Run with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        // The property is set before any activity is built. The finally block stops the server but
        // leaves the property in place.
        System.setProperty("parinsales.base_url", server.baseUrl());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            Intent next = null;
            // Polls at most 200 times, sleeping 50 ms between passes, so about ten seconds in all.
            // Each pass idles the main looper so posted work runs, then takes the next started
            // intent. The loop stops on the first pass that finds one.
            for (int i = 0; i < 200 && next == null; i++) {
                shadowOf(getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) Thread.sleep(50);
            }
            // When nothing was started within the wait, the launcher activity itself is the one
            // reported.
            if (next != null) {
                screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, next).setup().get();
            }
            System.out.println("Screen reached: " + activity.getClass().getSimpleName());
        } finally {
            server.stop();
        }
    }
}
