package com.solleza.benfeito;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.drben.R;

public class MyReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager mn = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(context.getApplicationContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A null intent gets a default mode and action, so the extras read below come from an
        // intent.
        if (intent == null)
        {
            intent = new Intent();
            intent.putExtra("mode", "وعده غذایی");
            intent.setAction("وعده غذایی");
        }
        // The mode's hash is the request code and the notification id. Each mode therefore keeps
        // one notification, and later alarms for that mode update it.
        PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), intent.getStringExtra("mode").hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder b = new Notification.Builder(context);

        b.setAutoCancel(false);
        b.setTicker("زمان صرف " + intent.getStringExtra("mode"));
        b.setContentTitle("زمان صرف " + intent.getAction());
        b.setContentText("یادآوری دکتر بن");
        b.setSmallIcon(R.mipmap.ic_launcher);
        b.setContentIntent(pi);
        b.setSubText("نوش جان" + intent.getStringExtra("time"));
        b.setVibrate(new long[]{100, 300, 600});

        b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        b.build();
        Notification n = b.getNotification();

        mn.notify(intent.getStringExtra("mode").hashCode(), n);
    }
}
