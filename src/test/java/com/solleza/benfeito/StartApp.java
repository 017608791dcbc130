/*
 * Launches the app through its launcher intent, as a device would, and prints the visible text of
 * the splash screen and of the screen it leads to. The start-up sound is given a fixed length so
 * media playback can run, and the run waits for the authentication reply before advancing the
 * clock past the splash delay. Output is a heading per screen followed by every shown, non-empty
 * TextView.
 */
package com.solleza.benfeito;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.drben.R;

/** The start command: starts the app as the host does and prints each screen it reaches. */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at " + AppHelper.baseUrl + ", application " + RuntimeEnvironment.getApplication().getClass().getName());
        // Without registered media info for this resource, the shadow media player rejects the
        // data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.drben/" + R.raw.sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.drben");
        Activity splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        print(splash);
        waitFor(() -> !AppHelper.lastAuthResponse.isEmpty());
        // Routing is decided by the auth reply, and the splash's delay only passes once the clock
        // is advanced by 4500 ms.
        idle(4500);
        print(next(splash));
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
    }

    /**
     * This walks the view tree depth-first, so text prints in layout order. Buttons are TextViews,
     * so their labels print as well; hidden and empty views are skipped.
     */
    private static void texts(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
    }
}
