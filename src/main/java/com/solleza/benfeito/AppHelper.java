/*
 * Static holder of app-wide state and helpers. initApp must run before anything else here, because
 * it loads the preferences, the shared editor, the server address and the folder paths that the
 * rest reads. Database calls go through the DatabaseHelper singleton on the stored application
 * context. Server calls run on background threads that update isRegistered and price, or raise a
 * dialog. The dialog, toast and progress helpers move to the main thread and show on appContext,
 * which BaseActivity sets to the resumed screen. The remaining methods derive profile figures from
 * the stored preferences and handle files, bitmaps and posts rows.
 */
package com.solleza.benfeito;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.drben.R;
import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * The app's shared state (prefs, registration, server address, folders) and helpers for the
 * database, the server, dialogs and the profile's figures.
 */
public class AppHelper {
    /**
     * The last resumed BaseActivity, set in its onResume; the dialog, toast and progress helpers
     * show on it, and dialogs need it to be an activity.
     */
    public static Context appContext;
    public static SharedPreferences prefs;
    /**
     * One editor shared by every writer; each write here calls commit at once, so the change is
     * stored before the call returns.
     */
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Cached copy of the registered preference, kept in step by markRegistered and
     * refreshRegistration.
     */
    public static boolean isRegistered;
    /**
     * Taken from the auth reply's price field and passed to Login by showPurchasePrompt; it stays
     * empty until a refresh succeeds.
     */
    public static String price = "";
    /**
     * Raw body of the last auth reply that parsed as JSON.
     */
    public static String lastAuthResponse = "";
    public static String baseUrl;
    public static Point screenSize;
    /**
     * External files folder with a trailing slash, so file names can be appended directly.
     */
    public static String storageDir;
    public static String downloadDir;
    /**
     * Application context recorded by initApp; comparing against it turns repeat calls into
     * no-ops.
     */
    private static Context application;
    /**
     * Created once by applyFonts and reused for every view after that.
     */
    private static Typeface font;
    /**
     * The progress dialog currently up, or null; toggleProgressDialog keeps at most one.
     */
    private static ProgressDialog progressDialog;

    /**
     * Indexed directly by month, so valid indexes are 0 to 11.
     */
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    /**
     * Indexes 0 to 4 line up with ACTIVITY_FACTORS; the activityLevel preference picks from both.
     */
    private static final String[] ACTIVITY_LEVELS = {"خیلی کم", "کم", "متوسط", "زیاد", "خیلی زیاد"};
    private static final String[] SKELETONS = {"ریز", "درشت"};
    /**
     * Multipliers on the resting figure in calculateCalories, one per activity level; level 1
     * gives 1.375.
     */
    private static final double[] ACTIVITY_FACTORS = {1.2, 1.375, 1.55, 1.725, 1.9};

    public static void initApp(Context context) {
        // Any screen can call this freely: after the first call in a process, the application
        // context matches and the method returns at once.
        if (application == context.getApplicationContext()) return;
        application = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(application);
        prefsEditor = prefs.edit();
        isRegistered = prefs.getBoolean("registered", false);
        baseUrl = application.getString(R.string.base_url);
        storageDir = application.getExternalFilesDir(null) + "/";
        downloadDir = storageDir + "downloads/";
        // Creates downloads/ and any missing parents up front so toggleVideoDownload can write
        // there; the result of mkdirs is not checked.
        new File(downloadDir).mkdirs();
    }

    public static Cursor rawQuery(String sql, String[] args) {
        // Needs initApp to have stored the application context; every call shares the one
        // DatabaseHelper, and the caller must close the returned cursor.
        return DatabaseHelper.getInstance(application).getWritableDatabase().rawQuery(sql, args);
    }

    public static void execSql(String sql, String[] args) {
        // Same database as rawQuery; args bind to the ? placeholders in order.
        DatabaseHelper.getInstance(application).getWritableDatabase().execSQL(sql, args);
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean checkNetworkAvailable(Context context, boolean showMessage) {
        boolean online = isOnline(context);
        if (!online && showMessage) showToast(context, "لطفا از اتصال خود به اینترنت مطمئن شوید.");
        return online;
    }

    public static String getDeviceId(Context context) {
        // The per-device ANDROID_ID, sent as uid by buildParams.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure gives an empty string, so checkForUpdate sees a mismatch instead
            // of an exception.
            return "";
        }
    }

