/*
 * Runs as a background step counter. It reads the accelerometer, feeds each sample to a
 * StepCounter that calls step() back as this service's StepListener, and adds the steps to a
 * running total for today. Tracking resumes from today's highest stored total. Every save inserts
 * a new user_datas row rather than updating one, so the largest row is the latest total; for
 * example, a stored 500 plus 20 new steps saves 520. Saves happen when tracking restarts, when the
 * service is destroyed, and on a step while AppHelper's context is a CalorieMeter.
 */
package com.solleza.benfeito;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class MyService extends Service implements
        SensorEventListener, StepListener
{

    private SensorManager sensorManager;
    private Sensor sensor;
    private StepCounter stepDetector;
    private int stepCount;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding also starts tracking, but no IBinder is returned.
        startTracking();
        return null;
    }

    @Override
    public void onDestroy()
    {
        save();
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            stepDetector.updateAccel(event.timestamp, event.values[0], event.values[1],
                    event.values[2]);
    }

    /**
     * START_STICKY has the system recreate the service after killing it, which calls
     * onStartCommand and so restarts tracking.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        startTracking();
        return START_STICKY;
    }

    private void startTracking()
    {
        // A nonzero count is written out first, so steps taken since the last save survive the
        // reload below.
        if(stepCount!=0)
            save();
        stepCount = 0;
        // resume from the highest step count already stored for today
        Cursor c=AppHelper.rawQuery("select max(value) from user_datas where substr(date,0,11)=? and type=?",new String[]{new PersianCalendar().getPersianShortDate(),"steps"});
        // Starting at zero covers a day with no stored rows.
        long storedSteps=0;
        while(c.moveToNext()){
            storedSteps=c.getLong(0);
        }
        c.close();
        stepCount=(int)storedSteps;
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Each start builds a fresh StepCounter and registers this service with it before sensor
        // samples begin to arrive.
        stepDetector = new StepCounter();
        stepDetector.registerListener(this);
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void save()
    {
        // AppHelper is initialised with this service before its database helper is used, and the
        // sensor is detached before the row is written.
        AppHelper.initApp(this);
        sensorManager.unregisterListener(this);
        AppHelper.execSql("insert into user_datas(type,date,value)values(?,?,?)", new String[]{"steps", new PersianCalendar().getPersianShortDateTime(),stepCount+""});
        stepCount = 0;
    }

    @Override
    public void step(long timeNs)
    {
        // While AppHelper's current context is a CalorieMeter, a step triggers a save instead of
        // being counted; the save unregisters the sensor and writes the count.
        if(AppHelper.appContext instanceof CalorieMeter)
            save();
        else
            stepCount++;
    }

}
