package com.solleza.benfeito;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drben.R;
import com.github.kevinsawicki.http.HttpRequest;

public class Rules extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules);
        AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));
        TextView titleView = (TextView) findViewById(R.id.title);
        final TextView textView = (TextView) findViewById(R.id.text);
        titleView.setText("قوانین و مقررات");
        AppHelper.toggleProgressDialog(true);
        // The request runs off the main thread, and only setText is posted back to the UI thread.
        // An exception is caught here: the text stays unchanged and a message says the server
        // could not be reached. The progress dialog is hidden either way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String content = HttpRequest.get(AppHelper.baseUrl + "rules").body();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(content);
                        }
                    });
                } catch (Exception e) {
                    AppHelper.showMessage("اشکالی در اتصال به سرور وجود دارد.");
                }
                AppHelper.toggleProgressDialog(false);
            }
        }).

                start();

    }
}
