/*
 * Lets the user turn daily meal and snack reminders on or off with six switches, and schedules
 * matching AlarmManager broadcasts to MyReceiver. Switch states are restored from preferences when
 * the screen opens. After that, any switch change saves all six states and reschedules or cancels
 * all six alarms through scheduleReminder. A time picker dialog opened by choosetime schedules one
 * more reminder at the picked time.
 */
package com.solleza.benfeito;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drben.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.Calendar;

public class Remember extends BaseActivity implements TimePickerDialog.OnTimeSetListener {
    SwitchButton breakfastSwitch, midBreakfastSwitch, lunchSwitch, midLunchSwitch, dinnerSwitch, midDinnerSwitch;
    PersianCalendar selectedTime;
    private PersianCalendar breakfastTime = new PersianCalendar(), midBreakfastTime = new PersianCalendar(), lunchTime = new PersianCalendar(), midLunchTime = new PersianCalendar(), dinnerTime = new PersianCalendar(), midDinnerTime = new PersianCalendar();

    /**
     * Computes the next trigger for hour:minute, today or tomorrow, then sets or cancels a daily
     * repeating alarm for the reminder named by title.
     */
    private void scheduleReminder(int hour, int minute, boolean enabled, String title) {
        // Starts from the current instant, so seconds and milliseconds are kept from now and only
        // the hour and minute are replaced.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // A time that has already passed today moves to tomorrow: at 09:00, a 7:55 request becomes
        // 7:55 the next day, while a 13:25 request stays today.
        if (calendar.compareTo(Calendar.getInstance()) == -1)
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        Intent intent = new Intent(this, MyReceiver.class);
        intent.putExtra("time", hour + ":" + minute);
        intent.putExtra("mode", title);
        // The title serves as both the action and, through hashCode, the request code, so each
        // title owns one PendingIntent. FLAG_UPDATE_CURRENT replaces its extras when it is
        // rescheduled, and cancel finds that same intent. Two titles with equal hash codes still
        // stay distinct, because the action is part of intent matching.
        intent.setAction(title);
        int id = title.hashCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Calling setRepeating again with the same PendingIntent replaces the earlier alarm rather
        // than adding a second one.
        if (enabled) {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarm.cancel(pendingIntent);
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Uses a fixed title separate from the six meal titles, so this alarm is scheduled and
        // replaced on its own and no switch cancels it.
        scheduleReminder(hourOfDay, minute, true, "DrBen");
    }

    public void choosetime(View view) {
        // The dialog opens at the hour and minute held in selectedTime, which onCreate sets to the
        // current time, so this needs onCreate to have run first.
        TimePickerDialog dialog = TimePickerDialog.newInstance(this, selectedTime.get(PersianCalendar.HOUR_OF_DAY), selectedTime.get(PersianCalendar.MINUTE), true);
        dialog.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remember);
        ((TextView) findViewById(R.id.title)).setText("یادآوری");
        breakfastSwitch = (SwitchButton) findViewById(R.id.breakfast);
        midBreakfastSwitch = (SwitchButton) findViewById(R.id.midbreakfast);
        lunchSwitch = (SwitchButton) findViewById(R.id.lunch);
        midLunchSwitch = (SwitchButton) findViewById(R.id.midlunch);
        dinnerSwitch = (SwitchButton) findViewById(R.id.dinner);
        midDinnerSwitch = (SwitchButton) findViewById(R.id.middinner);

        // States are restored before any listener is attached, so restoring them does not fire the
        // listener and reschedule alarms.
        breakfastSwitch.setChecked(AppHelper.prefs.getBoolean("breakfastNotif", false));
        midBreakfastSwitch.setChecked(AppHelper.prefs.getBoolean("midbreakfastNotif", false));
        lunchSwitch.setChecked(AppHelper.prefs.getBoolean("lunchNotif", false));
        midLunchSwitch.setChecked(AppHelper.prefs.getBoolean("midlunchNotif", false));
        dinnerSwitch.setChecked(AppHelper.prefs.getBoolean("dinnerNotif", false));
        midDinnerSwitch.setChecked(AppHelper.prefs.getBoolean("middinnerNotif", false));

        breakfastTime.set(PersianCalendar.HOUR_OF_DAY, 8);
        breakfastTime.set(PersianCalendar.MINUTE, 0);
        midBreakfastTime.set(PersianCalendar.HOUR_OF_DAY, 11);
        midBreakfastTime.set(PersianCalendar.MINUTE, 30);
        lunchTime.set(PersianCalendar.HOUR_OF_DAY, 13);
        lunchTime.set(PersianCalendar.MINUTE, 30);
        midLunchTime.set(PersianCalendar.HOUR_OF_DAY, 17);
        midLunchTime.set(PersianCalendar.MINUTE, 0);
        dinnerTime.set(PersianCalendar.HOUR_OF_DAY, 20);
        dinnerTime.set(PersianCalendar.MINUTE, 0);
        midDinnerTime.set(PersianCalendar.HOUR_OF_DAY, 23);
        midDinnerTime.set(PersianCalendar.MINUTE, 30);

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change writes all six flags and then schedules or cancels all six alarms,
                // so the alarms and saved flags follow the whole set of switches, not just the one
                // toggled.
                AppHelper.prefsEditor.putBoolean("breakfastNotif", breakfastSwitch.isChecked());
                AppHelper.prefsEditor.putBoolean("midbreakfastNotif", midBreakfastSwitch.isChecked());
                AppHelper.prefsEditor.putBoolean("lunchNotif", lunchSwitch.isChecked());
                AppHelper.prefsEditor.putBoolean("midlunchNotif", midLunchSwitch.isChecked());
                AppHelper.prefsEditor.putBoolean("dinnerNotif", dinnerSwitch.isChecked());
                AppHelper.prefsEditor.putBoolean("middinnerNotif", midDinnerSwitch.isChecked());
                AppHelper.prefsEditor.commit();

                // Each alarm uses its own fixed hour and minute given here, for example 7:55 for
                // the first switch and 23:25 for the last.
                scheduleReminder(7, 55, breakfastSwitch.isChecked(), "وعده صبحانه");
                scheduleReminder(11, 25, midBreakfastSwitch.isChecked(), "میان وعده صبحانه");
                scheduleReminder(13, 25, lunchSwitch.isChecked(), "وعده ناهار");
                scheduleReminder(16, 55, midLunchSwitch.isChecked(), "میان وعده ناهار");
                scheduleReminder(19, 55, dinnerSwitch.isChecked(), "وعده شام");
                scheduleReminder(23, 25, midDinnerSwitch.isChecked(), "میان وعده شام");
            }
        };

        breakfastSwitch.setOnCheckedChangeListener(listener);
        midBreakfastSwitch.setOnCheckedChangeListener(listener);
        lunchSwitch.setOnCheckedChangeListener(listener);
        midLunchSwitch.setOnCheckedChangeListener(listener);
        dinnerSwitch.setOnCheckedChangeListener(listener);
        midDinnerSwitch.setOnCheckedChangeListener(listener);

        AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));

        selectedTime = new PersianCalendar();
    }
}