    /** The base parameters (uid, version) plus the given key/value pairs. */
    public static HashMap<String, String> buildParams(String... pairs) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", getDeviceId(application));
        params.put("version", getAppVersion(application));
        // Pairs are read two at a time after uid and version are put, so a pair can override
        // either, and a trailing key with no value is dropped. Example: ("a","1","b") yields uid,
        // version and a=1 only.
        for (int i = 0; i + 1 < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        return params;
    }

    public static void refreshRegistration() {
        // Runs on its own thread because the HTTP call blocks; a network or JSON parse error is
        // printed and happens before any state changes, so the previous values stay.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = HttpRequest.post(baseUrl + "auth").form(buildParams()).body();
                    JSONObject answer = new JSONObject(body);
                    // optBoolean gives false when the field is missing, so a reply without it
                    // marks the device unregistered.
                    isRegistered = answer.optBoolean("registered");
                    prefsEditor.putBoolean("registered", isRegistered).commit();
                    price = answer.optString("price");
                    lastAuthResponse = body;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void checkForUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String version = HttpRequest.get(baseUrl + "version").body().trim();
                    // Any difference from the installed versionName, older or newer, shows the
                    // dialog; showDialog moves to the main thread by itself.
                    if (!version.equals(getAppVersion(application)))
                        showDialog("نسخه جدید", "نسخه " + version + " برنامه منتشر شده است.", "باشه");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void markRegistered() {
        // Updates the cache and the stored flag together, so a later initApp in a new process
        // reads true.
        isRegistered = true;
        prefsEditor.putBoolean("registered", true).commit();
    }

    public static void setFirstRun(boolean firstRun) {
        prefsEditor.putBoolean("firstRun", firstRun).commit();
    }

    private static void onUiThread(Runnable runnable) {
        // On the main thread the work runs inline and takes effect at once; from any other thread
        // it is posted to the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void showDialog(String title, String message, String button) {
        // Uses appContext, the resumed screen, because callers such as checkForUpdate have no
        // activity of their own.
        showPopup(appContext, title, message, button, null);
    }

    public static void showActionDialog(String title, String message, String button, Callable<?> action) {
        showPopup(appContext, title, message, button, action);
    }

    /** A dialog whose button runs the action, if one is given. */
    public static void showPopup(final Context context, final String title, final String message, final String button, final Callable<?> action) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                        .setPositiveButton(button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The positive button dismisses the dialog; the action, if
                                    // given, runs on the main thread, and its exceptions are
                                    // printed, not thrown.
                                    if (action != null) action.call();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
            }
        });
    }

    public static void showMessage(final String text) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(appContext, text);
            }
        });
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toggleProgressDialog(final boolean show) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing twice keeps the first dialog, and hiding with none up does nothing, so
                // calls need not pair exactly.
                if (show && progressDialog == null) {
                    progressDialog = ProgressDialog.show(appContext, null, "لطفا منتظر بمانید");
                } else if (!show && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    public static void showPurchasePrompt(final Activity activity) {
        showPopup(activity, "نسخه کامل", "برای استفاده از این بخش باید برنامه را خریداری کنید.", "خرید", new Callable<Void>() {
            @Override
            public Void call() {
                // Login receives the price last read by refreshRegistration, which may still be
                // empty.
                Intent intent = new Intent(activity, Login.class);
                intent.putExtra("price", price);
                activity.startActivity(intent);
                return null;
            }
        });
    }

    public static void applyFonts(ViewGroup group) {
        // The typeface is created from assets once, with the first group's context, then cached in
        // font.
        if (font == null) font = Typeface.createFromAsset(group.getContext().getAssets(), "fonts/DejaVuSans.ttf");
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Groups are tested before TextView, so nested layouts are walked to any depth;
            // TextView subclasses such as Button and EditText get the font too.
            if (child instanceof ViewGroup) applyFonts((ViewGroup) child);
            else if (child instanceof TextView) ((TextView) child).setTypeface(font);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing happens.
        if (focus != null)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static int dpToPx(int dp, Context context) {
        // Example: 16 dp at density 2.0 gives 32 px; rounding avoids truncation at fractional
        // densities.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The menu icon opens and closes the side menu; its entries open the screens nothing else starts. */
    public static void setupSlidingMenu(final Activity activity) {
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        final View menu = activity.findViewById(R.id.side_menu);
        activity.findViewById(R.id.sidemenuIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(menu)) drawer.closeDrawer(menu);
                else drawer.openDrawer(menu);
            }
        });
        // entries and screens are parallel arrays: the i-th menu id opens the i-th screen, so both
        // must keep the same length and order.
        int[] entries = {R.id.menu_profile, R.id.menu_idealweight, R.id.menu_sleep, R.id.menu_remember, R.id.menu_faq, R.id.menu_visualhelp};
        final Class<?>[] screens = {Profile.class, IdealWeight.class, SleepInput.class, Remember.class, FAQ.class, VisualHelp.class};
        for (int i = 0; i < entries.length; i++) {
            // Copied into a final local so each listener keeps its own screen class.
            final Class<?> screen = screens[i];
            activity.findViewById(entries[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing first means the drawer is shut when the user comes back to this
                    // screen.
                    drawer.closeDrawer(menu);
                    activity.startActivity(new Intent(activity, screen));
                }
            });
        }
    }

    /** Shows the tip for today's day of the year, once a day. */
    public static void showDayTip() {
        // The key is today's Gregorian date as yyyy/MM/dd; a match means a tip was already shown
        // today.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        if (today.equals(prefs.getString("tipDate", ""))) return;
        Cursor tips = rawQuery("select title,text from posts where type=?", new String[]{"tip"});
        // The day of the year modulo the tip count picks the row, so tips cycle through the year;
        // Math.max keeps the modulo defined with no tips, and then moveToPosition fails, nothing
        // is stored and the check repeats on the next call. Example: day 40 with 7 tips shows row
        // 5.
        if (tips.moveToPosition(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % Math.max(1, tips.getCount()))) {
            // Stored before the dialog shows, so a second call on the same day returns early.
            prefsEditor.putString("tipDate", today).commit();
            showDialog(tips.getString(0), tips.getString(1), "بستن");
        }
        tips.close();
    }

    public static String asText(String text) {
        return text == null ? "" : text;
    }

    public static String optJsonString(JSONObject json, String key) {
        // A missing key and a JSON null both give an empty string.
        return json == null || json.isNull(key) ? "" : json.optString(key);
    }

    public static float parseFloatOrDefault(String text, float defaultValue) {
        try {
            // Surrounding spaces are trimmed first; null input throws inside the try and also
            // gives the default.
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean isNumeric(String text) {
        try {
            // Null throws and gives false; Java's parser also accepts forms such as NaN, Infinity,
            // 1e3 and a trailing d or f.
            Double.parseDouble(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String persianMonthName(int month) {
        return MONTHS[month];
    }

    public static String activityLevelName(int level) {
        return ACTIVITY_LEVELS[level];
    }

    public static String skeletonName(int skeleton) {
        return SKELETONS[skeleton];
    }

    public static String currentActivityLevelName() {
        // Defaults to level 1 when the profile has no activityLevel.
        return activityLevelName(prefs.getInt("activityLevel", 1));
    }

    public static String currentSkeletonName() {
        // Read from the skelet key, defaulting to the first entry.
        return skeletonName(prefs.getInt("skelet", 0));
    }

    /** Whole days since a Gregorian "yyyy/MM/dd" date. */
    public static int daysSince(String date) {
        try {
            // The time since midnight of that date is divided by one day and truncated: a date
            // 10.5 days back gives 10, a future date gives a negative count, and unparseable text
            // gives 0.
            return (int) ((System.currentTimeMillis() - new SimpleDateFormat("yyyy/MM/dd").parse(date).getTime()) / 86400000L);
        } catch (Exception e) {
            return 0;
        }
    }

    /** One turn of the wheel spans min..max. */
    public static int angleToValue(int max, int min, double angle) {
        // The share of a full turn scales the range, then the result is clamped. Example: max 24,
        // min 0 and angle π give 12; an angle past 2π still gives 24.
        return (int) Math.max(min, Math.min(max, Math.round(min + (max - min) * angle / (2 * Math.PI))));
    }

    public static double interpolateAngle(int max, int min, int value) {
        // The inverse of angleToValue, without rounding or clamping: value 12 on 0..24 gives π.
        return 2 * Math.PI * (value - min) / (max - min);
    }

    /** The same rule as BMI.idealWeight: an age-band coefficient times height in metres squared. */
    public static int idealWeight() {
        int age = prefs.getInt("age", 28);
        // Under 19 uses 21 and 65 or over uses 27; otherwise it is 22 plus one per full decade
        // above 15, so the default age 28 gives 23. With the default 183 cm, 23 × 1.83² ≈ 77.0,
        // cast down to 77.
        int coef = age < 19 ? 21 : age >= 65 ? 27 : 22 + (age - 15) / 10;
        return (int) (coef * Math.pow(prefs.getInt("height", 183) / 100f, 2));
    }

    /** The daily need by Mifflin-St Jeor times the activity factor. */
    public static int calculateCalories() {
        // With the defaults 80 kg, 183 cm, age 28 and any sex value other than the female literal:
        // 800 + 1143.75 − 140 + 5 = 1808.75.
        double base = 10 * prefs.getInt("weight", 80) + 6.25 * prefs.getInt("height", 183) - 5 * prefs.getInt("age", 28)
                + ("زن".equals(prefs.getString("sex", "مرد")) ? -161 : 5);
        // 1808.75 × 1.375 rounds to 2487; activityLevel must be 0 to 4 to index ACTIVITY_FACTORS.
        return (int) Math.round(base * ACTIVITY_FACTORS[prefs.getInt("activityLevel", 1)]);
    }

    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only reads the image size into options and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        // The smaller size ratio is used, so both sides stay at least the requested size, and at
        // least 1 means no upscaling. Example: 4000×3000 into 1000×1000 gives min(4, 3) = 3.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // When the provider gives no cursor, or no row comes back, the URI's own path is returned.
        if (cursor == null) return uri.getPath();
        String path = cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        cursor.close();
        return path;
    }

    /** Flips posts.active between "0" and "1" and returns the new value. */
    public static String togglePostActive(String id) {
        Cursor cursor = rawQuery("select active from posts where id=?", new String[]{id});
        // Anything but a stored "1", including a missing row, becomes "1"; a stored "1" becomes
        // "0".
        String active = cursor.moveToNext() && "1".equals(cursor.getString(0)) ? "0" : "1";
        cursor.close();
        // An unknown id updates no row, yet the new value is still returned.
        execSql("update posts set active=? where id=?", new String[]{active, id});
        return active;
    }

    /** Deletes the post's local video copy, or downloads it when there is none. */
    public static void toggleVideoDownload(String postId) {
        Cursor cursor = rawQuery("select video from posts where id=?", new String[]{postId});
        String url = cursor.moveToNext() ? asText(cursor.getString(0)) : "";
        cursor.close();
        // The local name is the URL's hashCode plus .mp4, so the same URL always maps to the same
        // file; a missing row gives the empty URL.
        File dest = new File(downloadDir + url.hashCode() + ".mp4");
        if (dest.exists()) {
            dest.delete();
            showMessage("removed");
        } else {
            FileDownloadTask task = new FileDownloadTask(appContext);
            // Progress reaches the resumed screen only if that activity implements
            // DownloadListener.
            if (appContext instanceof DownloadListener) task.listener = (DownloadListener) appContext;
            // The task receives the source URL, then the destination path.
            task.execute(url, dest.getAbsolutePath());
        }
    }
}
