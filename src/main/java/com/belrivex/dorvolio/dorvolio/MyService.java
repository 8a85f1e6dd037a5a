/*
 * Each onStartCommand builds the notification again and calls startForeground with the fixed id
 * 1001, so repeated starts replace one notification rather than adding more. START_STICKY asks the
 * system to recreate the service after killing it. onBind returns null, so the service can only be
 * started, not bound.
 */
package com.belrivex.dorvolio.dorvolio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keeps an anchor's app in the foreground while it runs, so calls keep reaching it: it posts an
 * ongoing notification (tapping it opens the app) and removes it when the service stops.
 */
public class MyService extends Service {

    public static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "anchor_online";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground runs on every start command, which also refreshes the notification's
        // text.
        startForeground(NOTIFICATION_ID, buildNotification());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true removes the ongoing notification along with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating the same channel id again on later starts does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.b5b_anchor_service_channel), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        // With no launch intent the notification has a null content intent, so tapping it does
        // nothing.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent contentIntent = launch == null ? null : PendingIntent.getActivity(this, 0, launch,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // An icon id of 0 means the app has no icon, and a system chat icon is used instead.
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.b5b_anchor_service_text))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}
