/*
 * Base class for the Robolectric tests. Before each test AppServer is started and reset; after it,
 * the DatabaseHelper singleton and AppHelper's progress dialog are cleared. The helpers run the
 * main looper, wait for background work, click views by label and launch the activity a screen
 * started last.
 */
package com.solleza.benfeito;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import appserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the app's tests: the server stand-in runs, and each test gets a fresh database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppServer server;

    @Before
    public void startServer() {
        server = AppServer.start();
        server.reset();
    }

    @After
    public void dropDatabase() throws Exception {
        // DatabaseHelper keeps its instance in a private static field; setting it to null discards
        // the helper this test used.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Without this, toggleProgressDialog would treat an earlier test's dialog as still up and
        // show none.
        ReflectionHelpers.setStaticField(AppHelper.class, "progressDialog", null);
    }

    /** Runs the main looper's due tasks, then moves its clock on by the given milliseconds. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits (up to 10 s) for a condition that a worker thread makes true, running the main looper meanwhile. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms give the 10 s limit; on timeout the method returns quietly and the
        // caller's assertion fails.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            // Running the looper between checks lets work posted from worker threads, such as
            // dialogs, take effect.
            idle(0);
        }
        idle(0);
    }

    /** Whether a progress dialog shown in this test is still up. */
    protected static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    /** Clicks the views of the activity that show exactly this label, then runs the main looper. */
    protected static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches any text that contains the label, ignoring case, so only exact
        // matches are clicked; every view found must be a TextView.
        for (View v : found) if (((TextView) v).getText().toString().equals(label)) v.performClick();
        idle(0);
    }

    /** Builds and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each start can be followed only
        // once; if nothing was started the intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
