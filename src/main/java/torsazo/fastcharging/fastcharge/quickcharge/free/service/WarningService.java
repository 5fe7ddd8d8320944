/*
 * Keeps a started service listening to battery broadcasts: it refreshes an ongoing level
 * notification and posts a one-shot low-battery warning. onCreate creates the notification channel
 * and registers the receiver, and every broadcast then flows through onBatteryChanged. That method
 * reads both switches from Prefs on each call, so a changed setting takes effect at the next
 * battery update. The once-only warning rule rests on App.warningEnabled, a static flag that
 * outlives each service instance within the process.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import storage.prefs.util.Prefs;

import torsazo.fastcharging.fastcharge.quickcharge.free.App;
import torsazo.fastcharging.fastcharge.quickcharge.free.R;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.MainActivity;

/**
 * Follows the battery. Notification 1 shows its level while "show_notification" is on; notification
 * 0 warns of a low battery that is not charging while "low_energy_warning" is on, once until the
 * battery charges or rises again, and its action applies full saving through
 * MainActivity.buttonListener.
 */
public class WarningService extends Service {
    private static final String CHANNEL_ID = "battery";
    // Percent at or below which the battery counts as low
    private static final int LOW_LEVEL = 15;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
     * the service exists.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryChanged(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from Android 8, where a notification needs one before it can show;
        // both notifications use this one id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Battery-changed is a sticky broadcast, so registering delivers the last known state at
        // once and the level notification appears without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, so battery watching resumes.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs the registration in onCreate, so the receiver does not outlive the service.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    private void onBatteryChanged(Intent battery) {
        // Scales the raw level to a percent with integer division: level 57 of scale 100 gives 57,
        // and level 3 of scale 4 gives 300 / 4 = 75.
        int level = 100 * battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A full battery on the charger counts as charging, so a full, plugged-in phone never
        // warns.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Prefs.getInstance(this).getBoolean("show_notification", true)) {
            PendingIntent openMain = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            // Id 1 is reused, so each update replaces the level text instead of stacking a new
            // notification; ongoing keeps the user from swiping it away.
            notificationManager.notify(1, notification(getString(R.string.notification_battery, level))
                    .setContentIntent(openMain)
                    .setOngoing(true)
                    .build());
        }
        // Above 15 percent or on the charger re-arms the warning. For example, 16% unplugged
        // re-arms it; the next update at 15% posts once and disarms; 14% then posts nothing until
        // the battery rises past 15 or charges. With the warning switch off the flag stays armed,
        // so turning the switch on while the battery is low warns at the next update.
        if (level > LOW_LEVEL || charging) {
            App.warningEnabled = true;
        } else if (App.warningEnabled && Prefs.getInstance(this).getBoolean("low_energy_warning", true)) {
            App.warningEnabled = false;
            // Explicit broadcast to the nested receiver, fired by the notification's action
            // button.
            PendingIntent save = PendingIntent.getBroadcast(this, 0, new Intent(this, MainActivity.buttonListener.class), PendingIntent.FLAG_IMMUTABLE);
            notificationManager.notify(0, notification(getString(R.string.notification_low_battery, level))
                    .addAction(0, getString(R.string.notification_save_now), save)
                    .build());
        }
    }

    /**
     * Shared base with the channel, small icon and the app name as title; callers add the tap
     * intent, the ongoing flag or the action.
     */
    private NotificationCompat.Builder notification(String text) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_optimize)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text);
    }
}
