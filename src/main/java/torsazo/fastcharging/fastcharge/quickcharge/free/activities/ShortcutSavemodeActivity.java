/*
 * Shows a chooser with four power-saving presets and applies the chosen one to the ringer, Wi-Fi,
 * Bluetooth, auto-sync, screen timeout and brightness. onCreate reads the Custom toggles from
 * Prefs, binds the views, then wires the listeners. Tapping a row only highlights it and reveals
 * its apply text. Tapping that text does the work, records the preset in the Prefs keys
 * "bg_save_mode" and "save_mode", and closes the screen. On the next launch, the end of
 * setupListeners reads "bg_save_mode" back to highlight the last preset.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import storage.prefs.util.Prefs;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.fabric.sdk.android.Fabric;

public class ShortcutSavemodeActivity extends Activity {

    /**
     * Self-reference used as the Context for Prefs and Settings.System.canWrite from inside the
     * anonymous listeners, where this would be the listener.
     */
    Activity activity;
    AudioManager audioManager;

    private ImageView closeButton;
    private LinearLayout prologButton;
    private LinearLayout generalButton;
    private LinearLayout sleepButton;
    private LinearLayout customButton;
    private TextView prologApplyText;
    private TextView generalApplyText;
    private TextView sleepApplyText;
    private TextView customApplyText;

    /**
     * Custom preset toggles, read once in onCreate from the Prefs keys "Wifi", "Sounds",
     * "Vibration", "Bluetooth" and "Sync" with false as default. The Custom apply handler acts on
     * these copies, so Prefs changes made after onCreate take effect only when the activity is
     * created again.
     */
    private boolean wifiEnabled;
    private boolean soundsEnabled;
    private boolean vibrationEnabled;
    private boolean bluetoothEnabled;
    private boolean syncEnabled;

    /**
     * Set when the back key is pressed.
     */
    private boolean backPressed = false;

    AppEventsLogger analyticsLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started before the layout is inflated, so failures while building the
        // screen are also reported.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_shortcut_save_mode);
        FacebookSdk.sdkInitialize(getApplicationContext());
        analyticsLogger = AppEventsLogger.newLogger(this);
        // This event is logged each time the screen is created, before any button is touched.
        analyticsLogger.logEvent("Sleepmode_ButtonApply_Clicked");

        activity = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        wifiEnabled = Prefs.getInstance(activity).getBoolean("Wifi", false);
        bluetoothEnabled = Prefs.getInstance(activity).getBoolean("Bluetooth", false);
        soundsEnabled = Prefs.getInstance(activity).getBoolean("Sounds", false);
        vibrationEnabled = Prefs.getInstance(activity).getBoolean("Vibration", false);
        syncEnabled = Prefs.getInstance(activity).getBoolean("Sync", false);

        bindViews();
        setupListeners();
    }

    /**
     * Must run before setupListeners, which dereferences every view found here; an id missing from
     * activity_shortcut_save_mode would leave a null field.
     */
    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.btnClose);
        prologButton = (LinearLayout) findViewById(R.id.btnProlog);
        generalButton = (LinearLayout) findViewById(R.id.btnGeneral);
        sleepButton = (LinearLayout) findViewById(R.id.btnSleep);
        customButton = (LinearLayout) findViewById(R.id.btnCustom);
        prologApplyText = (TextView) findViewById(R.id.btnPrologApply);
        generalApplyText = (TextView) findViewById(R.id.btnGeneralApply);
        sleepApplyText = (TextView) findViewById(R.id.btnSleepApply);
        customApplyText = (TextView) findViewById(R.id.btnCustomApply);
    }

    /**
     * The four row handlers keep one invariant: exactly one row has the colorButtonApply
     * background and only its apply text is visible. The four apply handlers each write an int to
     * "bg_save_mode": 1 Prolog, 2 General, 3 Sleep, 4 Custom. The switch at the end uses the same
     * codes, so adding a preset means updating all three places.
     */
    private void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsLogger.logEvent("DialogSavemode_IconClose_Clicked");
                finish();
            }
        });
        // Selecting a row changes only colours and visibility; nothing is applied until the
        // now-visible apply text is tapped.
        prologButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prologButton.setBackgroundColor(getResources().getColor(R.color.colorButtonApply));
                generalButton.setBackgroundColor(getResources().getColor(R.color.bg_item_savemode));
                sleepButton.setBackgroundColor(getResources().getColor(R.color.bg_item_savemode));
                customButton.setBackgroundColor(getResources().getColor(R.color.bg_item_savemode));

                prologApplyText.setVisibility(View.VISIBLE);
                generalApplyText.setVisibility(View.INVISIBLE);
                sleepApplyText.setVisibility(View.INVISIBLE);
                customApplyText.setVisibility(View.INVISIBLE);
            }
        });
        generalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prologButton.setBackgroundColor(getResources().getColor(R.color.bg_item_savemode));
                generalButton.setBackgroundColor((getResources().getColor(R.color.colorButtonApply)));
                sleepButton.setBackgroundColor(getResources().getColor(R.color.bg_item_savemode));
                customButton.setBackgroundColor(getResources().getColor(R.color.bg_item_savemode));
                prologApplyText.setVisibility(View.INVISIBLE);
                generalApplyText.setVisibility(View.VISIBLE);
                sleepApplyText.setVisibility(View.INVISIBLE);
                customApplyText.setVisibility(View.INVISIBLE);
            }
        });
        sleepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prologButton.setBackgroundColor(getResources().getColor(R.color.bg_item_savemode));
                generalButton.setBackgroundColor(getResources().getColor(R.color.bg_item_savemode));
                sleepButton.setBackgroundColor(getResources().getColor(R.color.colorButtonApply));
                customButton.setBackgroundColor(getResources().getColor(R.color.bg_item_savemode));
                prologApplyText.setVisibility(View.INVISIBLE);
                generalApplyText.setVisibility(View.INVISIBLE);
                sleepApplyText.setVisibility(View.VISIBLE);
                customApplyText.setVisibility(View.INVISIBLE);
            }
        });
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prologButton.setBackgroundColor(getResources().getColor(R.color.bg_item_savemode));
                generalButton.setBackgroundColor(getResources().getColor(R.color.bg_item_savemode));
                sleepButton.setBackgroundColor(getResources().getColor(R.color.bg_item_savemode));
                customButton.setBackgroundColor(getResources().getColor(R.color.colorButtonApply));
                prologApplyText.setVisibility(View.INVISIBLE);
                generalApplyText.setVisibility(View.INVISIBLE);
                sleepApplyText.setVisibility(View.INVISIBLE);
                customApplyText.setVisibility(View.VISIBLE);
            }
        });

        generalApplyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsLogger.logEvent("DialogSavemode_General_apply");
                // Code 2 makes the closing switch of setupListeners highlight the General row next
                // time.
                Prefs.getInstance(ShortcutSavemodeActivity.this).putInt("bg_save_mode", 2);
                // The stored label is the description string, a space, then the preset name, for
                // example the lbl_save_mode_des text followed by " " and the lbl_general text.
                Prefs.getInstance(ShortcutSavemodeActivity.this).putString("save_mode", getString(R.string.lbl_save_mode_des) + " " + getString(R.string.lbl_general));
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // Inside this N-or-later branch the M test always holds, so only the Do Not
                    // Disturb access grant decides. Without it the ringer mode is left as it was,
                    // and the rest of the preset still runs.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted())
                    {

                    }
                    else
                    {
                        // The last call wins: the ringer ends in silent mode, after a pass
                        // through vibrate.
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }
                else
                {
                    // Before N no access check is made and the same vibrate-then-silent sequence
                    // runs.
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
                // General keeps Wi-Fi on, switching it on if it was off. It turns Bluetooth and
                // auto-sync off.
                setWifiState(true);
                BluetoothAdapter.getDefaultAdapter().disable();
                ContentResolver.setMasterSyncAutomatically(false);

                // Write system settings
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
                    // Reached on M or later when the app may not write system settings. The system
                    // permission screen for this package opens instead, so timeout and brightness
                    // stay unchanged on this tap; the preset has to be applied again after
                    // granting. finish still runs below.
                    Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    goToSettings.setData(Uri.parse("package:" + getPackageName()));
                    goToSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToSettings);
                }
                else {
                    // SCREEN_OFF_TIMEOUT is in milliseconds, so 15000 gives a 15 s timeout.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
                    // Manual mode is set before the level, so the fixed value written next is the
                    // one used instead of an automatic level.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    // SCREEN_BRIGHTNESS takes 0–255, so 204 is 80% of full brightness.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 204);
                }
                // Runs on both paths, including when the write-settings screen was just opened.
                finish();
            }
        });

        prologApplyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsLogger.logEvent("DialogSavemode_Prolog_apply");
                // Code 1 marks Prolog; here the label is written before the code, the opposite
                // order to the other presets, with no effect on the result.
                Prefs.getInstance(ShortcutSavemodeActivity.this).putString("save_mode", getString(R.string.lbl_save_mode_des) + " " + getString(R.string.lbl_prolog));
                Prefs.getInstance(ShortcutSavemodeActivity.this).putInt("bg_save_mode", 1);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted())
                    {

                    }
                    else
                    {
                        // Prolog goes straight to silent, with no pass through vibrate.
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }
                else
                {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                }
                // Like General, Prolog leaves Wi-Fi on while disabling Bluetooth and sync.
                setWifiState(true);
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
                    // 5000 ms gives a 5 s screen timeout.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5000);
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    // 127 of 255 is about 50% brightness.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);
                }
                finish();
            }
        });

        sleepApplyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsLogger.logEvent("DialogSavemode_Sleep_apply");
                // Code 3 marks Sleep, the same code SleepActivity writes, so both screens
                // highlight the Sleep row afterwards.
                Prefs.getInstance(ShortcutSavemodeActivity.this).putInt("bg_save_mode", 3);
                Prefs.getInstance(ShortcutSavemodeActivity.this).putString("save_mode", getString(R.string.lbl_save_mode_des) + " " + getString(R.string.lbl_sleep));
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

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
                // Sleep is the only fixed preset here that turns Wi-Fi off as well.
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
                    // 76 of 255 is about 30% brightness, the dimmest of the three fixed presets.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 76);
                }
                finish();
            }
        });
        customApplyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsLogger.logEvent("DialogSavemode_Custom_apply");
                // The label is copied from "save_mode_custom". When that key is absent, the bare
                // description string is used.
                Prefs.getInstance(ShortcutSavemodeActivity.this)
                        .putString("save_mode", Prefs.getInstance(ShortcutSavemodeActivity.this).getString("save_mode_custom", getString(R.string.lbl_save_mode_des)));
                Prefs.getInstance(ShortcutSavemodeActivity.this).putInt("bg_save_mode", 4);
                // Each toggle is applied and then written back under the key it was read from. The
                // stored values are therefore unchanged; only the device state is set to match
                // them.
                if (soundsEnabled) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted())
                        {

                        }
                        else
                        {
                            // Sounds on restores the normal ringer, subject to the same Do Not
                            // Disturb access check as the fixed presets.
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        }
                    }
                    else
                    {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    }
                    Prefs.getInstance(activity).putBoolean("Sounds", true);
                }
                else {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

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
                    Prefs.getInstance(activity).putBoolean("Sounds", false);
                }
                // Auto-sync follows the toggle in both directions, unlike the fixed presets, which
                // only turn it off.
                if (syncEnabled) {
                    ContentResolver.setMasterSyncAutomatically(true);
                    Prefs.getInstance(activity).putBoolean("Sync", true);
                }
                else {
                    ContentResolver.setMasterSyncAutomatically(false);
                    Prefs.getInstance(activity).putBoolean("Sync", false);
                }
                // Vibration is handled after Sounds, so when it is on it overrides the ringer just
                // set. With Sounds on and Vibration on, the ringer ends in vibrate. With Vibration
                // off, the Sounds result stands.
                if (vibrationEnabled) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted())
                        {

                        }
                        else
                        {
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        }
                    }
                    else
                    {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    }
                    Prefs.getInstance(activity).putBoolean("Vibration", true);
                } else {
                    Prefs.getInstance(activity).putBoolean("Vibration", false);
                }
                // Bluetooth is enabled or disabled to match the toggle, whatever its current
                // state.
                if (bluetoothEnabled) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                    Prefs.getInstance(activity).putBoolean("Bluetooth", true);
                }
                else {
                    BluetoothAdapter.getDefaultAdapter().disable();
                    Prefs.getInstance(activity).putBoolean("Bluetooth", false);
                }
                // Wi-Fi goes through setWifiState, which only calls the system when the state must
                // change.
                if (wifiEnabled) {
                    setWifiState(true);
                    Prefs.getInstance(activity).putBoolean("Wifi", true);
                }
                else {
                    setWifiState(false);
                    Prefs.getInstance(activity).putBoolean("Wifi", false);
                }
                Prefs.getInstance(activity).getString("Sleep", "15s");
                Prefs.getInstance(activity).getString("Brightness");
                // No timeout or brightness is written for Custom; those settings stay as they are.
                finish();
            }
        });

        // The default 0 matches no case, so on first use no row is highlighted and all apply texts
        // keep their layout visibility. Each case only sets its own row; the other rows keep their
        // layout colours.
        switch (Prefs.getInstance(this).getInt("bg_save_mode", 0)) {
            case 1: {
                prologButton.setBackgroundColor(getResources().getColor(R.color.colorButtonApply));
                prologApplyText.setVisibility(View.VISIBLE);
            }
            break;
            case 2: {
                generalButton.setBackgroundColor(getResources().getColor(R.color.colorButtonApply));
                generalApplyText.setVisibility(View.VISIBLE);
            }
            break;
            case 3: {
                sleepButton.setBackgroundColor(getResources().getColor(R.color.colorButtonApply));
                sleepApplyText.setVisibility(View.VISIBLE);
            }
            break;
            case 4: {
                customButton.setBackgroundColor(getResources().getColor(R.color.colorButtonApply));
                customApplyText.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * Compares the requested state with WifiManager.isWifiEnabled and calls setWifiEnabled only on
     * a mismatch. For example, a request to enable while Wi-Fi is already on makes no system call.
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
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // The back key is consumed, so the screen closes only through the close icon or an apply
        // action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }

        // Other keys return false directly instead of going to the superclass handler.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with activateApp in onResume so the Facebook logger tracks the time this screen is
        // in the foreground.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
