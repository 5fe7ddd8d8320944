/*
 * Shows the fixed General save-mode profile and applies it when the user taps Apply. setupViews
 * fills the labels with constant values. The Apply handler records the mode in Prefs, sets the
 * ringer where allowed, turns Wi-Fi on and Bluetooth and master sync off, and, given
 * write-settings permission, sets a 15-second screen timeout and a manual brightness of 204 before
 * closing. onCreate must bind the views before setupViews uses them.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import storage.prefs.util.Prefs;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.fabric.sdk.android.Fabric;

public class GeneralActivity extends AppCompatActivity {

    private TextView titleText;
    private ImageView backButton;
    private TextView brightnessText;
    private TextView sleepText;
    private TextView vibrationText;
    private TextView bluetoothText;
    private TextView wifiText;
    private TextView soundsText;
    private TextView syncText;
    private Button applyButton;
    AudioManager audioManager;
    Activity activity;
    AppEventsLogger analyticsLogger;

    private boolean initialized = false;

    private void setupViews() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        titleText.setText(R.string.lbl_general);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                analyticsLogger.logEvent("Generalmode_IconBack_Clicked");
                finish();
            }
        });

        // These labels are fixed text; nothing here reads the device state or Prefs.
        vibrationText.setText(R.string.lbl_on);
        wifiText.setText(R.string.lbl_on);
        soundsText.setText(R.string.lbl_off);
        bluetoothText.setText(R.string.lbl_off);
        syncText.setText(R.string.lbl_off);
        brightnessText.setText("80%");
        sleepText.setText("15s");

        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                analyticsLogger.logEvent("Generalmode_ButtonApply_Clicked");

                // This mode stores 2 as bg_save_mode, where the custom editor stores 4; save_mode
                // gets the save-mode label, a space and the General name.
                Prefs.getInstance(GeneralActivity.this).putInt("bg_save_mode", 2);
                Prefs.getInstance(GeneralActivity.this).putString("save_mode", GeneralActivity.this.getString(R.string.lbl_save_mode_des) + " " + GeneralActivity.this.getString(R.string.lbl_general));

                // Both calls run in order, so the ringer ends silent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } else {

                    final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // From API 24, the ringer is left unchanged without notification-policy
                    // access, since entering silent mode then throws a SecurityException.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {

                    } else {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }
                // Wi-Fi is switched on only if it is currently off.
                setWifiEnabled(true);

                BluetoothAdapter.getDefaultAdapter().disable();

                ContentResolver.setMasterSyncAutomatically(false);

                // Below API 23 no permission check is needed. From 23, without write-settings
                // permission, the permission screen opens and the timeout and brightness stay
                // unchanged, though finish still runs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity)) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
                    // Manual mode, so auto-brightness does not override the fixed value
                    // below.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    // 204 of 255 is 80%, matching the 80% label.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 204);
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /**
     * Called from onCreate before setupViews, which reads these fields.
     */
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.lblTitle);
        backButton = (ImageView) findViewById(R.id.btnBack);
        brightnessText = (TextView) findViewById(R.id.tvBrightness);
        sleepText = (TextView) findViewById(R.id.tvSleep);
        vibrationText = (TextView) findViewById(R.id.tvVibration);
        bluetoothText = (TextView) findViewById(R.id.tvBluetooth);
        wifiText = (TextView) findViewById(R.id.tvWifi);
        soundsText = (TextView) findViewById(R.id.tvSounds);
        syncText = (TextView) findViewById(R.id.tvSync);
        applyButton = (Button) findViewById(R.id.btnApply);
    }

    /**
     * Toggles Wi-Fi only when the current state differs from the one asked for.
     */
    public void setWifiEnabled(boolean enabled) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (enabled && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        } else if (!enabled && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.item_save_mode);
        FacebookSdk.sdkInitialize(getApplicationContext());

        this.analyticsLogger = AppEventsLogger.newLogger(this);

        this.activity = this;

        bindViews();
        setupViews();
    }

    @Override
    protected void onPause() {
        // Pairs with activateApp in onResume, so app-event sessions follow when this screen is
        // visible.
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
