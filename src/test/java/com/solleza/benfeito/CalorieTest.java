/*
 * Robolectric tests of the calorie screen, its chart, and the ideal-weight and sleep screens,
 * driven through real clicks and dialogs, with rows written straight into user_datas. Each test
 * reaches CalorieMeter through MainActivity via open(), which also stores weight 80 and a battery
 * temperature of 312. Results are read back as '|'-joined view texts or query results and compared
 * with one expected string per step.
 */
package com.solleza.benfeito;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.hardware.*;
import android.os.BatteryManager;
import android.view.*;
import android.widget.*;

import com.drben.R;
import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.*;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CalorieTest extends AppTest {
    /**
     * t reads these ids in this order, so the expected strings in dayView list the figures in the
     * same order.
     */
    static final int[] FIG = {R.id.progressDetail, R.id.weightTitle, R.id.foodTitle, R.id.exerciseTitle, R.id.waterTitle,
            R.id.coffienTitle, R.id.runTitle, R.id.sleepTitle, R.id.stepTitle, R.id.tempTitle};
    /**
     * N counts the rows of one type. K is the fixed text after the day's total; its 2487 is
     * AppHelper.calculateCalories at weight 80, height 183, age 28 and activity level 1.
     */
    static final String N = "select count(*) from user_datas where type=?", K = "\nاز\n2487کالری|";

    @Test
    public void dayView() {
        // Today gets one row of each kind, two step rows and a weight; yesterday gets only food
        // and water, so its other figures show their empty forms.
        put(0, "weight", "72.5", "{}");
        put(0, "food", "3", "{\"amount\":\"200\",\"StdEnergt\":260}");
        put(0, "exerciseUsage", q("select id from posts where title='دویدن آرام'"), "{\"calorie\":80,\"minute\":10}");
        put(0, "waterUsage", "6", "{}");
        put(0, "coffeUsage", "3", "{}");
        put(0, "sleep", "450", "{}");
        put(0, "steps", "1200", "{}");
        put(0, "steps", "1500", "{}");
        put(-1, "food", "1", "{\"amount\":\"100\",\"StdEnergt\":52}");
        put(-1, "waterUsage", "2", "{}");
        CalorieMeter cm = open().get();
        // The total 180 matches the food entry's 260 less the exercise's 80; sleep 450 minutes
        // shows as 7:30, and of the two step rows 1500 is shown.
        assertEquals("180" + K + "72.5|200 گرم|10 دقیقه|6|3|10 دقیقه|7:30ساعت|1500|31.2*C", t(cm, FIG));
        String y = "52" + K + "N/A|100 گرم|0 دقیقه|2|0|0 دقیقه|0 دقیقه|0|31.2*C";
        // day2 switches to yesterday, whose date must also appear in the date view; day1 returns
        // to today.
        click(cm, R.id.day2);
        assertEquals(y + day(-1), t(cm, FIG) + t(cm, R.id.date));
        click(cm, R.id.day1);
        assertEquals("72.5", t(cm, R.id.weightTitle));
        click(cm, R.id.date);
        // Picking yesterday in the date picker must give the same figures as the day2 button.
        pick(cm, "Datepickerdialog", ymd(-1));
        assertEquals(y, t(cm, FIG));
    }

    @Test
    public void addMeal() {
        // Registration is set first; unregistered users get the purchase prompt instead.
        AppHelper.markRegistered();
        CalorieMeter cm = open().get();
        // Meals are added to yesterday, so the final query filters by that date prefix.
        click(cm, R.id.day2);
        cm.addMeal(null);
        Dialog list = dlg();
        assertEquals("میوه ها 2:سیب,موز|غذاهای اصلی 2:برنج پخته,سینه مرغ", items(list));
        // Marking the first fruit as a favourite and opening the favourites tab must leave only
        // it.
        click(row(list, 0, 0), R.id.index);
        click(list, R.id.favorite);
        assertEquals("میوه ها 1:سیب", items(list));
        assertEquals("میوه ها 1:کیک", newPersonal(list, "کیک"));
        click(list, R.id.food);
        // Checks the first fruit and the second main dish; add opens one amount dialog per checked
        // item, with the last one on top.
        click(row(list, 0, 0), R.id.checkbox);
        click(row(list, 1, 1), R.id.checkbox);
        click(list, R.id.add);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog apple = shown.get(shown.size() - 2), chicken = dlg();
        type(chicken, R.id.amount, "150");
        // 150 g of chicken shows 247.50 calories and 46.50 g of protein, that is 165 and 31 per
        // 100 g.
        assertEquals("سینه مرغ|انرژی:247.50 کالری|پروتئین:46.50 گرم", t(chicken, R.id.title, R.id.calorie, R.id.protein));
        click(chicken, R.id.ok);
        // For a non-numeric amount a toast appears and no row is written, so only the chicken is
        // counted.
        type(apple, R.id.amount, "abc");
        click(apple, R.id.ok);
        idle(0);
        assertEquals("لطفا یک مقدار عددی وارد کنید|1", ShadowToast.getTextOfLatestToast() + "|" + q(N, "food"));
        type(apple, R.id.amount, "200");
        click(apple, R.id.ok);
        // Two rows are dated yesterday; the total covers both meals, and the weight 350 g is 150
        // plus 200.
        assertEquals("2|351" + K + "350 گرم", q(N + " and date like ?", "food", day(-1) + "%") + "|" + t(cm, R.id.progressDetail, R.id.foodTitle));
    }

    @Test
    public void addExercise() {
        AppHelper.markRegistered();
        CalorieMeter cm = open().get();
        cm.addExcercise(null);
        Dialog list = dlg();
        // The exercise list uses the meal list's ids; 30 minutes of the first aerobic item must
        // give −240 on the arc, as the day's total and in both minute figures.
        assertEquals("ورزش های هوازی 3:دویدن آرام,پیاده روی,دوچرخه سواری|ورزش های قدرتی 1:وزنه زدن", items(list));
        assertEquals("ورزش های هوازی 1:طناب", newPersonal(list, "طناب"));
        click(list, R.id.food);
        click(row(list, 0, 0), R.id.checkbox);
        click(list, R.id.add);
        type(dlg(), R.id.minute, "30");
        assertEquals(-240, ((ArcProgress) v(dlg(), R.id.circle_progress_bar)).getProgress());
        click(dlg(), R.id.ok);
        assertEquals("-240" + K + "30 دقیقه|30 دقیقه", t(cm, R.id.progressDetail, R.id.exerciseTitle, R.id.runTitle));
    }

    @Test
    public void dataDialogsCapsAndWeightRule() {
        AppHelper.markRegistered();
        CalorieMeter cm = open().get();
        cm.water(null);
        // setAndOk returns the input and seek bar values after typing; 25 is clamped to 20 in
        // both.
        assertEquals("20|20", setAndOk("25"));
        cm.water(null);
        // Reopening water prefills 20.0; saving 5 replaces it, leaving one water row.
        assertEquals("20.0|5|5|5|1", t(dlg(), R.id.input) + "|" + setAndOk("5") + "|" + t(cm, R.id.waterTitle) + "|" + q(N, "waterUsage"));
        cm.coffe(null);
        assertEquals("20|20", setAndOk("30"));
        cm.setRuning(null);
        assertEquals("180|180", setAndOk("200"));
        cm.setWeight(null);
        // Weight is capped at 200, and its seek bar counts in tenths.
        assertEquals("200|2000", setAndOk("250"));
        assertEquals("20|180 دقیقه|200.0", t(cm, R.id.coffienTitle, R.id.runTitle, R.id.weightTitle));
        cm.setRuning(null);
        assertEquals("180|40|40|40 دقیقه", t(dlg(), R.id.input) + "|" + setAndOk("40") + "|" + t(cm, R.id.runTitle));
        String wait = " روز دیگر میتوانید وزن خود را تغییر دهید ";
        // With the last change made today the message shows 10 days left; moving it 4 days back
        // shows 6.
        assertEquals("شما 10" + wait + "شما 6" + wait, weightAgo(cm, 0) + weightAgo(cm, 4));
        weightAgo(cm, 10);
        // After 10 days the weight dialog opens again, prefilled with the last weight.
        assertEquals("200.0", t(dlg(), R.id.input));
        cm.setSleep(null);
        pick(cm, "TimePickerDialog", 7, 30);
        assertEquals("7:30ساعت", t(cm, R.id.sleepTitle));
        cm.setSleep(null);
        pick(cm, "TimePickerDialog", 8, 15);
        // A second sleep entry on the same day updates the row instead of adding one.
        assertEquals("8:15ساعت|1", t(cm, R.id.sleepTitle) + "|" + q(N, "sleep"));
    }

    @Test
    public void unregisteredShowsPurchasePrompt() {
        CalorieMeter cm = open().get();
        // Every data-entry handler must show the message of AppHelper.showPurchasePrompt; each
        // dialog is dismissed so the next check reads a new one.
        Runnable[] handlers = {() -> cm.addMeal(null), () -> cm.addExcercise(null), () -> cm.water(null), () -> cm.coffe(null),
                () -> cm.setRuning(null), () -> cm.setWeight(null), () -> cm.setSleep(null)};
        for (Runnable h : handlers) {
            h.run();
            assertEquals("برای استفاده از این بخش باید برنامه را خریداری کنید.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            dlg().dismiss();
        }
    }

    @Test
    public void stepsCountStoreAndMyServiceResumes() {
        // A shadow accelerometer lets walk send samples to the listener CalorieMeter registers.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(acc);
        put(0, "steps", "40", "{}");
        ActivityController<CalorieMeter> c = open();
        walk(acc);
        // walk's ten peaks add ten steps to the stored 40.
        assertEquals("50", t(c.get(), R.id.stepTitle));
        click(c.get(), R.id.day2);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Pausing and stopping the screen must start MyService and leave 50 stored.
        c.pause().stop();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("50|" + MyService.class.getName(), q("select max(value) from user_datas") + "|" + service.getComponent().getClassName());
        // No activity is resumed while the service runs, so appContext is pointed at the
        // application.
        AppHelper.appContext = RuntimeEnvironment.getApplication();
        var s = Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        walk(acc);
        s.destroy();
        // The service's ten further steps must be saved by the time it is destroyed.
        assertEquals("60", q("select max(value) from user_datas"));
    }

    @Test
    public void chartBarsRangesDatesAndModeWrap() {
        // Rows at 0, −1, −3 and −20 days make the week and month ranges differ; today has two
        // rows, of which 3000 is charted.
        put(0, "steps", "1000", "{}");
        put(0, "steps", "3000", "{}");
        put(-1, "steps", "2000", "{}");
        put(-3, "steps", "4000", "{}");
        put(-20, "steps", "6000", "{}");
        CalorieMeter cm = open().get();
        cm.chart(null);
        Chart ch = next(cm);
        // Stepping back once and forward twice collects three mode titles and ends on the mode
        // whose bars follow.
        ch.premode(null);
        String labels = t(ch, R.id.text);
        ch.nextmode(null);
        labels += t(ch, R.id.text);
        ch.nextmode(null);
        assertEquals("انرژی بدنمیزان خوابپیاده روی", labels + t(ch, R.id.text));
        // The week has one bar per day with data, oldest first, and the detail is their mean: 9000
        // / 3 = 3000.
        assertEquals("[4000, 2000, 3000]|3000", bars(ch));
        ch.day(null);
        assertEquals("[3000]|3000", bars(ch));
        ch.month(null);
        // The month also takes in the −20 day: 15000 / 4 = 3750.
        assertEquals("[6000, 4000, 2000, 3000]|3750", bars(ch));
        ch.yesterday(null);
        // yesterday moves the range back one day and drops today's bar: 12000 / 3 = 4000; tomorrow
        // restores it.
        assertEquals("[6000, 4000, 2000]|4000", bars(ch));
        ch.tomorrow(null);
        assertEquals("[6000, 4000, 2000, 3000]|3750", bars(ch));
        ch.week(null);
        ch.choosedate(null);
        pick(ch, "Datepickerdialog", ymd(-3));
        // With the date set three days back, only that day's 4000 falls in the range.
        assertEquals("[4000]|4000", bars(ch));
    }

    @Test
    public void idealWeightChartFallbackAndNewWeight() {
        IdealWeight iw = fromMenu(R.id.menu_idealweight);
        ArcProgress arc = (ArcProgress) v(iw, R.id.circle_progress_bar);
        // Weight 80 against the default ideal 77 from AppHelper.idealWeight must read as 3 kg
        // over, with the arc at 80.
        assertEquals("شما 3 کیلوگرم اضافه وزن دارید.|80|77 KG", t(iw, R.id.result) + "|" + arc.getProgress() + "|" + arc.getBottomText());
        put(-5, "weight", "85", "{}");
        iw.newweight(null);
        type(dlg(), R.id.input, "70");
        click(dlg(), R.id.ok);
        List<Line> l = ((LineChartView) v(iw, R.id.chart)).getLineChartData().getLines();
        // A new weight of 70 after an older 85 reads as 7 kg lost; the first chart line is the
        // ideal 77, and the second runs from 85 to 70.
        assertEquals("شما 7 کیلوگرم کاهش وزن دارید.|70|77.0|85.0,70.0", t(iw, R.id.result) + "|" + arc.getProgress() + "|"
                + l.get(0).getValues().get(0).getY() + "|" + l.get(1).getValues().get(0).getY() + "," + l.get(1).getValues().get(1).getY());
    }

    @Test
    public void sleepInputInsertsThenUpdates() {
        ActivityController<CalorieMeter> cm = open();
        click(cm.get(), "ثبت میزان خواب");
        SleepInput s = next(cm.get());
        // The right edge at mid-height is a quarter turn on the hour dial, and the bottom centre
        // is a half turn on the minute dial, read back as 3:30.
        touch(s.hourSeekBar, 1, 0.5f);
        touch(s.minuteSeekBar, 0.5f, 1);
        assertEquals("3:30", t(s, R.id.duration));
        s.save(null);
        // Pausing and resuming CalorieMeter makes it show the saved sleep.
        cm.pause().resume();
        assertEquals("3:30ساعت", t(cm.get(), R.id.sleepTitle));
        s = fromMenu(R.id.menu_sleep);
        assertEquals("3:30|3|30", t(s, R.id.duration) + "|" + s.hourSeekBar.getProgress() + "|" + s.minuteSeekBar.getProgress());
        // The left edge is three quarters of a turn; the saved 570 minutes is 9:30 in the one
        // sleep row, and save finishes the screen.
        touch(s.hourSeekBar, 0, 0.5f);
        s.save(null);
        assertEquals("570|1|true", q("select value from user_datas") + "|" + q(N, "sleep") + "|" + s.isFinishing());
    }

    private ActivityController<CalorieMeter> open() {
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 shows as 31.2*C.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        MainActivity main = main();
        main.calorieMeter(null);
        // The intent MainActivity started is reused, so CalorieMeter gets whatever extras
        // calorieMeter adds.
        return Robolectric.buildActivity(CalorieMeter.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static MainActivity main() {
        // The weight is stored before the activity is built.
        AppHelper.prefsEditor.putInt("weight", 80).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T extends Activity> T fromMenu(int id) {
        MainActivity main = main();
        click(main, id);
        return next(main);
    }

    private static String weightAgo(CalorieMeter cm, int days) {
        // Moves the last weight change the given number of days back; 0 leaves the stored date as
        // it is.
        if (days > 0) AppHelper.prefsEditor.putString("Date", new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - days * 86400000L))).commit();
        cm.setWeight(null);
        idle(0);
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static String setAndOk(String value) {
        Dialog d = dlg();
        type(d, R.id.input, value);
        // Read after typing but before ok, to show how the dialog clamped the input.
        String shown = t(d, R.id.input) + "|" + ((SeekBar) v(d, R.id.seekbar)).getProgress();
        click(d, R.id.ok);
        return shown;
    }

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    private static void walk(Sensor acc) {
        // 250 samples 20 ms apart span 5 s; z swings ±4 around 9.8 with a period of 25 samples, or
        // 0.5 s, giving ten peaks above StepCounter's threshold.
        for (int i = 0; i < 250; i++)
            sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setTimestamp(i * 20000000L)
                    .setValues(new float[]{0, 0, 9.8f + 4f * (float) Math.sin(Math.PI * 4 * i / 50.0)}).build());
    }

    private static String bars(Chart ch) {
        // data is MyBarView's private list, read by reflection.
        return ReflectionHelpers.getField(ch.barView, "data") + "|" + t(ch, R.id.detail);
    }

    private static void touch(View dial, float fx, float fy) {
        // Sends a single ACTION_DOWN at fractions fx and fy of the view's width and height.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fx * dial.getWidth(), fy * dial.getHeight(), 0));
    }

    private static SectionAdapter adapter(Dialog list) {
        return (SectionAdapter) ((ExpandableListView) v(list, R.id.list)).getExpandableListAdapter();
    }

    private static View row(Dialog list, int g, int c) {
        return adapter(list).getChildView(g, c, false, null, null);
    }

    private static String newPersonal(Dialog list, String name) {
        click(list, R.id.personalfood);
        click(list, R.id.newmeal);
        type(dlg(), R.id.name, name);
        click(dlg(), R.id.add);
        click(list, R.id.personalfood);
        return items(list);
    }

    private static String items(Dialog list) {
        SectionAdapter a = adapter(list);
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // t joins the group's title and count with '|', which is swapped for a space, so each
            // group reads as title count:child,child.
            s.append(g > 0 ? "|" : "").append(t(a.getGroupView(g, true, null, null), R.id.text, R.id.count).replace('|', ' ')).append(":");
            for (int c = 0; c < a.getChildrenCount(g); c++) s.append(c > 0 ? "," : "").append(t(row(list, g, c), R.id.text));
        }
        return s.toString();
    }

    private static void pick(Activity a, String tag, int... values) {
        idle(0);
        // The picker dialog is found by its fragment tag; the loop descends its custom view to the
        // row of NumberPickers, and the values fill them from the first.
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
        ViewGroup row = (ViewGroup) d.findViewById(android.R.id.custom);
        while (!(row.getChildAt(0) instanceof NumberPicker)) row = (ViewGroup) row.getChildAt(0);
        for (int i = 0; i < values.length; i++) ((NumberPicker) row.getChildAt(i)).setValue(values[i]);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static CalendarDay cal(int offset) {
        CalendarDay d = new CalendarDay();
        d.add(Calendar.DAY_OF_YEAR, offset);
        return d;
    }

    private static String day(int offset) {
        return cal(offset).getDateString();
    }

    private static int[] ymd(int offset) {
        CalendarDay d = cal(offset);
        return new int[]{d.getYear(), d.getMonth(), d.getDay()};
    }

    private static void put(int offset, String type, String value, String meta) {
        // Dates are stored as CalendarDay short date strings, which the like query in addMeal
        // matches by prefix.
        AppHelper.execSql("insert into user_datas(user_id,type,value,date,meta) values(1,?,?,?,?)", new String[]{type, value, day(offset), meta});
    }

    private static String q(String sql, String... args) {
        Cursor c = AppHelper.rawQuery(sql, args);
        // First column of the first row, or null when there is none.
        return c.moveToNext() ? c.getString(0) : null;
    }

    private static Dialog dlg() {
        return ShadowDialog.getLatestDialog();
    }

    private static View v(Object o, int id) {
        return o instanceof Activity ? ((Activity) o).findViewById(id) : o instanceof Dialog ? ((Dialog) o).findViewById(id) : ((View) o).findViewById(id);
    }

    private static void click(Object o, int id) {
        v(o, id).performClick();
    }

    private static void type(Dialog d, int id, String text) {
        ((TextView) v(d, id)).setText(text);
    }

    private static String t(Object o, int... ids) {
        StringBuilder s = new StringBuilder();
        // Joins the texts with '|' in the order of the ids.
        for (int id : ids) s.append(s.length() > 0 ? "|" : "").append(((TextView) v(o, id)).getText());
        return s.toString();
    }
}
