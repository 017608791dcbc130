/*
 * Robolectric tests for start-up routing and the screens around purchase and activation. splash()
 * builds a fresh Splash and waits for its auth reply, then for its delay, before the next screen
 * is read. The first-run flag and the device id registered as paid on the server decide between
 * Help, Login and the main menu. Network-facing tests talk to the shared server object and inspect
 * the forms it received, and the update test temporarily rewrites the server's version file.
 * dialog() and text() read the latest alert message and a view's text.
 */
package com.solleza.benfeito;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import com.drben.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    @Test
    public void splashRoutesToHelpLoginOrMain() throws Exception {
        // With fresh state the splash shows its version and routes to Help, passing the feature
        // list as an extra.
        Splash first = splash();
        assertEquals("version 1.0", text(first, R.id.versionNumber));
        Help help = next(first);
        assertTrue(help.getIntent().getStringExtra("options").contains("کالری شمار"));
        assertTrue(first.isFinishing());
        // Once the help has been seen, an unpaid device goes to Login; after the device is marked
        // paid it goes to the main menu.
        AppHelper.setFirstRun(true);
        Login login = next(splash());
        assertEquals("۴۹,۰۰۰ تومان", text(login, R.id.price));
        registerDevice("dev-1");
        assertTrue(next(splash()) instanceof MainActivity);
    }

    @Test
    public void helpShowsServerSlidesAndLeadsOn() throws Exception {
        Help help = next(splash());
        idle(0);
        assertEquals("کالری شمار", text(help, R.id.title));
        // The slide's title and background colour come from the server's help data.
        assertEquals(0xFF2E7D32, ((ColorDrawable) help.findViewById(R.id.main).getBackground()).getColor());
        // After four next clicks the last slide is showing: the button gets its start label and
        // skip is hidden.
        for (int i = 0; i < 4; i++) help.findViewById(R.id.btn_next).performClick();
        assertEquals("شروع", text(help, R.id.btn_next));
        assertEquals(View.GONE, help.findViewById(R.id.btn_skip).getVisibility());
        // Finishing the slides records firstRun as true, and an unpaid device then reaches Login.
        help.findViewById(R.id.btn_next).performClick();
        assertTrue(AppHelper.prefs.getBoolean("firstRun", false));
        assertEquals("۴۹,۰۰۰ تومان", text(next(help), R.id.price));
        AppHelper.setFirstRun(false);
        registerDevice("dev-1");
        Help again = next(splash());
        // Skip also records firstRun; for a paid device it leads straight to the main menu.
        again.findViewById(R.id.btn_skip).performClick();
        assertTrue(AppHelper.prefs.getBoolean("firstRun", false));
        assertTrue(next(again) instanceof MainActivity);
    }

    @Test
    public void buyRefusesInOrderThenOpensBankPage() throws Exception {
        AppHelper.setFirstRun(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        Login login = next(splash());
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored after checking the offline message.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Checks run in a fixed order: network, full name, phone format, accepted rules. Each
        // click shows only the first failing check.
        click(login, "خرید");
        assertEquals("لطفا از اتصال خود به اینترنت مطمئن شوید.", dialog());
        shadowOf(cm).setActiveNetworkInfo(network);
        click(login, "خرید");
        assertEquals("لطفا نام خود را کامل وارد کنید", dialog());
        ((EditText) login.findViewById(R.id.name)).setText("Sara Ahmadi");
        ((EditText) login.findViewById(R.id.phone)).setText("0912345678");
        click(login, "خرید");
        assertEquals("لطفا تلفن خود را به صورت ***۰۹ وارد کنید", dialog());
        ((EditText) login.findViewById(R.id.phone)).setText("09123456789");
        click(login, "خرید");
        assertEquals("لطفا قوانین و مقررات را بعد از مطالعه قبول کنید.", dialog());
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) login.findViewById(R.id.email)).setText("sara@x.ir");
        click(login, "خرید");
        assertTrue(login.isFinishing());
        WebPage page = next(login);
        WebView web = page.findViewById(R.id.webview);
        // Form values are URL-encoded into the bank page URL; the space becomes + and @ becomes
        // %40.
        assertEquals("http://localhost:8765/bank?uid=dev-1&name=Sara+Ahmadi&email=sara%40x.ir&phone=09123456789",
                shadowOf(web).getLastLoadedUrl());
        assertEquals("درگاه بانک", text(page, R.id.title));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getJavascriptInterface("JSInterface") instanceof WebPage.ActivationBridge);
        // Opening the bank page does not register the device. Only the page's activation bridge
        // can do that later.
        assertFalse(AppHelper.isRegistered);
    }

    @Test
    public void loginForgetRulesAndRefusedSignIn() throws Exception {
        AppHelper.setFirstRun(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-2");
        Login login = next(splash());
        click(login, "فراموشی رمز عبور");
        assertEquals("لطفا از طریق پشتیبانی مشخصات خود را داده و رمز عبور خود را دریافت کنید.", dialog());
        click(login, "قوانین و مقررات");
        Rules rules = next(login);
        // The rules text is fetched, so the test waits until its last rule has arrived.
        waitFor(() -> text(rules, R.id.text).contains("۳. خرید نسخه کامل برای یک دستگاه معتبر است."));
        assertTrue(text(rules, R.id.text).startsWith("قوانین استفاده از برنامه"));
        click(login, "ورود با کد فعال سازی");
        SignIn signIn = next(login);
        ((EditText) signIn.findViewById(R.id.code)).setText("AB-1234");
        click(signIn, "ورود");
        // The sign-in form must carry the entered code, the device id and the app version.
        waitFor(() -> server.lastForm("signin") != null);
        Map<String, String> form = server.lastForm("signin");
        assertEquals("AB-1234", form.get("code"));
        assertEquals("dev-2", form.get("uid"));
        assertEquals("1.0", form.get("version"));
        // The short sleep lets the server's refusal arrive before idle(0) runs its callback. The
        // screen must then stay open with no success message.
        Thread.sleep(300);
        idle(0);
        assertNotEquals("با موفقیت فعال شد", dialog());
        assertFalse(signIn.isFinishing());
        // Pointing the base URL at a port where no connection succeeds makes the next request
        // fail. The progress indicator must hide and an error toast appear.
        AppHelper.baseUrl = "http://localhost:1/";
        click(login, "قوانین و مقررات");
        next(login);
        waitFor(() -> !progressShowing());
        assertFalse(progressShowing());
        assertEquals("اشکالی در اتصال به سرور وجود دارد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDialogOnlyWhenServerVersionDiffers() throws Exception {
        Path version = Paths.get("stubs/server/data/version.txt");
        byte[] saved = Files.readAllBytes(version);
        try {
            // The version file is rewritten only while this splash runs. The finally block
            // restores the saved bytes even if the wait fails.
            Files.write(version, "2.0\n".getBytes());
            splash();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            Files.write(version, saved);
        }
        assertEquals("نسخه 2.0 برنامه منتشر شده است.", dialog());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // After a reset the version matches again. Waiting for the version request, then its
        // reply, proves no new dialog followed: the latest one is still the earlier one.
        server.reset();
        splash();
        waitFor(() -> server.lastForm("version") != null);
        Thread.sleep(300);
        idle(0);
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appStartCopiesDatabaseAndStartsService() {
        Application app = RuntimeEnvironment.getApplication();
        // Application start must have copied a database with posts and started MyService.
        assertTrue(app instanceof BenFeito);
        Cursor posts = AppHelper.rawQuery("select count(*) from posts", null);
        posts.moveToFirst();
        assertTrue(posts.getInt(0) > 0);
        posts.close();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static Splash splash() throws Exception {
        // Clearing the last auth response makes the wait below track this splash's own request
        // rather than an earlier reply.
        AppHelper.lastAuthResponse = "";
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(() -> !AppHelper.lastAuthResponse.isEmpty());
        idle(4500);
        return splash;
    }

    private void registerDevice(String id) {
        // Both halves are needed: the device id identifies the device, and the server must list it
        // as paid.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        server.markPaid(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialog() {
        // This assumes a dialog was shown and fails with a NullPointerException when none was.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
