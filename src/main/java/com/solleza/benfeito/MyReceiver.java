/*
 * Builds and posts a reminder notification whenever this broadcast arrives, keyed by the intent's
 * "mode" extra. The hash of the mode string is both the PendingIntent request code and the
 * notification id. A new reminder for the same mode therefore replaces the earlier one and its tap
 * target, while different modes stay separate. Tapping the notification opens MainActivity.
 */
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
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and clears the activities above
        // it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A null intent is replaced by a default whose mode extra and action hold the same label,
        // so the hashCode calls below have a string to work on.
        if (intent == null)
        {
            intent = new Intent();
            intent.putExtra("mode", "وعده غذایی");
            intent.setAction("وعده غذایی");
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), intent.getStringExtra("mode").hashCode(), mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);

        builder.setAutoCancel(false);
        builder.setTicker("زمان صرف " + intent.getStringExtra("mode"));
        builder.setContentTitle("زمان صرف " + intent.getAction());
        builder.setContentText("یادآوری دکتر بن");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setSubText("نوش جان" + intent.getStringExtra("time"));
        // In Android's pattern format this waits 100 ms, vibrates for 300 ms, then pauses for 600
        // ms.
        builder.setVibrate(new long[]{100, 300, 600});

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Notification notification = builder.build();

        notificationManager.notify(intent.getStringExtra("mode").hashCode(), notification);
    }
}
