/*
 * Shows the fixed values of the Sleep preset and applies them when the Apply button is pressed,
 * with the same effect as the Sleep entry of ShortcutSavemodeActivity. The labels are constant
 * text set in setupContent, not read from the device. Applying stores code 3 and the Sleep label
 * in Prefs, silences the ringer if allowed, turns off Wi-Fi, Bluetooth and auto-sync, and sets a 5
 * s timeout at about 30% brightness. Without permission to write system settings, it opens the
 * system permission screen instead, then the activity closes.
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

public class SleepActivity extends AppCompatActivity {

    /**
     * Self-reference used as the Context for Settings.System.canWrite inside the Apply listener.
     */
    Activity activity;
    AudioManager audioManager;

    private TextView titleText;
    private ImageView backButton;
    private TextView vibrationText;
    private TextView wifiText;
    private TextView bluetoothText;
    private TextView syncText;
    private TextView soundsText;
    private TextView brightnessText;
    private TextView sleepText;
    private Button applyButton;

    private boolean isActive = false;

    AppEventsLogger analyticsLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.item_save_mode);
        FacebookSdk.sdkInitialize(getApplicationContext());
        analyticsLogger = AppEventsLogger.newLogger(this);

        activity = this;

        // bindViews must run first because setupContent dereferences every view it finds.
        bindViews();
        setupContent();
    }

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

    private void setupContent() {
        // The AudioManager is fetched here rather than in onCreate, before the Apply listener that
        // uses it is attached.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        titleText.setText(R.string.lbl_sleep);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsLogger.logEvent("Sleepmode_IconBack_Clicked");
                finish();
            }
        });
        // Every toggle is shown as off because the Sleep preset turns each one off on Apply.
        vibrationText.setText(R.string.lbl_off);
        wifiText.setText(R.string.lbl_off);
        soundsText.setText(R.string.lbl_off);
        bluetoothText.setText(R.string.lbl_off);
        syncText.setText(R.string.lbl_off);
        // "30%" matches the brightness of 76 out of 255 written on Apply.
        brightnessText.setText("30%");
        // "5s" matches the 5000 ms SCREEN_OFF_TIMEOUT written on Apply.
        sleepText.setText("5s");
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsLogger.logEvent("Sleepmode_ButtonApply_Clicked");
                // Code 3 is the value the shortcut chooser reads to highlight its Sleep row.
                Prefs.getInstance(SleepActivity.this).putInt("bg_save_mode", 3);
                Prefs.getInstance(SleepActivity.this).putString("save_mode", getString(R.string.lbl_save_mode_des) + " " + getString(R.string.lbl_sleep));
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // The M test always holds on N or later, so the Do Not Disturb access grant
                    // alone decides; without it the ringer is left unchanged and the rest still
                    // runs.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted())
                    {

                    }
                    else
                    {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }
                else
                {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
                setWifiState(false);
                BluetoothAdapter.getDefaultAdapter().disable();
                ContentResolver.setMasterSyncAutomatically(false);
                // Write system settings
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
                    Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    goToSettings.setData(Uri.parse("package:" + getPackageName()));
                    goToSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToSettings);
                }
                else {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5000);
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 76);
                }
                // Runs on both paths, so granting permission means pressing Apply again.
                finish();
            }
        });
    }

    /**
     * Calls setWifiEnabled only when the requested state differs from the current one, so asking
     * for off while Wi-Fi is already off does nothing.
     */
    public void setWifiState(boolean enabled) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        boolean isEnabled;
        boolean needsChange;
        if (enabled && !wifiManager.isWifiEnabled()) {
            needsChange = true;
            isEnabled = true;
        } else if (!enabled && wifiManager.isWifiEnabled()) {
            needsChange = true;
            isEnabled = false;
        } else {
            needsChange = false;
            isEnabled = false;
        }
        if (needsChange) {
            wifiManager.setWifiEnabled(isEnabled);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onResume, so the Facebook logger tracks foreground time for
        // this screen.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
