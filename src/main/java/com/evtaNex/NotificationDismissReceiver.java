package com.evtaNex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Close and delete action of the appointment reminder notification: silences AlarmService and
 * removes the notification whose id NotificationHelper put in the extra "notification_id".
 */
public class NotificationDismissReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stopping AlarmService when it is not running has no effect.
        context.stopService(new Intent(context, AlarmService.class));
        // Without the extra the id defaults to 0.
        NotificationManagerCompat.from(context).cancel(intent.getIntExtra("notification_id", 0));
    }
}
