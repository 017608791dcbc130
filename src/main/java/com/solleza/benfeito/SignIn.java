/*
 * Sends the activation code typed into the code field to the server's signin endpoint, along with
 * the fields that AppHelper.buildParams supplies. The request runs on a new background thread, and
 * its outcome is reported through AppHelper dialogs and messages.
 */
package com.solleza.benfeito;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drben.R;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class SignIn extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);
        AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));
    }

    public void signin(View view) {
        // The field is looked up here, but its text is read later inside the thread, when the
        // request is built.
        final EditText code = (EditText) findViewById(R.id.code);
        // Nothing happens when offline. Only an exact "ok" reply shows the dialog, any other reply
        // is dropped without feedback, and a failed request shows a server error message. The
        // dialog's action finishes this activity.
        if (AppHelper.isOnline(this))
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The code is added to a fresh map from AppHelper.buildParams and posted
                        // form-encoded.
                        HashMap<String, String> params = AppHelper.buildParams();
                        params.put("code", code.getText().toString());
                        String response = HttpRequest.post(AppHelper.baseUrl + "signin").form(params).body();
                        // equals is case-sensitive and does not trim, so a reply of ok followed by
                        // a newline falls into the silent case.
                        if (response.equals("ok")) {
                            AppHelper.showActionDialog("موفقیت", "با موفقیت فعال شد", "راه اندازی مجدد", new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // finish runs from the dialog's callback, so the screen stays
                                    // open until the dialog's action is pressed.
                                    finish();
                                    return null;
                                }
                            });
                        }
                    } catch (Exception e) {
                        AppHelper.showMessage("اشکالی در اتصال به سرور وجود دارد.");
                    }
                }
            }).

                    start();
    }
}
