/*
 * Application start-up: registers ACRA and Crashlytics crash reporting, prepares the database
 * through DatabaseHelper, initialises AppHelper and starts MyService.
 */
package com.solleza.benfeito;

import android.app.Application;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formKey = "",// will not be used
        formUri = "http://www.crashlog.example/public/logcat")

public class BenFeito extends Application {
    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // A database failure is only printed, so start-up still reaches AppHelper.initApp and the
        // service.
        try {
            DatabaseHelper myDbHelper = DatabaseHelper.getInstance(this);
            myDbHelper.prepareDatabase();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        AppHelper.initApp(this);
        this.startService(new Intent(this, MyService.class));
    }
}
