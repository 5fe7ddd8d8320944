/*
 * Robolectric tests for WarningService. setUp turns on App.warningEnabled and starts the service,
 * and battery() sends a sticky ACTION_BATTERY_CHANGED broadcast, then drains the main looper so
 * the service can react. Notification id 1 is expected to show the battery level and open
 * MainActivity; id 0 is the low-battery warning, whose first action turns off sound, sync,
 * Bluetooth and Wi-Fi and lowers the screen settings. The tests check that the warning appears
 * only while the level is low and the battery is discharging, only once per drop, and only while
 * its switch is on.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import storage.prefs.util.Prefs;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.MainActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.service.WarningService;

/**
 * The battery notification, the low-battery warning and its action.
 */
@RunWith(RobolectricTestRunner.class)
public class WarningServiceTest {
    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        // The static flag is set before the service starts, so the service sees warnings as
        // enabled.
        App.warningEnabled = true;
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(WarningService.class).create().startCommand(0, 1);
    }

    /**
     * Sends a level out of 100 with a charging status; draining the looper delivers it to the
     * service's receiver.
     */
    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lowBatteryWarnsAndItsActionAppliesFullSaving() throws Exception {
        // Timeout, Bluetooth, sync and Wi-Fi are all switched on first so the warning's action can
        // be seen to change each one.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // the main screen has not run in this process, so its static AudioManager is unset
        java.lang.reflect.Field kept = MainActivity.class.getDeclaredField("audioManager");
        kept.setAccessible(true);
        // A null target writes the static field.
        kept.set(null, null);
        Notification level = notifications.getNotification(1);
        assertEquals("Battery: 10%", shadowOf(level).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(level.contentIntent).getSavedIntent().getComponent().getClassName());
        Notification warning = notifications.getNotification(0);
        assertEquals("Low battery: 10%", shadowOf(warning).getContentText().toString());

        // Sends the action's PendingIntent; the idle that follows runs what it triggers.
        warning.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(wifi.isWifiEnabled());
        // The action sets a 15000 ms timeout, manual brightness mode and brightness 0, and cancels
        // the warning.
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertNull(notifications.getNotification(0));
    }

    @Test
    public void saveNowWithoutWriteSettingsGrantLeavesTheScreenSettings() throws Exception {
        // MODE_ERRORED for the write-settings op denies the grant; the action must then leave the
        // 60000 ms timeout alone while still turning off sync and cancelling the warning.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
        notifications.getNotification(0).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertNull(notifications.getNotification(0));
    }

    @Test
    public void warningOnlyWhenLowDischargingOnceAndSwitchedOn() {
        // A low level while charging, or a discharging level of 50, must not warn.
        battery(10, BatteryManager.BATTERY_STATUS_CHARGING);
        assertNull(notifications.getNotification(0));
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(notifications.getNotification(0));

        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // After one warning is dismissed, a further drop to 9 must not warn again.
        manager.cancel(0);
        battery(9, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(notifications.getNotification(0));

        Prefs.getInstance(app).putBoolean("low_energy_warning", false);
        // The level rises to 50 before falling to 10, so when no warning appears, the switched-off
        // flag is what blocks it.
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(notifications.getNotification(0));
    }

    @Test
    public void noBatteryNotificationWhenSwitchedOff() {
        // With the battery notification switched off, no id 1 is posted.
        Prefs.getInstance(app).putBoolean("show_notification", false);
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(notifications.getNotification(1));
    }
}
