/*
 * Common base for the app's screens: back(View) closes the screen, and onResume records it as
 * AppHelper.appContext.
 */
package com.solleza.benfeito;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {

    public void back(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.appContext = this;
    }
}
