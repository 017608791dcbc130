/*
 * Shows a URL passed in the launching intent in a WebView, with the page title from the intent and
 * an address bar that tracks the loaded URL. The page's JavaScript can call activate on the object
 * registered as JSInterface. That marks the app as registered, schedules the app's own restart and
 * ends its process. A progress dialog shows when each page starts and hides when it finishes.
 */
package com.solleza.benfeito;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.drben.R;

public class WebPage extends BaseActivity
{
    private WebView webView;
    private TextView addressBar;

    public class ActivationBridge {
        private Activity hostActivity;
        public ActivationBridge(Activity a) {
            hostActivity = a;
        }
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void activate() {
            AppHelper.markRegistered();
            Toast.makeText(WebPage.this, "لطفا چند لحظه صبر کنید...", Toast.LENGTH_SHORT).show();

            // Schedule a restart through the splash screen, then exit the process
            Intent appRecreateIntent = new Intent(WebPage.this, Splash.class);
            // AlarmManager runs outside this process, so the alarm set 2 seconds ahead still opens
            // Splash after System.exit ends the process; request code 123456 identifies this
            // PendingIntent.
            PendingIntent restartIntent = PendingIntent.getActivity(WebPage.this, 123456, appRecreateIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            manager.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent);
            // Ends the whole process, so in-memory state is rebuilt from scratch when Splash
            // starts.
            System.exit(0);
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        webView = (WebView) findViewById(R.id.webview);
        addressBar = (TextView)findViewById(R.id.addressbar);

        // url and title are read from the launching intent's extras.
        String pageUrl = getIntent().getStringExtra("url");
        String pageTitle = getIntent().getStringExtra("title");

        ((TextView)findViewById(R.id.title)).setText(pageTitle);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);

        // Setting a WebViewClient keeps link navigation inside this WebView, and its two callbacks
        // show and hide the progress dialog for each page load.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                addressBar.setText(url);
                AppHelper.toggleProgressDialog(false);
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppHelper.toggleProgressDialog(true);
            }
        });

        ActivationBridge bridge = new ActivationBridge(this);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Registered before loadUrl so the first page can already call JSInterface.
        webView.addJavascriptInterface(bridge, "JSInterface");

        webView.loadUrl(pageUrl);
    }
}
