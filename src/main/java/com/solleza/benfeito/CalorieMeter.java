/*
 * Runs a daily health screen for one chosen day, held in currentDay, backed by the user_datas
 * table: food and exercise entries, weight, water, coffee, sleep, steps and running minutes. The
 * entry dialogs write a row through AppHelper.execSql and then redraw through refreshDay, which
 * re-queries the day's rows and fills the calorie arc and the summary labels. Food and exercise
 * items are picked from posts grouped by category in showItemList and loadEntries, then sized in
 * showMealDialog or showExerciseDialog. Steps come from accelerometer samples fed to a StepCounter
 * while the activity is resumed, and the count is stored as a row on each onStop.
 */
package com.solleza.benfeito;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuView;
import com.drben.R;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Acts as its own listener for sensor events, StepCounter steps, day updates from the weight
 * dialog and the Persian date and time pickers, so each of those callbacks ends in refreshDay or
 * in the step count.
 */
public class CalorieMeter extends BaseActivity
        implements SensorEventListener, DayChangeListener, StepListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * All thirteen labels are bound in onCreate before the first refreshDay, which writes most of
     * them; any code that runs earlier would find them null.
     */
    TextView foodText, exerciseText, day1Button, day2Button, runText, waterText,
            coffeeText, stepText, progressDetailText, dateText, weightText,
            tempText, sleepText;
    ArcProgress progressArc;
    /**
     * The day that every query, insert and update on this screen is keyed to. The day buttons
     * replace it with a new object, while the date picker changes it in place through setDate.
     */
    CalendarDay currentDay;
    /**
     * Row id of today's sleep entry, or -1 when there is none. setSleep sets it before the time
     * picker opens, and onTimeSet reads it to choose between insert and update.
     */
    int sleepId;
    /**
     * Resets both day buttons to white text with no background, then highlights the tapped one, so
     * only one button looks selected at a time.
     */
    View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            day1Button.setTextColor(Color.WHITE);
            day1Button.setBackground(null);
            day2Button.setBackground(null);
            day2Button.setTextColor(Color.WHITE);
            ((TextView) v).setTextColor(Color.BLACK);
            v.setBackgroundResource(R.drawable.main_rounded_bg2);
            // A fresh CalendarDay is taken as the starting point, so the offsets below always
            // count back from that new object rather than from the day shown before.
            currentDay = new CalendarDay();

            // Picks how many days to step back from that starting day. An id outside these cases,
            // day1 among them, keeps the starting day; day2 gives yesterday, so a 10th starting
            // day becomes the 9th.
            switch (v.getId()) {
                case R.id.day4:
                    currentDay.add(Calendar.DAY_OF_YEAR, -3);
                    break;
                case R.id.day3:
                    currentDay.add(Calendar.DAY_OF_YEAR, -2);
                    break;
                case R.id.day2:
                    currentDay.add(Calendar.DAY_OF_YEAR, -1);
                    break;
            }
            dateText.setText(currentDay.getDateString());
            refreshDay(currentDay);
        }

    };
    private SensorManager sensorManager;
    private Sensor stepSensor;
    private StepCounter stepCounter;
    /**
     * Running step total shown in stepText. step() adds one per detected step, refreshDay raises
     * it to today's stored maximum, and onStop saves it as a steps row.
     */
    private int stepCount = 0;

    /**
     * Adds up one numeric JSON field across all rows of the given type on the given day. Rows
     * whose meta is not valid JSON are skipped, and a missing or non-numeric field counts as 0.
     * For example, two food rows with StdEnergt 300 and 150.5 give 450.5; with no rows the result
     * is 0.
     */
    private float sumUsage(String type, CalendarDay day, String key) {
        // Only the leading part of date is compared, so rows stamped with a date-time string still
        // match the plain date string of the day.
        Cursor db = AppHelper.rawQuery("select meta from user_datas where substr(date,0,11)=? and type=?",
                new String[]{day.getDateString(), type});
        float usage = 0f;
        while (db.moveToNext()) {
            try {
                JSONObject jsonObject = new JSONObject(db.getString(0));
                usage += AppHelper.parseFloatOrDefault(AppHelper.optJsonString(jsonObject, key), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        db.close();
        return usage;
    }

    /**
     * Reads the last sticky battery broadcast without registering a real receiver, which is why
     * null is passed as the receiver.
     */
    public static String batteryTemperature(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so a reading of 315 becomes 31.5 and
        // is shown as "31.5*C". A missing extra falls back to 0.
        float temp = ((float) (intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0))) / 10;
        String celsiusTemp = String.valueOf(temp) + "*C";
        return celsiusTemp;
    }

    /**
     * Builds a fixed list of six labelled entries with ids "1" to "6" in that order, used as the
     * choices of the spinner in showMealDialog.
     */
    private ArrayList<BlogItem> buildMealTypes() {
        ArrayList<BlogItem> mealTypes = new ArrayList<BlogItem>();
        BlogItem item = new BlogItem("1", "صبحانه");
        mealTypes.add(item);

        item = new BlogItem("2", "چاشت");
        mealTypes.add(item);

        item = new BlogItem("3", "ناهار");
        mealTypes.add(item);

        item = new BlogItem("4", "عصرانه");
        mealTypes.add(item);
        item = new BlogItem("5", "شام");
        mealTypes.add(item);
        item = new BlogItem("6", "پس از شام");
        mealTypes.add(item);
        return mealTypes;
    }

    /**
     * Lets the weight dialog open only when no weight date is stored in the preferences or when at
     * least ten days have passed since it. For example, if daysSince returns 3, remDays is 7 and
     * the dialog is replaced by a message carrying the number 7.
     */
    public static void checkWeightDate(Context context, CalendarDay day, DayChangeListener listener) {
        if (AppHelper.prefs.getString("Date", "").equals("")) {
            setWeight(context, day, listener);
        } else {
            int remDay = AppHelper.daysSince(AppHelper.prefs.getString("Date", ""));

            int remDays = 10 - remDay;
            if (remDay >= 10) {
                setWeight(context, day, listener);
            } else {
                AppHelper.showDialog("خظا", "شما " + remDays + " روز دیگر میتوانید وزن خود را تغییر دهید ", "بستن");
            }
        }
    }

    /**
     * Asks for the number of minutes spent on one exercise item and previews the effect on the
     * day's calorie balance. blogItem.text is read as calories per minute; confirming stores one
     * exerciseUsage row for currentDay.
     */
    private void showExerciseDialog(BlogItem blogItem) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_exercise2);
        ViewGroup vg = (ViewGroup) dialog.getWindow().getDecorView();
        AppHelper.applyFonts(vg);
        TextView title = dialog.findViewById(R.id.title);
        final EditText minute = dialog.findViewById(R.id.minute);
        TextView ok = dialog.findViewById(R.id.ok);
        final ArcProgress progress = dialog.findViewById(R.id.circle_progress_bar);
        // The arc's maximum is the daily target from calculateCalories, and calorieSum is the
        // day's net intake (food energy minus exercise calories), computed once when the dialog
        // opens.
        int calorie = AppHelper.calculateCalories();
        int calorieSum = (int) sumUsage("food", currentDay, "StdEnergt") -
                (int) sumUsage("exerciseUsage", currentDay, "calorie");
        progress.setMax(calorie);
        TextView calorieText = dialog.findViewById(R.id.calorie);
        // Recomputes the preview on each edit: minutes times the per-minute value is subtracted
        // from the net intake. With text "8", 30 minutes and a net of 1500, the arc shows 1260.
        // Text that cannot be parsed throws, and the exception is swallowed, so the arc keeps its
        // last value.
        minute.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    float minutes = Float.parseFloat(minute.getText().toString());
                    int currentCalorie = (int) (minutes * AppHelper.parseFloatOrDefault(blogItem.text, 0));
                    progress.setProgress(calorieSum - currentCalorie);
                    progress.setBottomText(String.format("%.2f", (float) calorie));
                } catch (Exception e) {
                    e.toString();
                }
            }
        });
        // Setting the text after the watcher is attached runs the first preview at once, for one
        // minute.
        minute.setText("1");
        title.setText(blogItem.title);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-numeric text only shows a message and leaves the dialog open. Otherwise the
                // minutes are parsed again here, so the saved value matches the field at the
                // moment of the click.
                if (!AppHelper.isNumeric(minute.getText().toString())) {
                    AppHelper.showMessage("لطفا یک مقدار عددی وارد کنید");
                } else {
                    JSONObject reqData = new JSONObject();
                    try {
                        float min = Float.parseFloat(minute.getText().toString());
                        // Calories are truncated to an int before storing, so 2.5 minutes at 3 per
                        // minute store 7, not 7.5. sumUsage later reads this calorie field back.
                        reqData.put("calorie", (int) (min * AppHelper.parseFloatOrDefault(blogItem.text, 0)));
                        reqData.put("minute", min);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // value holds the exercise item's post id, which is how refreshDay and
                    // setRuning find the running rows; the date carries the time so several
                    // entries a day can exist.
                    AppHelper.execSql("insert into user_datas(user_id,type,value,date,meta)values(1,'exerciseUsage',?,?,?)",
                            new String[]{blogItem.id, currentDay.getDateTimeString(), reqData.toString()});
                    dialog.dismiss();
                    refreshDay(currentDay);
                }
            }
        });
        dialog.show();
    }

    /**
     * Adds a user-defined exercise as a posts row with active=2, which is the value loadEntries
     * uses for the personal tab. The energy field is stored in text, where showExerciseDialog
     * later reads it as calories per minute.
     */
    private void showNewExerciseDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.new_exercise);
        ViewGroup vg = (ViewGroup) dialog.getWindow().getDecorView();
        AppHelper.applyFonts(vg);
        final EditText name = dialog.findViewById(R.id.name);
        final EditText energy = dialog.findViewById(R.id.energy);
        TextView add = dialog.findViewById(R.id.add);
        Spinner category = dialog.findViewById(R.id.category);
        // Categories of type exerciseUsage fill the spinner, and the selected position indexes the
        // same list, so both must come from this one load.
        final ArrayList<BlogItem> categories = loadCategories("exerciseUsage");
        category.setAdapter(new SimpleTextAdapter(this, R.layout.new_food, categories));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.execSql("insert into posts(title,catid,type,active,text) values(?,?,'exerciseUsage',2,?) ", new String[]{
                        name.getText().toString(),
                        categories.get(category.getSelectedItemPosition()).id,
                        energy.getText().toString()});
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks for an amount of one food item and previews its energy and protein. The values in
     * metaJson are scaled by amount divided by 100, so they are read as values per 100 units.
     * Confirming stores one food row for currentDay.
     */
    private void showMealDialog(BlogItem blogItem) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_meal);
        ViewGroup vg = (ViewGroup) dialog.getWindow().getDecorView();
        AppHelper.applyFonts(vg);
        TextView title = dialog.findViewById(R.id.title);
        final TextView amount = dialog.findViewById(R.id.amount);
        final TextView calorie = dialog.findViewById(R.id.calorie);
        final TextView protein = dialog.findViewById(R.id.protein);
        // Each edit rescales both previews: amount 250 with StdEnergt 120 gives ratio 2.5 and
        // shows 300.00. Empty or non-numeric text throws inside the try, and the labels keep their
        // last text.
        amount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    float typedAmount = Float.parseFloat(s.toString());
                    float ratio = typedAmount / 100;
                    calorie.setText("انرژی:" + String.format("%.2f", ratio * AppHelper.parseFloatOrDefault(AppHelper.optJsonString(blogItem.metaJson, "StdEnergt"), 0)) + " کالری");
                    protein.setText("پروتئین:" + String.format("%.2f", ratio * AppHelper.parseFloatOrDefault(AppHelper.optJsonString(blogItem.metaJson, "StdProtein"), 0)) + " گرم");


                } catch (Exception e) {
                    e.toString();
                }
            }
        });
        // Set after the watcher is attached so the first preview appears at once, for an amount of
        // 1.
        amount.setText("1");
        final TextView ok = dialog.findViewById(R.id.ok);
        final Spinner meal = dialog.findViewById(R.id.meal);
        final ArrayList<BlogItem> dataset;
        // The spinner gets the six fixed entries from buildMealTypes.
        dataset = buildMealTypes();
        meal.setAdapter(new SimpleTextAdapter(this, R.layout.simple_list_item, dataset));
        title.setText(blogItem.title);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppHelper.isNumeric(amount.getText().toString())) {
                    AppHelper.showMessage("لطفا یک مقدار عددی وارد کنید");
                } else {
                    // The stored meta holds the amount as typed plus the already-scaled StdEnergt
                    // and StdProtein. refreshDay sums amount and sumUsage sums StdEnergt, so
                    // storing the scaled values means those sums need no further math.
                    JSONObject reqData = new JSONObject();
                    try {
                        float am = Float.parseFloat(amount.getText().toString());
                        float ratio = am / 100;
                        reqData.put("amount", amount.getText().toString());
                        reqData.put("StdEnergt", ratio * AppHelper.parseFloatOrDefault(AppHelper.optJsonString(blogItem.metaJson, "StdEnergt"), 0));
                        reqData.put("StdProtein", ratio * AppHelper.parseFloatOrDefault(AppHelper.optJsonString(blogItem.metaJson, "StdProtein"), 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppHelper.execSql("insert into user_datas(user_id,type,value,date,meta)values(1,'food',?,?,?)"
                            , new String[]{blogItem.id, currentDay.getDateTimeString(), reqData.toString()});
                    dialog.dismiss();
                    refreshDay(currentDay);
                }
            }
        });
        dialog.show();
    }

    /**
     * Re-reads every kind of entry for the given day and writes the results into the screen's
     * labels and the calorie arc. Each of the entry dialogs and the pickers ends here, so any new
     * field shown on this screen should be filled in this method.
     */
    private void refreshDay(CalendarDay currentDay) {
        dateText.setText(currentDay.getDateString());
        // The arc's maximum is the daily target and its progress is net intake: food energy minus
        // exercise calories, each truncated to an int before the subtraction. Food of 1800.7 and
        // exercise of 300.9 give 1800 − 300 = 1500.
        int calorie = AppHelper.calculateCalories();
        int calorieSum = (int) sumUsage("food", currentDay, "StdEnergt") -
                (int) sumUsage("exerciseUsage", currentDay, "calorie");
        progressArc.setMax(calorie);
        progressArc.setProgress(calorieSum);
        progressArc.setBottomText(calorie + " Calorie");
        // Takes the most recently inserted weight row dated on or before the day, so a day with no
        // entry of its own shows the last earlier weight, and N/A only when there is none. The
        // dates are compared as strings.
        Cursor wd = AppHelper.rawQuery("select value from user_datas where  type='weight' and substr(date,0,11)<=? order by id desc limit 1", new String[]{currentDay.getDateString()});
        if (wd.moveToNext()) {
            float weight = wd.getFloat(0);
            weightText.setText("" + weight);
        } else {
            weightText.setText("N/A");
        }
        wd.close();
        // The alias u carries the date part of date so the where clause can compare it with the
        // day string.
        Cursor food = AppHelper.rawQuery("select meta,date,substr(date,0,11) as u from user_datas where  type='food' and u=? ", new String[]{currentDay.getDateString()});
        float amount = 0;
        // Sums are kept as floats and rounded only for display, so amounts 1.5 and 1.5 give 3. The
        // minute sums below do the same.
        while (food.moveToNext()) {
            String row = food.getString(0);
            try {
                JSONObject jsonObject = new JSONObject(row);
                amount += AppHelper.parseFloatOrDefault(AppHelper.optJsonString(jsonObject, "amount"), 0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        food.close();
        foodText.setText(Math.round(amount) + " گرم");

        Cursor exercise = AppHelper.rawQuery("select meta from user_datas where  type='exerciseUsage' and substr(date,0,11)=? ", new String[]{currentDay.getDateString()});
        float minutes = 0;
        while (exercise.moveToNext()) {
            String row = exercise.getString(0);
            try {
                JSONObject jsonObject = new JSONObject(row);
                minutes += AppHelper.parseFloatOrDefault(AppHelper.optJsonString(jsonObject, "minute"), 0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        exercise.close();
        exerciseText.setText(Math.round(minutes) + " دقیقه");

        // Water and coffee keep a single row per day, so only the first matching row is read, and
        // 0 is shown when there is none.
        Cursor water = AppHelper.rawQuery("select value from user_datas where substr(date,0,11)=? and type='waterUsage'", new String[]{currentDay.getDateString()});
        if (water.moveToNext()) {
            int wt = water.getInt(0);
            waterText.setText("" + wt);
        } else {
            waterText.setText("0");
        }
        water.close();
        Cursor coffe = AppHelper.rawQuery("select value from user_datas where substr(date,0,11)=? and type='coffeUsage'", new String[]{currentDay.getDateString()});
        if (coffe.moveToNext()) {
            int wt = coffe.getInt(0);
            coffeeText.setText("" + wt);
        } else {
            coffeeText.setText("0");
        }
        coffe.close();
        // Running minutes are the exerciseUsage rows whose value equals the running item's id from
        // getExerciseValue, so they are a subset of the exercise minutes summed above.
        Cursor runIt = AppHelper.rawQuery("select meta from user_datas where substr(date,0,11)=? and type='exerciseUsage' and value=?", new String[]{currentDay.getDateString(), getExerciseValue("id") + ""});
        float runTime = 0;
        while (runIt.moveToNext()) {
            String row = runIt.getString(0);
            try {
                JSONObject jsonObject = new JSONObject(row);
                runTime += AppHelper.parseFloatOrDefault(AppHelper.optJsonString(jsonObject, "minute"), 0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        runIt.close();
        runText.setText(Math.round(runTime) + " دقیقه");

        // Sleep is stored as a count of minutes: 450 is split into 7 hours and 30 minutes and
        // shown as 7:30. The minutes are not zero-padded, so 425 shows 7:5.
        Cursor slp = AppHelper.rawQuery("select id,value from user_datas where substr(date,0,11)=? and type='sleep'", new String[]{currentDay.getDateString()});
        if (slp.moveToNext()) {
            int sp = slp.getInt(1);
            int hour = sp / 60;
            int min = sp % 60;
            sleepText.setText(hour + ":" + min + "ساعت");
        } else {
            sleepText.setText("0 دقیقه");
        }
        slp.close();

        // onStop inserts a new steps row each time, so the day may hold many rows; max(value)
        // picks the highest saved count.
        Cursor steps = AppHelper.rawQuery("select max(value) from user_datas where substr(date,0,11)=? and type=?", new String[]{currentDay.getDateString(), "steps"});
        long step = 0;
        while (steps.moveToNext()) {
            step = steps.getLong(0);
        }
        steps.close();
        // Live counting in step() continues from today's stored total; another day's total leaves
        // the live count alone.
        if (currentDay.getDateString().equals(new CalendarDay().getDateString()))
            stepCount = Math.max(stepCount, (int) step);
        stepText.setText("" + step);


        // Shows the same net intake and target as the arc, on three lines.
        progressDetailText.setText(calorieSum + "\n" + "از\n" + calorie + "کالری");

    }

    /**
     * Adds a user-defined food as a posts row with active=2, so it appears under the personal tab.
     * Energy and protein go into meta under the keys showMealDialog reads as values per 100 units.
     */
    private void showNewFoodDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.new_food);
        ViewGroup vg = (ViewGroup) dialog.getWindow().getDecorView();
        AppHelper.applyFonts(vg);
        final EditText name = dialog.findViewById(R.id.name);
        final EditText energy = dialog.findViewById(R.id.energy);
        final EditText protein = dialog.findViewById(R.id.protein);
        TextView add = dialog.findViewById(R.id.add);
        Spinner category = dialog.findViewById(R.id.category);
        final ArrayList<BlogItem> categories = loadCategories("food");
        category.setAdapter(new SimpleTextAdapter(this, R.layout.new_food, categories));
        // The meta object is created once per dialog and reused on each click; put replaces the
        // two keys, so a second click stores the current field values.
        final JSONObject meta = new JSONObject();
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    meta.put("StdEnergt", energy.getText().toString());
                    meta.put("StdProtein", protein.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppHelper.execSql("insert into posts(title,catid,type,active,meta) values(?,?,'food',2,?) ", new String[]{
                        name.getText().toString(),
                        categories.get(category.getSelectedItemPosition()).id,
                        meta.toString()});
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void onDayChanged(CalendarDay cloned) {
    }

    /**
     * Shows a tabbed, expandable list of posts for type "food" or "exerciseUsage". The tabs reload
     * the same section list with the type, or with the type prefixed by "favorite" or "personal",
     * which are the keys loadEntries accepts. Checked items open one sizing dialog each.
     */
    private void showItemList(final String type) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.foods2);
        ViewGroup vg = (ViewGroup) dialog.getWindow().getDecorView();
        AppHelper.applyFonts(vg);
        final TextView personalTab = dialog.findViewById(R.id.personalfood);
        MaterialMenuView sidemenuIcon = dialog.findViewById(R.id.sidemenuIcon);
        final TextView favoriteTab = dialog.findViewById(R.id.favorite);
        final TextView foodTab = dialog.findViewById(R.id.food);
        final TextView newButton = dialog.findViewById(R.id.newmeal);
        final View selectFood = dialog.findViewById(R.id.selectfood);
        final View selectPersonal = dialog.findViewById(R.id.selectpersonal);
        final View selectFavorite = dialog.findViewById(R.id.selectfavorite);
        sidemenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The new button is shown only on the personal tab, and the dialog it opens saves with
        // active=2, the personal tab's filter. The new item is not shown until the tab is loaded
        // again.
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("food")) {
                    showNewFoodDialog();
                } else {
                    showNewExerciseDialog();
                }
            }
        });
        final SectionAdapter adapter = new SectionAdapter(type);
        final ExpandableListView list = dialog.findViewById(R.id.list);
        // Hides all tab markers and greys all tab labels, then marks the tapped tab and reloads
        // adapter.sections in place before attaching the adapter again to the list.
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPersonal.setVisibility(View.GONE);
                selectFood.setVisibility(View.GONE);
                selectFavorite.setVisibility(View.GONE);
                foodTab.setTextColor(getResources().getColor(R.color.mytext_gray_light));
                personalTab.setTextColor(getResources().getColor(R.color.mytext_gray_light));
                favoriteTab.setTextColor(getResources().getColor(R.color.mytext_gray_light));
                ((TextView) v).setTextColor(Color.BLACK);
                newButton.setVisibility(View.GONE);
                switch (v.getId()) {
                    case R.id.food:
                        selectFood.setVisibility(View.VISIBLE);
                        loadEntries(adapter.sections, type);
                        break;
                    case R.id.favorite:
                        selectFavorite.setVisibility(View.VISIBLE);
                        loadEntries(adapter.sections, "favorite" + type);
                        break;
                    case R.id.personalfood:
                        newButton.setVisibility(View.VISIBLE);
                        selectPersonal.setVisibility(View.VISIBLE);
                        loadEntries(adapter.sections, "personal" + type);
                        break;
                }
                list.setAdapter(adapter);
            }
        };
        foodTab.setOnClickListener(tabListener);
        personalTab.setOnClickListener(tabListener);
        favoriteTab.setOnClickListener(tabListener);
        // Each checked item in any section gets its text and meta passed through AppHelper.asText
        // and its meta parsed into metaJson, which showMealDialog needs for its math; then one
        // dialog opens per checked item, so checking three items stacks three dialogs. Invalid
        // meta JSON leaves metaJson as it was.
        dialog.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Section section : adapter.sections) {
                    for (BlogItem blogItem : section.items) {
                        if (blogItem.checked) {
                            blogItem.text = AppHelper.asText(blogItem.text);
                            try {
                                blogItem.metaJson = new JSONObject(AppHelper.asText(blogItem.meta));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (type.equals("food")) {
                                showMealDialog(blogItem);
                            } else {
                                showExerciseDialog(blogItem);
                            }
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        TextView title = dialog.findViewById(R.id.title);
        // The adapter's context and section list are set here, before the dialog is shown, because
        // the tab listener and the add button both use adapter.sections.
        adapter.context = this;
        adapter.sections = new ArrayList<Section>();
        loadEntries(adapter.sections, type);
        list.setAdapter(adapter);
        if (type.equals("food")) {
            title.setText("انتخاب غذا");
            personalTab.setText("غذا های شخصی");
            foodTab.setText("غذا ها");
        } else {
            title.setText("انتخاب فعالیت");
            personalTab.setText("ورزش های شخصی");
            foodTab.setText("فعالیت ها");
        }
        dialog.show();
    }

    /**
     * Opens a dialog to enter a weight for the given day, with a seek bar that works in tenths:
     * 72.5 is progress 725. Confirming inserts the day's weight row or updates the one found,
     * saves today's date under the "Date" preference that checkWeightDate reads, and calls
     * listener.onDayUpdated.
     */
    public static void setWeight(Context context, final CalendarDay day, final DayChangeListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.weight_setter2);
        final EditText input = dialog.findViewById(R.id.input);
        final SeekBar seekBar = dialog.findViewById(R.id.seekbar);
        Cursor db = AppHelper.rawQuery("select id,value from user_datas where substr(date,0,11)=? and type='weight'"
                , new String[]{day.getDateString()});
        // id stays -1 when the day has no weight row yet, and the OK handler uses that to choose
        // insert over update.
        int id = -1;
        if (db.moveToNext()) {
            float value = db.getFloat(1);
            seekBar.setProgress((int) (value * 10));
            input.setText("" + value);
            id = db.getInt(0);
        }
        db.close();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user rewrite the text. Progress set from the text watcher
                // arrives with fromUser false, which keeps the two listeners from feeding each
                // other.
                if (fromUser)
                    input.setText((progress / 10f) + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Values above 200 are reset to "200", i.e. progress 2000. Setting the text runs
                // this watcher once more, and the second pass finds 2000, which is not above the
                // limit, so it stops there. Non-numeric text counts as 0.
                int number = (int) (AppHelper.parseFloatOrDefault(input.getText().toString(), 0) * 10f);
                if (number > 2000) {
                    input.setText("200");
                    number = 2000;
                }
                seekBar.setProgress(number);
            }
        });
        final int finalId = id;
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalId == -1) {
                    AppHelper.execSql("insert into user_datas(user_id,type,value,date,meta)values(1,'weight',?,?,?)"
                            , new String[]{input.getText().toString(), day.getDateString(), "{}"});
                } else {
                    AppHelper.execSql("update user_datas set value=? where id=?", new String[]{input.getText().toString(),
                            "" + finalId});
                }
                dialog.dismiss();
                // The stored date uses today's date from the system clock, not the day being
                // edited, so the ten-day wait counts from when the weight was last saved.
                AppHelper.prefsEditor.putString("Date", new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
                AppHelper.prefsEditor.commit();
                listener.onDayUpdated(day);
            }
        });
        // The window is sized to wrap its content in width and fill the screen in height; the
        // attributes are applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.alpha);
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Returns the id and title of each category of the given type, in query order, as BlogItems
     * for the new-item spinners. It returns an empty list when none exist.
     */
    public ArrayList<BlogItem> loadCategories(String type) {
        ArrayList<BlogItem> cats = new ArrayList<>();
        Cursor db = AppHelper.rawQuery("select id,title from categories where type=?", new String[]{type});
        while (db.moveToNext()) {
            BlogItem cat = new BlogItem();
            cat.id = db.getString(0);
            cat.title = db.getString(1);
            cats.add(cat);
        }
        db.close();
        return cats;
    }

    @Override
    public void onDayUpdated(CalendarDay currentDay) {
        refreshDay(currentDay);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        dateText.setText(dayOfMonth + "\n" + AppHelper.persianMonthName(monthOfYear));
        currentDay.setDate(year, monthOfYear, dayOfMonth);
        refreshDay(currentDay);
        onDayChanged((CalendarDay) currentDay.clone());
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
        int value = hour * 60 + minute;
        if (sleepId == -1)
            AppHelper.execSql("insert into user_datas(user_id,type,value,date,meta)values(1,'sleep',?,?,?)"
                    , new String[]{"" + value, new PersianCalendar().getPersianShortDate(), "{}"});
        else AppHelper.execSql("update user_datas set value=? where id=?", new String[]{"" + value, "" + sleepId});
        refreshDay(currentDay);
    }

    /**
     * Replaces the contents of sections with posts grouped by category. The type selects the
     * filter: a plain type takes all posts of that category type, the "favorite" prefix only posts
     * with active=1, and the "personal" prefix only those with active=2.
     */
    public void loadEntries(ArrayList<Section> sections, String type) {
        sections.clear();
        Cursor db = null;
        // the tab prefix is cut off to get the category type
        switch (type) {
            case "food":
            case "exerciseUsage":
                db = AppHelper.rawQuery("select posts.id,categories.title,categories.id," +
                                "posts.title,posts.active,posts.meta,text" +
                                " from categories join posts on categories.id=posts.catid where categories.type=?" +
                                " order by catid"
                        , new String[]{type});
                break;
            case "favoritefood":
            case "favoriteexerciseUsage":
                db = AppHelper.rawQuery("select posts.id,categories.title,categories.id," +
                                "posts.title,posts.active,posts.meta,text from categories join posts on categories.id=posts.catid" +
                                " where categories.type=? and posts.active=1" +
                                " order by catid"
                        , new String[]{type.substring("favorite".length())});
                break;
            case "personalfood":
            case "personalexerciseUsage":
                db = AppHelper.rawQuery("select posts.id,categories.title,categories.id,posts.title," +
                                "posts.active,posts.meta,text from categories join posts on categories.id=posts.catid" +
                                " where categories.type=? and posts.active=2" +
                                " order by catid"
                        , new String[]{type.substring("personal".length())});
                break;
        }
        // Rows come ordered by catid, and a row joins the last section when its category title
        // matches that section's; otherwise a new section starts. Rows A1, A2, B1 give two
        // sections: A with two items and B with one.
        while (db.moveToNext()) {
            String catTitle = db.getString(1);
            if (sections.size() > 0 && sections.get(sections.size() - 1).title.equals(catTitle)) {
                BlogItem blogItem = new BlogItem();
                blogItem.id = db.getString(0);
                blogItem.title = db.getString(3);
                blogItem.active = db.getString(4);
                blogItem.text = db.getString(6);
                // A null active value is turned into "0" so items always carry a string.
                if (blogItem.active == null)
                    blogItem.active = "0";
                blogItem.meta = db.getString(5);
                sections.get(sections.size() - 1).items.add(blogItem);
            } else {
                Section section = new Section();
                section.title = catTitle;
                section.id = db.getString(2);
                section.items = new ArrayList<>();
                BlogItem blogItem = new BlogItem();
                blogItem.id = db.getString(0);
                blogItem.active = db.getString(4);
                blogItem.text = db.getString(6);
                blogItem.meta = db.getString(5);
                if (blogItem.active == null)
                    blogItem.active = "0";
                blogItem.title = db.getString(3);
                section.items.add(blogItem);
                sections.add(section);
            }
        }
        db.close();
    }

    /**
     * Opens the exercise picker only when the user is registered; otherwise a purchase prompt
     * opens.
     */
    public void addExcercise(View v) {
        if (AppHelper.isRegistered)
            showItemList("exerciseUsage");
        else AppHelper.showPurchasePrompt(this);
    }

    /**
     * Opens the food picker only when the user is registered; otherwise a purchase prompt opens.
     */
    public void addMeal(View v) {
        if (AppHelper.isRegistered)
            showItemList("food");
        else AppHelper.showPurchasePrompt(this);
    }

    public void addSleep(View v) {
        startActivity(new Intent(this, SleepInput.class));
    }

    /**
     * Finds the first exerciseUsage post whose title contains a fixed phrase and returns its id
     * for key "id" or its text as an int for key "calorie". When no post matches, "id" gives 0 and
     * "calorie" gives 10; any other key gives 0.
     */
    public int getExerciseValue(String key) {
        Cursor db = AppHelper.rawQuery("select id,text from posts where title like ? and type = ? ", new String[]{"%دویدن آرام%", "exerciseUsage"});
        int value = 10;
        int id = 0;
        if (db.moveToNext()) {
            value = db.getInt(1);
            id = db.getInt(0);
        }
        db.close();
        if (key.equals("id")) return id;
        else if (key.equals("calorie")) return value;
        return 0;
    }

    public void chart(View view) {
        Intent intent = new Intent(this, Chart.class);
        startActivity(intent);
    }

    /**
     * Edits the single coffee row for currentDay with a seek bar and a text field that stay in
     * step. Values are whole numbers from 0 to 20, and confirming inserts the row or updates the
     * one found, then redraws the screen.
     */
    public void coffe(View v) {
        if (AppHelper.isRegistered) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.coffe_setter2);
            final EditText input = dialog.findViewById(R.id.input);
            final SeekBar seekBar = dialog.findViewById(R.id.seekbar);
            Cursor db = AppHelper.rawQuery("select id,value from user_datas where substr(date,0,11)=? and type=?"
                    , new String[]{currentDay.getDateString(), "coffeUsage"});
            int id = -1;
            if (db.moveToNext()) {
                float value = db.getFloat(1);
                seekBar.setProgress((int) value);
                input.setText("" + value);
                id = db.getInt(0);
            }
            db.close();
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser)
                        input.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    int number = (int) AppHelper.parseFloatOrDefault(input.getText().toString(), 0);
                    // Typing more than 20 resets the text to "20"; the watcher runs once more,
                    // finds 20, and stops. Non-numeric text counts as 0.
                    if (number > 20) {
                        input.setText("20");
                        number = 20;
                    }
                    seekBar.setProgress(number);
                }
            });
            final int finalId = id;
            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalId == -1) {
                        AppHelper.execSql("insert into user_datas(user_id,type,value,date,meta)values(1,'coffeUsage',?,?,?)"
                                , new String[]{input.getText().toString(), currentDay.getDateString(), "{}"});
                    } else {
                        AppHelper.execSql("update user_datas set value=? where id=?", new String[]{input.getText().toString(),
                                "" + finalId});
                    }
                    dialog.dismiss();
                    refreshDay(currentDay);
                }
            });
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.alpha);
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        } else AppHelper.showPurchasePrompt(this);
    }

    /**
     * Highlights the tapped view after clearing the day1Button field. The local variable declared
     * next shadows that field, so from there on day1Button means the tapped view.
     */
    public void datepicker(View view) {

        day1Button.setTextColor(Color.WHITE);
        day1Button.setBackground(null);
        TextView day1Button = (TextView) view;
        day1Button.setTextColor(Color.BLACK);
        day1Button.setBackgroundResource(R.drawable.main_rounded_bg2);

        // currentDay's year, month and day are loaded into a PersianCalendar and passed to the
        // picker as its starting date; the picker reports back through onDateSet.
        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setPersianDate(currentDay.getYear(), currentDay.getMonth(), currentDay.getDay());

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                CalorieMeter.this,
                persianCalendar.getPersianYear(),
                persianCalendar.getPersianMonth(),
                persianCalendar.getPersianDay());
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calorie_main2);
        // The accelerometer is the step source. Its samples go through onSensorChanged to
        // StepCounter, which calls step() back on this activity once registered.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        stepCounter = new StepCounter();
        stepCounter.registerListener(this);
        foodText = findViewById(R.id.foodTitle);
        sleepText = findViewById(R.id.sleepTitle);
        runText = findViewById(R.id.runTitle);
        exerciseText = findViewById(R.id.exerciseTitle);
        coffeeText = findViewById(R.id.coffienTitle);
        dateText = findViewById(R.id.date);
        day1Button = findViewById(R.id.day1);
        day2Button = findViewById(R.id.day2);
        tempText = findViewById(R.id.tempTitle);
        // currentDay must be set before refreshDay below, and every label before it too, since
        // refreshDay writes to most of them.
        currentDay = new CalendarDay();
        progressDetailText = findViewById(R.id.progressDetail);
        progressArc = findViewById(R.id.circle_progress_bar);
        weightText = findViewById(R.id.weightTitle);
        waterText = findViewById(R.id.waterTitle);

        stepText = findViewById(R.id.stepTitle);
        day1Button.setOnClickListener(dayClickListener);
        day2Button.setOnClickListener(dayClickListener);
        refreshDay(currentDay);
        // The battery temperature is read once, when the activity is created.
        tempText.setText(batteryTemperature(this));
        onDayChanged((CalendarDay) currentDay.clone());
        ViewGroup vg = findViewById(R.id.root);
        AppHelper.applyFonts(vg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here pairs with the registration in onResume, so samples arrive
        // only while the screen is resumed.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the in-memory count right away, before any new step arrives.
        stepText.setText("" + stepCount);
        // Registered only while resumed and removed in onPause.
        sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_FASTEST);
        // Redraws only the sleep label, which may have changed while another screen was in front.
        Cursor slp = AppHelper.rawQuery("select id,value from user_datas where substr(date,0,11)=? and type='sleep'", new String[]{currentDay.getDateString()});
        if (slp.moveToNext()) {
            int sp = slp.getInt(1);
            int hour = sp / 60;
            int min = sp % 60;
            sleepText.setText(hour + ":" + min + "ساعت");
        } else {
            sleepText.setText("0 دقیقه");
        }
        slp.close();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events are passed on, as x, y and z with the event's timestamp.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            stepCounter.updateAccel(event.timestamp, event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    protected void onStop() {
        // Each stop adds a new steps row stamped with the current date-time, holding the running
        // total. refreshDay takes the day's maximum, so repeated rows do not add up.
        AppHelper.execSql("insert into user_datas(type,date,value)values(?,?,?)", new String[]{"steps", new CalendarDay().getDateTimeString(), "" + stepCount});
        Intent intent = new Intent(this, MyService.class);
        startService(intent);
        super.onStop();
    }

    /**
     * Edits today's running time through the running item from getExerciseValue. The bar starts at
     * the minutes already logged, capped at 180, and the saved row holds the change.
     */
    public void setRuning(View view) {
        if (AppHelper.isRegistered) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.run_setter2);
            final EditText input = dialog.findViewById(R.id.input);
            final SeekBar seekBar = dialog.findViewById(R.id.seekbar);
            // Each minute value is added as a float and truncated back into an int, so 10.5 and
            // 10.5 sum to 20 here.
            Cursor db = AppHelper.rawQuery("select meta from user_datas where substr(date,0,11)=? and type='exerciseUsage' and value=?", new String[]{currentDay.getDateString(), getExerciseValue("id") + ""});
            int minutes = 0;
            while (db.moveToNext()) {
                String row = db.getString(0);
                try {
                    JSONObject jsonObject = new JSONObject(row);
                    minutes += AppHelper.parseFloatOrDefault(AppHelper.optJsonString(jsonObject, "minute"), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.close();
            seekBar.setProgress(minutes);
            input.setText("" + minutes);
            final int loggedMinutes = minutes;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser)
                        input.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Typing more than 180 resets the text to "180"; the watcher runs once more,
                    // finds 180, and stops. Non-numeric text counts as 0.
                    int number = (int) AppHelper.parseFloatOrDefault(input.getText().toString(), 0);
                    if (number > 180) {
                        input.setText(180 + "");
                        number = 180;
                    }
                    seekBar.setProgress(number);
                }
            });
            TextView ok = dialog.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject metaData = new JSONObject();
                    try {
                        // The bar shows the day's total, so the row holds only the change from the
                        // minutes already logged: 30 logged and 40 set inserts 10, and refreshDay's
                        // sum shows 40. calorie is those minutes times the per-minute value.
                        metaData.put("minute", seekBar.getProgress() - loggedMinutes);
                        metaData.put("calorie", (seekBar.getProgress() - loggedMinutes) * getExerciseValue("calorie"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // value holds the running item's id, which is how refreshDay and the query
                    // above find these rows again.
                    AppHelper.execSql("insert into user_datas(user_id,type,value,date,meta)values(1,'exerciseUsage',?,?,?)",
                            new String[]{"" + getExerciseValue("id"), currentDay.getDateString(), metaData.toString()});
                    refreshDay(currentDay);
                    dialog.dismiss();
                }
            });
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.alpha);
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        } else AppHelper.showPurchasePrompt(this);
    }

    /**
     * Opens a 24-hour time picker for the sleep amount. It starts at the current clock time, or at
     * the stored value when today's sleep row exists, and sleepId is set before the picker is
     * shown so onTimeSet knows whether to insert or update.
     */
    public void setSleep(View view) {
        if (AppHelper.isRegistered) {
            try {
                PersianCalendar persianCalendar = new PersianCalendar();
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                        CalorieMeter.this,
                        persianCalendar.get(PersianCalendar.HOUR_OF_DAY),
                        persianCalendar.get(PersianCalendar.MINUTE),
                        true
                );

                timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.d("TimePickerDialog", "Dialog was cancelled");
                    }
                });


                timePickerDialog.setThemeDark(true);
                // The lookup is keyed to today's Persian short date, not currentDay, matching the
                // date that onTimeSet uses for new rows.
                Cursor slp = AppHelper.rawQuery("select id,value from user_datas where substr(date,0,11)=? and type='sleep'", new String[]{new PersianCalendar().getPersianShortDate()});
                if (slp.moveToNext()) {
                    int value = slp.getInt(1);
                    Log.e("ContentValues", "onCreate: " + value);
                    // The stored minutes are split back into hours and minutes for the picker: 450
                    // starts it at 7:30.
                    int hour = value / 60;
                    int min = value % 60;
                    sleepId = slp.getInt(0);
                    timePickerDialog.setStartTime(hour, min);
                } else {
                    sleepId = -1;
                }
                slp.close();
                timePickerDialog.show(getFragmentManager(), "TimePickerDialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else AppHelper.showPurchasePrompt(this);
    }

    /**
     * Lets a registered user edit the weight through checkWeightDate, with this activity as the
     * listener so a save redraws the screen.
     */
    public void setWeight(View view) {
        if (AppHelper.isRegistered) {
            checkWeightDate(this, currentDay, this);
        } else AppHelper.showPurchasePrompt(this);
    }

    @Override
    public void step(long timeNs) {
        stepCount++;
        stepText.setText("" + stepCount);
    }

    public void step(View view) {

    }

    /**
     * Shows a notice about the battery-based temperature reading, with a callback that does
     * nothing when the popup is closed.
     */
    public void tempAlert(View v) {

        AppHelper.showPopup(this, "توجه", "توجه داشته باشید که عدد اعلام شده مربوط به سنسور باتری می باشد و ممکن است از مقدار واقعی بیشتر باشد.", "بستن", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return null;
            }
        });

    }

    /**
     * Edits the single water row for currentDay with a seek bar and a text field that stay in
     * step. Values are whole numbers from 0 to 20, and confirming inserts the row or updates the
     * one found, then redraws the screen.
     */
    public void water(View v) {
        if (AppHelper.isRegistered) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.set_water2);
            final EditText input = dialog.findViewById(R.id.input);
            final SeekBar seekBar = dialog.findViewById(R.id.seekbar);
            Cursor db = AppHelper.rawQuery("select id,value from user_datas where substr(date,0,11)=? and type=?"
                    , new String[]{currentDay.getDateString(), "waterUsage"});
            int id = -1;
            if (db.moveToNext()) {
                float value = db.getFloat(1);
                seekBar.setProgress((int) value);
                input.setText("" + value);
                id = db.getInt(0);
            }
            db.close();
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser)
                        input.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Typing more than 20 resets the text to "20"; the watcher runs once more,
                    // finds 20, and stops. Non-numeric text counts as 0.
                    int number = (int) AppHelper.parseFloatOrDefault(input.getText().toString(), 0);
                    if (number > 20) {
                        input.setText("20");
                        number = 20;
                    }
                    seekBar.setProgress(number);
                }
            });
            final int finalId = id;
            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalId == -1) {
                        AppHelper.execSql("insert into user_datas(user_id,type,value,date,meta)values(1,'waterUsage',?,?,?)"
                                , new String[]{input.getText().toString(), currentDay.getDateString(), "{}"});
                    } else {
                        AppHelper.execSql("update user_datas set value=? where id=?", new String[]{input.getText().toString(),
                                "" + finalId});
                    }
                    dialog.dismiss();
                    refreshDay(currentDay);
                }
            });
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.alpha);
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        } else AppHelper.showPurchasePrompt(this);
    }

}
