/*
 * Activity that only runs the base class setup and sets no layout.
 */
package com.solleza.benfeito;

import android.os.Bundle;

public class Shop extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
