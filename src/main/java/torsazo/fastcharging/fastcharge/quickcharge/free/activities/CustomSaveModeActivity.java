/*
 * Screen for reviewing and applying a custom power-saving profile. onCreate sets up crash
 * reporting and Facebook analytics and inflates the layout, then findViews runs before
 * bindSettings because bindSettings uses the view fields. bindSettings loads the Wifi, Bluetooth,
 * Sounds, Vibration and Sync flags from Prefs into fields and shows them on the switches. Apply
 * pushes those loaded flags to the ringer, master sync, Bluetooth and Wi-Fi, writes them back and
 * closes the screen. onResume and onPause bracket each visit for app-event logging.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import storage.prefs.util.Prefs;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.fabric.sdk.android.Fabric;

public class CustomSaveModeActivity extends AppCompatActivity {
    /**
     * Obtained in bindSettings and used later by the Apply listener.
     */
    AudioManager audioManager;
    /**
     * Same object as this; passed to Prefs as the Context.
     */
    Activity activity;
    AppEventsLogger analytics;
    private ImageView backButton;
    private TextView titleView;
    private TextView brightnessView;
    private SwitchCompat vibrationSwitch;
    private TextView sleepView;
    private SwitchCompat soundsSwitch;
    private SwitchCompat wifiSwitch;
    private SwitchCompat bluetoothSwitch;
    private SwitchCompat syncSwitch;
    private Button applyButton;
    /**
     * Copies of the stored flags taken in bindSettings; the Apply listener acts on these fields,
     * and no switch listener updates them.
     */
    private boolean wifiEnabled;
    private boolean bluetoothEnabled;
    private boolean soundsEnabled;
    private boolean vibrationEnabled;
    private boolean syncEnabled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.item_save_mode);
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        analytics = AppEventsLogger.newLogger(this);
        activity = this;
        findViews();
        bindSettings();
    }

    private void bindSettings() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A missing key reads as false, so a first visit shows every switch off.
        wifiEnabled = Prefs.getInstance(activity).getBoolean("Wifi", false);
        bluetoothEnabled = Prefs.getInstance(activity).getBoolean("Bluetooth", false);
        soundsEnabled = Prefs.getInstance(activity).getBoolean("Sounds", false);
        vibrationEnabled = Prefs.getInstance(activity).getBoolean("Vibration", false);
        syncEnabled = Prefs.getInstance(activity).getBoolean("Sync", false);
        vibrationSwitch.setChecked(vibrationEnabled);
         wifiSwitch.setChecked(wifiEnabled);
        soundsSwitch.setChecked(soundsEnabled);
        bluetoothSwitch.setChecked(bluetoothEnabled);
        syncSwitch.setChecked(syncEnabled);

        // Brightness and sleep are only displayed here as their stored strings.
        brightnessView.setText(Prefs.getInstance(activity).getString("Brightness"));
        sleepView.setText(Prefs.getInstance(activity).getString("Sleep"));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active save_mode becomes the stored custom label, or the lbl_save_mode_des
                // string when save_mode_custom has never been written.
                Prefs.getInstance(CustomSaveModeActivity.this).putString("save_mode", Prefs.getInstance(CustomSaveModeActivity.this).getString("save_mode_custom", getString(R.string.lbl_save_mode_des)));
                Prefs.getInstance(CustomSaveModeActivity.this).putInt("bg_save_mode", 4);

                // The ringer follows the stored Sounds flag. From API 24 on it changes only with
                // notification policy access.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Below API 24 the flag is also written back to Sounds; it was read from that
                    // key, so the stored value does not change.
                    if (soundsEnabled) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        Prefs.getInstance(activity).putBoolean("Sounds", true);
                    } else {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        Prefs.getInstance(activity).putBoolean("Sounds", false);
                    }
                } else {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // changing the ringer mode needs notification policy access on newer versions
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || notificationManager.isNotificationPolicyAccessGranted()) {
                        // Without policy access the ringer is left as it was.
                        audioManager.setRingerMode(soundsEnabled ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
                    }
                }

                // Master sync follows the stored Sync flag.
                if (syncEnabled) {
                    // Turns automatic sync for all accounts on or off device-wide.
                    ContentResolver.setMasterSyncAutomatically(true);
                    Prefs.getInstance(activity).putBoolean("Sync", true);
                } else {
                    ContentResolver.setMasterSyncAutomatically(false);
                    Prefs.getInstance(activity).putBoolean("Sync", false);
                }

                // Runs after the Sounds step, so with Vibration on the ringer ends in vibrate mode
                // even when Sounds chose normal.
                if (vibrationEnabled) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    Prefs.getInstance(activity).putBoolean("Vibration", true);
                } else {
                    Prefs.getInstance(activity).putBoolean("Vibration", false);
                }

                if (bluetoothEnabled) {
                    // Switches the Bluetooth radio to match the stored flag.
                    BluetoothAdapter.getDefaultAdapter().enable();
                    Prefs.getInstance(activity).putBoolean("Bluetooth", true);
                } else {
                    BluetoothAdapter.getDefaultAdapter().disable();
                    Prefs.getInstance(activity).putBoolean("Bluetooth", false);
                }
                if (wifiEnabled) {
                    // setWifi skips the system call when Wi-Fi is already in the requested state.
                    setWifi(true);
                    Prefs.getInstance(activity).putBoolean("Wifi", true);
                } else {
                    setWifi(false);
                    Prefs.getInstance(activity).putBoolean("Wifi", false);
                }

                Prefs.getInstance(activity).getString("Sleep", "15s");
                Prefs.getInstance(activity).getString("Brightness");
                // Closes the screen once every setting has been applied.
                finish();

            }
        });

    }

    /**
     * Must run after setContentView; findViewById looks ids up in the inflated layout and returns
     * null before then.
     */
    private void findViews() {
        titleView = (TextView) findViewById(R.id.lblTitle);
        backButton = (ImageView) findViewById(R.id.btnBack);
        brightnessView = (TextView) findViewById(R.id.tvBrightness);
        vibrationSwitch = (SwitchCompat) findViewById(R.id.swVibration);
        sleepView = (TextView) findViewById(R.id.tvSleep);
        bluetoothSwitch = (SwitchCompat) findViewById(R.id.swBluetooth);
        wifiSwitch = (SwitchCompat) findViewById(R.id.swWifi);
        soundsSwitch = (SwitchCompat) findViewById(R.id.swSounds);
        syncSwitch = (SwitchCompat) findViewById(R.id.swSync);
        applyButton = (Button) findViewById(R.id.btnApply);
    }


    /**
     * Reads the current state first, so setWifiEnabled is called only on a change: asking for true
     * while Wi-Fi is on does nothing.
     */
    public void setWifi(boolean wifi) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        } else if (!wifi && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activateApp and deactivateApp pair up to mark when this screen is in the foreground for
        // Facebook app-event logging.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

}
