/*
 * Offers one fixed battery-saving profile and applies it when the user taps apply. setupViews
 * shows the profile's values as labels and wires both buttons. The apply handler stores the mode
 * in Prefs, silences the ringer when it is allowed, turns Wi-Fi on, and switches Bluetooth and
 * auto-sync off. If the app may write system settings, it also sets a 5 s screen timeout and about
 * half brightness; if not, it opens the system page where that permission is granted. Either way
 * the screen then closes.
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

import torsazo.fastcharging.fastcharge.quickcharge.free.R;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import storage.prefs.util.Prefs;

import io.fabric.sdk.android.Fabric;

public class PrologActivity extends AppCompatActivity {
    AudioManager audioManager;
    AppEventsLogger logger;
    /**
     * Set to this screen in onCreate, so the click handler can pass it to
     * Settings.System.canWrite.
     */
    Activity activity;
    private TextView titleLabel;
    private ImageView backButton;
    private TextView brightnessLabel;
    private TextView sleepLabel;
    private TextView vibrationLabel;
    private TextView bluetoothLabel;
    private TextView wifiLabel;
    private TextView soundsLabel;
    private TextView syncLabel;
    private Button applyButton;
    private boolean saving = false;

    /**
     * Needs bindViews to have run. The labels are fixed text and are not read from the device.
     * They match what the apply handler sets, with the 5000 ms timeout shown as 5s.
     */
    private void setupViews() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        titleLabel.setText(R.string.lbl_prolog);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logEvent("Prologmode_IconBack_Clicked");
                finish();
            }
        });
        vibrationLabel.setText(R.string.lbl_off);
        wifiLabel.setText(R.string.lbl_on);
        soundsLabel.setText(R.string.lbl_off);
        bluetoothLabel.setText(R.string.lbl_off);
        syncLabel.setText(R.string.lbl_off);
        brightnessLabel.setText("50%");
        sleepLabel.setText("5s");
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logEvent("Prologmode_ButtonApply_Clicked");
                // Stores the flag 1 under bg_save_mode, and a description made of the save-mode
                // text followed by this profile's name.
                Prefs.getInstance(PrologActivity.this).putInt("bg_save_mode", 1);
                Prefs.getInstance(PrologActivity.this).putString("save_mode", getString(R.string.lbl_save_mode_des) + " " + getString(R.string.lbl_prolog));

                // From Android N on, the ringer is set to silent only when Do Not Disturb policy
                // access has been granted; otherwise it is left as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || notificationManager.isNotificationPolicyAccessGranted()) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                } else {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
                // Passes true, so Wi-Fi is turned on if it is off.
                setWifiState(true);
                BluetoothAdapter.getDefaultAdapter().disable();
                ContentResolver.setMasterSyncAutomatically(false);
                // Below M, writing system settings needs no runtime grant; from M on, canWrite
                // must be true.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity)) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5000);
                    // Manual brightness, so the fixed level below is not overridden
                    // by auto brightness.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    // 127 is about half of the 0 to 255 brightness range, shown as 50% on the
                    // screen.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);
                } else {
                    // Opens this package's entry on the write-settings page. The timeout and
                    // brightness are not written on this tap.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // Runs on both paths, so the screen closes even when the permission page opens.
                finish();
            }
        });
    }

    private void bindViews() {
        titleLabel = (TextView) findViewById(R.id.lblTitle);
        backButton = (ImageView) findViewById(R.id.btnBack);
        brightnessLabel = (TextView) findViewById(R.id.tvBrightness);
        vibrationLabel = (TextView) findViewById(R.id.tvVibration);
        bluetoothLabel = (TextView) findViewById(R.id.tvBluetooth);
        wifiLabel = (TextView) findViewById(R.id.tvWifi);
        soundsLabel = (TextView) findViewById(R.id.tvSounds);
        syncLabel = (TextView) findViewById(R.id.tvSync);
        sleepLabel = (TextView) findViewById(R.id.tvSleep);
        applyButton = (Button) findViewById(R.id.btnApply);
    }

    /**
     * Changes Wi-Fi only when it differs from the request. With enable true and Wi-Fi off, it
     * turns Wi-Fi on. With enable false and Wi-Fi on, neither branch is taken, so newState stays
     * false and Wi-Fi is turned off. The other two cases return without changing anything.
     */
    public void setWifiState(boolean enable) {
        boolean newState = false;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (enable && !wifiManager.isWifiEnabled()) {
            newState = true;
        } else if (enable || !wifiManager.isWifiEnabled()) {
            return;
        }
        wifiManager.setWifiEnabled(newState);
    }

    /**
     * The layout is set before bindViews, and activity is set before setupViews so the apply
     * handler can use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.item_save_mode);
        FacebookSdk.sdkInitialize(getApplicationContext());
        logger = AppEventsLogger.newLogger(this);
        activity = this;
        bindViews();
        setupViews();
    }


    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

}
