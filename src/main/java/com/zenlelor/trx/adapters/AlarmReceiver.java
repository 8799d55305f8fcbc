package com.zenlelor.trx.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlelor.trx.utils.Constants;

/**
 * Receives an event reminder's alarm and hands its message and event id to
 * AlarmNotificationService, which posts the notification.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, AlarmNotificationService.class);
        service.putExtra("EXTRA_MESSAGE", intent.getStringExtra("EXTRA_MESSAGE"));
        // An alarm without an id gets DEFAULT_NOTIFICATION_ID, so all such reminders share that
        // one id.
        service.putExtra("NOTIFICATION_ID", intent.getIntExtra("NOTIFICATION_ID", Constants.DEFAULT_NOTIFICATION_ID));
        context.startService(service);
    }
}
