/*
 * Robolectric tests for the Remember screen's meal switches, the daily alarms they set, the
 * notifications the alarm receiver posts, and the dialog shown for a push message. The shadow
 * AlarmManager is searched by each alarm's intent action, which carries the meal title. Before
 * each test the default time zone is shifted so the local clock reads just past noon; that fixes
 * which meal times are still ahead today and which move to tomorrow. The original zone is restored
 * afterwards so other tests see normal time.
 */
package com.solleza.benfeito;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.drben.R;
import com.google.firebase.messaging.RemoteMessage;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {
    private TimeZone zone;

    @Before
    public void clockAtNoon() {
        zone = TimeZone.getDefault();
        // Subtracting the whole minutes already elapsed in the UTC day from twelve hours gives a
        // zone where local time is 12:00 plus the current seconds. Example: at 09:30:45 UTC the
        // minutes elapsed floor to 34200000 ms, the offset is 43200000−34200000=9000000 (+2:30),
        // and local time is 12:00:45. After UTC noon the offset is negative.
        long offset = 12 * 3600000L - Math.floorMod(System.currentTimeMillis(), 86400000L) / 60000 * 60000;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private Remember openRemember() {
        // A stored weight keeps the main menu from redirecting to the profile wizard, so the
        // side-menu entry can be clicked.
        AppHelper.prefsEditor.putInt("weight", 70).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_remember).performClick();
        return next(main);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String title) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
            if (title.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        return null;
    }

    private void assertDaily(String title, int days, int hour, int minute) {
        ShadowAlarmManager.ScheduledAlarm a = alarm(title);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, days);
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, minute);
        // Seconds are not zeroed in either value, so times are compared in whole minutes. The type
        // and interval checks then confirm the alarm wakes the device and repeats every 24 hours.
        assertEquals(expected.getTimeInMillis() / 60000, a.triggerAtTime / 60000);
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        assertEquals(86400000L, a.interval);
    }

    // Side menu -> Remember: saved states, switch on saves flags and sets the alarm, off cancels it, custom time.
    @Test
    public void rememberSetsAndCancelsDailyAlarms() {
        // Lunch is enabled before the screen opens, so its switch starts checked.
        AppHelper.prefsEditor.putBoolean("lunchNotif", true).commit();
        Remember remember = openRemember();
        assertTrue(((SwitchButton) remember.findViewById(R.id.lunch)).isChecked());
        assertFalse(((SwitchButton) remember.findViewById(R.id.dinner)).isChecked());
        remember.findViewById(R.id.dinner).performClick();
        assertTrue(AppHelper.prefs.getBoolean("dinnerNotif", false));
        assertTrue(AppHelper.prefs.getBoolean("lunchNotif", false));
        assertFalse(AppHelper.prefs.getBoolean("breakfastNotif", true));
        // Dinner at 19:55 is still ahead of noon, so it fires today. Lunch, enabled beforehand,
        // has its own alarm, and nothing else is scheduled.
        assertDaily("وعده شام", 0, 19, 55);
        assertDaily("وعده ناهار", 0, 13, 25);
        assertEquals(2, alarms().getScheduledAlarms().size());

        remember.findViewById(R.id.dinner).performClick();
        assertFalse(AppHelper.prefs.getBoolean("dinnerNotif", true));
        // Switching dinner off clears its flag and cancels only its alarm; lunch keeps its time.
        assertNull(alarm("وعده شام"));
        assertDaily("وعده ناهار", 0, 13, 25);

        // The custom-time row is child 6 of the list nested in the root's second child. This path
        // must follow any change to the screen's layout.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) remember.findViewById(R.id.root)).getChildAt(1)).getChildAt(0);
        list.getChildAt(6).performClick();
        idle(0);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The first child of the dialog's view holds the hour picker and then the minute picker.
        ViewGroup row = (ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
        ((NumberPicker) row.getChildAt(0)).setValue(21);
        ((NumberPicker) row.getChildAt(1)).setValue(40);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertDaily("DrBen", 0, 21, 40);
    }

    // A meal time already past today (7:55 at noon) first fires tomorrow.
    @Test
    public void pastTimeMovesToTomorrow() {
        Remember remember = openRemember();
        remember.findViewById(R.id.breakfast).performClick();
        assertTrue(AppHelper.prefs.getBoolean("breakfastNotif", false));
        // 7:55 has already passed at noon, so the first trigger is tomorrow.
        assertDaily("وعده صبحانه", 1, 7, 55);
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    // The alarm's broadcast posts the meal's notification, which opens MainActivity; a null intent uses the default meal.
    @Test
    public void receiverPostsMealNotification() {
        Remember remember = openRemember();
        remember.findViewById(R.id.dinner).performClick();
        alarms().fireAlarm(alarm("وعده شام"));
        idle(0);
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification id is the meal title's hash, so each meal replaces only its own
        // notification.
        Notification n = notes.getNotification("وعده شام".hashCode());
        assertEquals("زمان صرف وعده شام", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("یادآوری دکتر بن", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("نوش جان19:55", n.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A null intent makes the receiver post the generic meal notification, which is a second
        // notification beside dinner's.
        new MyReceiver().onReceive(app, null);
        Notification fallback = notes.getNotification("وعده غذایی".hashCode());
        assertEquals("زمان صرف وعده غذایی", fallback.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, notes.size());
    }

    // A push message with a notification shows its title and body in a dialog on the current screen.
    @Test
    public void pushMessageShowsDialog() {
        Remember remember = openRemember();
        Bundle data = new Bundle();
        data.putString("gcm.n.title", "پیام تازه");
        data.putString("gcm.n.body", "برنامه غذایی هفته آماده است");
        data.putString("gcm.n.e", "1");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("پیام تازه", shadowOf(dialog).getTitle().toString());
        assertEquals("برنامه غذایی هفته آماده است", shadowOf(dialog).getMessage().toString());
        // The dialog is built on the screen in front, so its base context is the open Remember
        // activity.
        assertEquals(remember, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }
}
