/*
 * Posts a notification carrying a text message for each intent it receives; IntentService runs
 * onHandleIntent on a worker thread, one intent at a time. Tapping the notification opens
 * ScrollingActivity.
 */
package com.zenlelor.trx.adapters;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zenlelor.trx.R;
import com.zenlelor.trx.ScrollingActivity;
import com.zenlelor.trx.utils.Constants;

public class AlarmNotificationService extends IntentService {

    private NotificationManager alarmNotificationManager;
    /**
     * Static and public; each handled intent overwrites it, so it holds the last id used.
     */
    public static int NOTIFICATION_ID;
    private String mMessage;
    public AlarmNotificationService() {
        super("AlarmNotificationService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        mMessage = intent.getStringExtra("EXTRA_MESSAGE");
        // Without a "NOTIFICATION_ID" extra, the shared default id is used, so such notifications
        // replace one another.
        NOTIFICATION_ID = intent.getIntExtra("NOTIFICATION_ID", Constants.DEFAULT_NOTIFICATION_ID);

        sendNotification(mMessage);
    }

    private void sendNotification(String msg) {
        alarmNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // to ScrollingActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, ScrollingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification dismisses itself when tapped, and setOnlyAlertOnce keeps updates to an
        // already shown one silent; the vibrate pattern alternates wait and vibrate in
        // milliseconds: wait 1 s, vibrate 1 s, wait 1 s.
        NotificationCompat.Builder alarmNotificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(new long[] {1000, 1000, 1000})
                .setContentText(msg);

        alarmNotificationBuilder.setContentIntent(contentIntent);
        alarmNotificationManager.notify(NOTIFICATION_ID, alarmNotificationBuilder.build());
    }
}
