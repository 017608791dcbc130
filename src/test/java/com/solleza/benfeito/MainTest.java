/*
 * Robolectric tests for the main menu, side drawer, daily tip, first-run profile wizard, BMI
 * screen and profile screen. Each test seeds a fixed profile into shared preferences, builds
 * MainActivity, and reaches a screen through a menu method or a clicked view. It then moves
 * pickers and wheels with simulated input and reads back shown text or stored preferences as one
 * space-joined string, so a single assertEquals checks several values at once. Selector screens
 * run as SingleWizard activities: wizard() opens one and ok() confirms it and hands its result
 * back to the caller, as the framework would after the wizard finishes.
 */
package com.solleza.benfeito;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drben.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.function.Consumer;

import static com.solleza.benfeito.AppHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {
    private static ActivityController<MainActivity> menu(boolean registered) {
        // Everything is committed before setup() runs the activity lifecycle, so MainActivity
        // starts with a complete profile; without a stored weight it finishes and opens the wizard
        // instead, as noWeightOpensWizardThenWeightInputThenMenu shows. Later assertions rely on
        // these numbers, e.g. 85 and 183 shown on BMI and Profile, and the picker offsets they
        // reveal (year 1313 shown as 13).
        prefsEditor.putInt("weight", 85).putInt("height", 183).putInt("age", 28).putString("sex", "زن")
                .putInt("year", 1313).putInt("month", 6).putInt("day", 15).putInt("activityLevel", 2).putInt("skelet", 1).commit();
        // Registration is marked before setup so the menu already treats the device as paid when
        // it is created.
        if (registered) markRegistered();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * An entry of 0 means the BMI screen, opened through openBMI; any other value is a view id to
     * click. The returned screen is cast to whatever type the caller assigns it to, so asking for
     * the wrong type fails with a ClassCastException at the call site.
     */
    private static <T extends Activity> T open(boolean registered, int entry) {
        MainActivity main = menu(registered).get();
        if (entry == 0) main.openBMI(null);
        else main.findViewById(entry).performClick();
        return next(main);
    }

    /**
     * Plain NumberPicker.setValue does not notify listeners, so the private setValueInternal is
     * called with notify set to true. That makes the screen's change listener react as it would to
     * a user scroll. The position is the picker's raw value: 65 on the year picker is later stored
     * as 1365.
     */
    private static void turn(Activity a, int id, int position) throws Exception {
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(a.findViewById(id), position, true);
    }

    /**
     * Seven events at times 0 to 6: a DOWN (action 0) at x=300, five MOVEs (action 2) each adding
     * dx/5, then an UP (action 1) at the final point 300+dx, because min(i,5) stays 5. For dx=-250
     * the pointer goes 300, 250, 200, 150, 100, 50 and is released at 50.
     */
    private static void drag(View v, float dx) {
        for (int i = 0; i <= 6; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? 0 : i == 6 ? 1 : 2, 300 + dx * Math.min(i, 5) / 5, 5, 0));
    }

    /**
     * A NumberPicker contributes its numeric value and any other view is read as a TextView.
     * Values are joined with single spaces and the trailing space is trimmed, e.g. "13 6 14" for
     * year, month and day.
     */
    private static String text(Activity a, int... ids) {
        String s = "";
        for (int id : ids) {
            View v = a.findViewById(id);
            s += (v instanceof NumberPicker ? ((NumberPicker) v).getValue() : ((TextView) v).getText()) + " ";
        }
        return s.trim();
    }

    /**
     * Reading through getAll() stringifies any preference type, so ints and strings mix in one
     * result. A missing key appears as "null".
     */
    private static String stored(String... keys) {
        String s = "";
        for (String k : keys) s += prefs.getAll().get(k) + " ";
        return s.trim();
    }

    /**
     * select is a screen method that takes a View, called with null as a click would call it. The
     * SingleWizard it started is then returned.
     */
    private static SingleWizard wizard(Activity caller, Consumer<View> select) {
        select.accept(null);
        return next(caller);
    }

    /**
     * nextPage confirms the wizard's choice. receiveResult then matches the wizard's launch intent
     * to find the caller's request and delivers the wizard's result code and data to the caller's
     * onActivityResult.
     */
    private static void ok(Activity caller, SingleWizard w) {
        w.nextPage(null);
        shadowOf(caller).receiveResult(w.getIntent(), shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The text has the form "title: message". It is null when no dialog has appeared since the
        // last ShadowAlertDialog.reset().
        return d == null ? null : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // This consumes one started intent per call. substring(21) removes the 21-character
        // "com.solleza.benfeito." package prefix, and extras that are absent print as null, e.g.
        // "CalorieMeter null null".
        return i == null ? null : i.getComponent().getClassName().substring(21) + " " + i.getStringExtra("type1") + " " + i.getStringExtra("type2");
    }

    @Test
    public void mainMenuGatesRegistrationAndPromptOpensLogin() throws Exception {
        refreshRegistration();
        // The price must finish loading before the Login screen opened from the dialog can show
        // it.
        waitFor(() -> !price.isEmpty());
        MainActivity main = menu(false).get();
        main.calorieMeter(null);
        assertEquals("CalorieMeter null null", started(main));
        main.excercise(null);
        assertEquals("Anatomy null null", started(main));
        // While unregistered, each gated entry must show the full-version dialog and start
        // nothing. The reset before each press ensures dialog() sees that press's own dialog
        // rather than an earlier one.
        for (Runnable press : new Runnable[]{() -> main.openBMI(null), () -> main.openBlogs(null), () -> main.moshavereh(null), () -> main.openShop(null)}) {
            ShadowAlertDialog.reset();
            press.run();
            assertTrue(dialog().startsWith("نسخه کامل: برای استفاده"));
            assertNull(started(main));
        }
        // The positive button of the last gated dialog leads to Login; idle(0) runs the pending
        // main-looper work so the started screen exists.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("۴۹,۰۰۰ تومان", text(next(main), R.id.price));
        // After registration the same entries open their screens. Blogs gets different type1/type2
        // extras depending on the entry, and the shop answers with a toast instead of a screen.
        markRegistered();
        main.openBMI(null);
        assertEquals("BMI null null", started(main));
        main.openBlogs(null);
        assertEquals("Blogs post video", started(main));
        main.moshavereh(null);
        assertEquals("Blogs thinner fatter", started(main));
        main.openShop(null);
        assertEquals("فعلا موردی برای فروش وجود ندارد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sideMenuOpensEachScreen() {
        MainActivity main = menu(false).get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.sidemenuIcon).performClick();
        // Clicking the icon only starts the drawer animation. Forty 20 ms steps, each followed by
        // computeScroll, advance its scroller until it reports fully open.
        for (int frame = 0; frame < 40; frame++) {
            idle(20);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.side_menu)));
        String screens = "";
        for (int entry : new int[]{R.id.menu_profile, R.id.menu_idealweight, R.id.menu_sleep, R.id.menu_remember, R.id.menu_faq, R.id.menu_visualhelp}) {
            main.findViewById(entry).performClick();
            screens += next(main).getClass().getSimpleName() + " ";
        }
        // The expected string keeps its trailing space because this loop appends one after every
        // name and never trims.
        assertEquals("Profile IdealWeight SleepInput Remember FAQ VisualHelp ", screens);
    }

    @Test
    public void dayTipShowsOncePerDay() {
        ActivityController<MainActivity> controller = menu(false);
        // The first resume shows a tip dialog. Its "title: message" must equal a tip row of the
        // posts table, built with the same ": " join in SQL.
        assertTrue(rawQuery("select 1 from posts where type='tip' and title||': '||text=?", new String[]{dialog()}).moveToNext());
        ShadowAlertDialog.reset();
        // A second resume on the same day must not show the tip again.
        controller.pause().resume();
        assertNull(dialog());
        // An old tipDate makes the next resume treat the tip as not yet shown today.
        prefsEditor.putString("tipDate", "2000/01/01").commit();
        controller.pause().resume();
        assertNotNull(dialog());
    }

    @Test
    public void noWeightOpensWizardThenWeightInputThenMenu() throws Exception {
        // No profile is seeded here, so the activity finishes during setup and the profile wizard
        // is the next screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        ProfileWizard wiz = next(main);
        // A horizontal swipe must leave the pager on its first page, so moving between pages
        // happens only through the buttons.
        drag(wiz.pager, -250);
        assertEquals(0, wiz.pager.getCurrentItem());
        wiz.findViewById(R.id.women).performClick();
        // One step forward and back must return to the sex page with the choice intact before the
        // ordered walk below begins.
        wiz.nextPage(null);
        wiz.back(null);
        int[] order = {R.layout.sex, R.layout.age, R.layout.height, R.layout.skelet, R.layout.activity};
        for (int page = 0; page < order.length; page++) {
            // pageLayouts maps the pager position to its layout, so this checks the page order;
            // idle(1000) then lets the page change settle before pickers are touched.
            assertEquals(order[page], wiz.pageLayouts[wiz.pager.getCurrentItem()]);
            idle(1000);
            if (page == 1) {
                // Picker values are offsets, not literal dates: year 65, month 6 and day 14 are
                // stored as 1365, 6 and 15.
                turn(wiz, R.id.year, 65);
                turn(wiz, R.id.month, 6);
                turn(wiz, R.id.day, 14);
            }
            if (page == 3) turn(wiz, R.id.skelet, 1);
            if (page == 4) {
                turn(wiz, R.id.activity, 3);
                // Three steps back and three forward on the last page check that values survive
                // moving across pages. The nextPage below then finishes the wizard.
                for (int step = 0; step < 6; step++) {
                    if (step < 3) wiz.backpage(null);
                    else wiz.nextPage(null);
                    idle(1000);
                }
            }
            wiz.nextPage(null);
        }
        // Height was never changed, so 150 is the value the height page leaves when untouched.
        assertEquals("زن 1365 6 15 150 1 3", stored("sex", "year", "month", "day", "height", "skelet", "activityLevel"));
        // Age is derived from the entered birth date. A tolerance of one year accepts either side
        // of the birthday.
        assertEquals(LocalDate.now().getYear() - 1987, prefs.getInt("age", 0), 1);
        WeightInput weight = next(wiz);
        View wheel = weight.findViewById(R.id.weight);
        // These tests treat a drag of π·n/210 of the wheel's width as n kilograms. This drag of 50
        // units lands on 90.0; the BMI test's drag of 5 units moves 85 to 90.
        drag(wheel, (float) (-Math.PI * 50 / 210 * wheel.getWidth()));
        assertEquals("90.0 کیلوگرم", text(weight, R.id.weighttv));
        // The integer picker overrides the wheel, and the label drops the decimal.
        turn(weight, R.id.weight2, 95);
        assertEquals("95 کیلوگرم", text(weight, R.id.weighttv));
        weight.nextPage(null);
        assertEquals(95, prefs.getInt("weight", 0));
        // With a weight saved the profile is complete, so the menu that opens stays open.
        assertFalse(next(weight).isFinishing());
    }

    @Test
    public void bmiSelectorsReturnTheirValuesWithoutSaving() throws Exception {
        BMI bmi = open(true, 0);
        SingleWizard w = wizard(bmi, bmi::enterheight);
        assertEquals("183 سانتیمتر", text(w, R.id.heighttv));
        // Height picker value 120 is shown on BMI as 170.
        turn(w, R.id.height, 120);
        ok(bmi, w);
        w = wizard(bmi, bmi::enterweight);
        assertEquals("85 کیلوگرم", text(w, R.id.weighttv));
        drag(w.findViewById(R.id.weight), (float) (-Math.PI * 5 / 210 * w.findViewById(R.id.weight).getWidth()));
        ok(bmi, w);
        w = wizard(bmi, bmi::selectAge);
        // Stored year 1313, month 6 and day 15 appear on the pickers as 13, 6 and 14: year minus
        // 1300 and day minus one.
        assertEquals("13 6 14", text(w, R.id.year, R.id.month, R.id.day));
        ok(bmi, w);
        w = wizard(bmi, bmi::selectActivity);
        // The new position depends on the current one, so a change is always made whatever value
        // the screen opened with.
        turn(w, R.id.activity, text(w, R.id.activity).equals("2") ? 4 : 0);
        ok(bmi, w);
        w = wizard(bmi, bmi::selectSkelet);
        turn(w, R.id.skelet, text(w, R.id.skelet).equals("1") ? 0 : 1);
        ok(bmi, w);
        assertEquals("170 90 خیلی زیاد ریز", text(bmi, R.id.height, R.id.weight, R.id.activity, R.id.skelet));
        assertEquals(LocalDate.now().getYear() - 1935, Integer.parseInt(text(bmi, R.id.age)), 1);
        // The BMI screen shows the new choices but writes none of them back: the stored values are
        // still the seeded ones.
        assertEquals("183 85 1313 15", stored("height", "weight", "year", "day"));
        int[][] sexes = {{R.id.women, R.drawable.women_act}, {R.id.men, R.drawable.men_act}};
        // On the first pass no sex is clicked, so women stays selected; on the second pass men is
        // clicked. After each confirmation the chosen sex's image must use its active drawable.
        for (int[] sex : sexes) {
            w = wizard(bmi, bmi::selectSex);
            if (sex[0] == R.id.men) w.findViewById(R.id.men).performClick();
            ok(bmi, w);
            assertEquals(sex[1], shadowOf(((ImageView) bmi.findViewById(sex[0])).getDrawable()).getCreatedFromResId());
        }
        assertEquals("زن", stored("sex"));
    }

    @Test
    public void bmiBandsIdealWeightAndEdges() {
        BMI bmi = open(true, 0);
        String[][] cases = {
                {"", "", "", "شما مقداری اضافه وزن دارید.", "77\nشما8 کیلواضافه", "۲۰ و ۲۵"},
                {"70", "183", "20", "توده حجمی شما در حد نرمال است.", "73\nشما3 کیلوکمبود", "۱۹ و ۲۴"},
                {"105", "183", "70", "شما دارای چاقی درجه یک هستید.", "90\nشما15 کیلواضافه", "۲۴ و ۲۹"},
                {"120", "183", "40", "شما دارای چاقی درجه دو هستید.", "80\nشما40 کیلواضافه", "۲۱ و ۲۶"},
                {"19", "100", "28", "19.0شاخص شما معتبر نیست ", "23\nشما4 کیلوکمبود", "۲۰ و ۲۵"},
                {"85", "0", "10", "شما دارای چاقی درجه سه هستید.", "0\nشما85 کیلواضافه", "معیاری وجود ندارد"}};
        for (String[] c : cases) {
            int i = 0;
            // Weight, height and age are written straight into the fields in that order, bypassing
            // the selectors.
            for (int id : new int[]{R.id.weight, R.id.height, R.id.age}) ((TextView) bmi.findViewById(id)).setText(c[i++]);
            bmi.calculate(null);
            String result = c[3] + "\nوزن ایده آل شما:" + c[4] + " وزن دارید";
            // The result view and the dialog must carry the same text. Joining them into one
            // string checks both at once, with the dialog's title in front.
            assertEquals(result + " نتیجه: " + result, text(bmi, R.id.result) + " " + dialog());
            // The healthy range named in the detail shifts with age: 19–24 at age 20, 20–25 at 28,
            // 21–26 at 40 and 24–29 at 70.
            assertTrue(text(bmi, R.id.detail).contains(c[5]));
        }
    }

    @Test
    public void profileEditsThroughSingleWizardAndSavesToServer() throws Exception {
        // The device id is the key under which the server's profiles map stores this device's
        // profile.
        Settings.Secure.putString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-9");
        Profile p = open(false, R.id.menu_profile);
        // The profile screen shows the seeded profile and an ideal weight of 77 for 183 cm.
        assertEquals("85 کیلوگرم 183 سانتیمتر زن 28 77", text(p, R.id.weight, R.id.height, R.id.sex, R.id.age, R.id.idealweight));
        SingleWizard w = wizard(p, p::selectAge);
        assertEquals("13 6 14", text(w, R.id.year, R.id.month, R.id.day));
        ok(p, w);
        ok(p, wizard(p, p::selectSex));
        w = wizard(p, p::enterheight);
        turn(w, R.id.height, 120);
        ok(p, w);
        // Unlike BMI, Profile saves each wizard result at once: height becomes 170 and the
        // unchanged sex stays women.
        assertEquals("1313 15 زن 170", stored("year", "day", "sex", "height"));
        // The ideal weight follows the new height, rising to 78, and the age is read from prefs
        // because it is recomputed.
        assertEquals("85 کیلوگرم 170 سانتیمتر زن " + prefs.getInt("age", 0) + " 78", text(p, R.id.weight, R.id.height, R.id.sex, R.id.age, R.id.idealweight));
        ((TextView) p.findViewById(R.id.name)).setText("Sara");
        p.save(null);
        // Saving sends the profile over the network and finishes the screen only when the reply
        // arrives, so the test waits for that.
        waitFor(p::isFinishing);
        assertEquals("true Sara Sara", p.isFinishing() + " " + prefs.getString("name", "") + " " + server.profiles.get("dev-9").get("name"));
    }

    @Test
    public void profileOfflineClosesAtOnceAndCameraImageIsScaled() throws Exception {
        Profile p = open(false, R.id.menu_profile);
        File photo = new File(storageDir + "tmptmp.jpg");
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
        // A cancelled result from request code 20 must leave the profile image unset.
        p.onActivityResult(20, Activity.RESULT_CANCELED, null);
        assertEquals("", prefs.getString("profileimage", ""));
        p.onActivityResult(20, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The chosen photo is copied to tmp.jpg and its path stored. The 800 px source is scaled
        // down to a 400 px width.
        assertEquals(new File(storageDir + "tmp.jpg").getAbsolutePath(), prefs.getString("profileimage", ""));
        assertEquals(400, BitmapFactory.decodeFile(storageDir + "tmp.jpg").getWidth());
        // With no active network, save closes the screen at once. The email is kept locally and
        // the server receives nothing, so profiles stays empty.
        shadowOf((ConnectivityManager) p.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((TextView) p.findViewById(R.id.email)).setText("a@b.c");
        p.save(null);
        assertEquals("true a@b.c {}", p.isFinishing() + " " + prefs.getString("email", "") + " " + server.profiles);
    }
}
