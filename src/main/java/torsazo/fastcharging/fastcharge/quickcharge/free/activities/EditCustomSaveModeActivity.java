/*
 * Lets the user define a custom power-saving profile and applies it to the device. onCreate binds
 * the views, and setupViews then fills the switches and labels from Prefs and attaches the
 * listeners. Each switch listener only copies its state into a boolean field and logs an analytics
 * event, while the brightness and sleep dialogs write Prefs and system settings as soon as they
 * are used. The Apply button reads the boolean fields, pushes ringer, sync, Bluetooth and Wi-Fi
 * state to the system, saves each flag and the profile name to Prefs, and closes the activity. On
 * API 23+, writing system settings needs write-settings permission, which the code requests by
 * opening the system permission screen.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.activities;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import storage.prefs.util.Prefs;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.fabric.sdk.android.Fabric;

public class EditCustomSaveModeActivity extends AppCompatActivity {

    private TextView titleText;
    private ImageView backButton;
    private TextView brightnessText;//Brightness
    private SwitchCompat vibrationSwitch;//Vibration
    private TextView sleepText;//Sleep
    private SwitchCompat bluetoothSwitch;//Bluetooth
    private SwitchCompat wifiSwitch;//Wifi
    private SwitchCompat soundsSwitch;//Sounds
    private SwitchCompat syncSwitch;//Sync
    private Button applyButton;
    private AudioManager audioManager;
    private Activity activity;
    private EditText nameEdit;
    /**
     * These five flags hold the switch states between setupViews and Apply. Each starts as its
     * stored Prefs value, and only its own switch listener overwrites it. Apply reads these
     * fields, not the switches.
     */
    private boolean wifiEnabled = false;
    private boolean bluetoothEnabled = false;
    private boolean soundsEnabled = false;
    private boolean vibrationEnabled = false;
    private boolean syncEnabled = false;
    /**
     * Holds the 0..255 system brightness read when the brightness dialog opens, or 255 if that
     * setting cannot be read.
     */
    private int brightness;
    private boolean modified = false;
    /**
     * Set the first time setBrightness finds write permission missing and never cleared, so while
     * this activity lives the slider opens the permission screen at most once.
     */
    private boolean writeSettingsAsked = false;

    /**
     * Receives one named event per user action on this screen.
     */
    AppEventsLogger analyticsLogger;

    /**
     * Used by the brightness dialog's seek bar; the id check limits it to that bar.
     */
    SeekBar.OnSeekBarChangeListener brightnessChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Runs on every change, so each step of the slider writes the system brightness and Prefs
        // at once, with no need for Apply.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.sbBrightness) {
                setBrightness(progress);
                // Stored as a percentage of the 0..255 system brightness range
                Prefs.getInstance(EditCustomSaveModeActivity.this).putInt("Brightness", (progress * 100) / 255);
                // Reads back the value just stored, using the same expression as the default. For
                // example, progress 204 gives 204*100/255 = 80, shown as 80%; integer division
                // truncates, so progress 128 gives 50.
                brightnessText.setText(Prefs.getInstance(EditCustomSaveModeActivity.this).getInt("Brightness", (progress * 100) / 255) + "%");
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Writes the raw 0..255 system brightness. On API 23+ without write-settings permission, it
     * opens the system permission screen instead, once and not on every move of the bar, and this
     * value is not written. Below API 23 nothing is written.
     */
    private void setBrightness(int value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this.activity)) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
                return;
            }
            if (writeSettingsAsked) {
                return;
            }
            writeSettingsAsked = true;
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void setupViews() {
        // Apply's ringer changes go through this manager.
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        titleText.setText(R.string.lbl_custom);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                analyticsLogger.logEvent("Custommode_IconBack_Clicked");
                // Leaving by Back drops switch changes, since they live only in the fields until
                // Apply; anything the dialogs already wrote stays.
                finish();
            }
        });

        // The switches are set from Prefs before their listeners are attached below, so these
        // initial states log no analytics events. The fields take the stored flags here too, so
        // Apply keeps a flag that the user left alone.
        this.vibrationEnabled = Prefs.getInstance(this.activity).getBoolean("Vibration", false);
        vibrationSwitch.setChecked(vibrationEnabled);

        this.wifiEnabled = Prefs.getInstance(this.activity).getBoolean("Wifi", false);
        wifiSwitch.setChecked(wifiEnabled);

        this.soundsEnabled = Prefs.getInstance(this.activity).getBoolean("Sounds", false);
        soundsSwitch.setChecked(soundsEnabled);

        this.bluetoothEnabled = Prefs.getInstance(this.activity).getBoolean("Bluetooth", false);
        bluetoothSwitch.setChecked(bluetoothEnabled);

        this.syncEnabled = Prefs.getInstance(this.activity).getBoolean("Sync", false);
        syncSwitch.setChecked(syncEnabled);

        // Shows the stored sleep label, falling back to 15s when none is saved; the sleep dialog
        // writes this same key.
        sleepText.setText(Prefs.getInstance(this.activity).getString("Sleep", "15s"));


        brightnessText.setText(Prefs.getInstance(this.activity).getString("Brightness") + "%");

        // Each switch listener below only records the new state and logs on or off; no device
        // setting changes until Apply.
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                EditCustomSaveModeActivity.this.wifiEnabled = isChecked;

                if (isChecked) {
                    analyticsLogger.logEvent("CustomMode_Wifi_On");
                } else {
                    analyticsLogger.logEvent("CustomMode_Wifi_Off");
                }
            }
        });
        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                EditCustomSaveModeActivity.this.bluetoothEnabled = isChecked;

                if (isChecked) {
                    analyticsLogger.logEvent("CustomMode_Bluetooth_On");
                } else {
                    analyticsLogger.logEvent("CustomMode_Bluetooth_Off");
                }
            }
        });
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                EditCustomSaveModeActivity.this.vibrationEnabled = isChecked;

                if (isChecked) {
                    analyticsLogger.logEvent("CustomMode_Vibration_On");
                } else {
                    analyticsLogger.logEvent("CustomMode_Vibration_Off");
                }
            }
        });
        syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                EditCustomSaveModeActivity.this.syncEnabled = isChecked;

                if (isChecked) {
                    analyticsLogger.logEvent("CustomMode_Sync_On");
                } else {
                    analyticsLogger.logEvent("CustomMode_Sync_Off");
                }
            }
        });
        soundsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                EditCustomSaveModeActivity.this.soundsEnabled = isChecked;

                if (isChecked) {
                    analyticsLogger.logEvent("CustomMode_Sounds_On");
                } else {
                    analyticsLogger.logEvent("CustomMode_Sounds_Off");
                }
            }
        });
        // Tapping the name field clears it, so Apply stores whatever is typed after that.
        nameEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                analyticsLogger.logEvent("CustomMode_Name_Edited");
                nameEdit.setText("");
            }
        });
        // The brightness dialog writes the system value and Prefs live, independent of Apply.
        brightnessText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                analyticsLogger.logEvent("CustomMode_Brightness_change");
                showBrightnessDialog();
            }
        });
        // A sleep choice takes effect from the dialog when tapped, independent of Apply.
        sleepText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                analyticsLogger.logEvent("CustomMode_Sleep_change");
                showSleepDialog();
            }
        });


        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                analyticsLogger.logEvent("Custommode_ButtonApply_Clicked");


                // Stored as the save-mode label, a space, then the typed name. An empty name
                // leaves just the label and a trailing space. It is kept as "save_mode_custom" too, with
                // 4 as bg_save_mode, for a later Apply of the custom mode.
                String label = EditCustomSaveModeActivity.this.getString(R.string.lbl_save_mode_des) + " " + nameEdit.getText().toString();
                Prefs.getInstance(EditCustomSaveModeActivity.this).putString("save_mode", label);
                Prefs.getInstance(EditCustomSaveModeActivity.this).putString("save_mode_custom", label);
                Prefs.getInstance(EditCustomSaveModeActivity.this).putInt("bg_save_mode", 4);
                // Below API 24 the ringer mode is set directly. From API 24, entering or leaving
                // silent mode without notification-policy access throws a SecurityException, so
                // the ringer follows the sounds choice only once that access is granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Sounds on maps to the normal ringer and off to silent, and the flag is
                    // stored.
                    if (EditCustomSaveModeActivity.this.soundsEnabled) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putBoolean("Sounds", true);
                    } else {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putBoolean("Sounds", false);
                    }
                } else {

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // From API 24 the Sounds flag is saved even when the ringer itself cannot be
                    // changed.
                    Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putBoolean("Sounds", EditCustomSaveModeActivity.this.soundsEnabled);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {

                    } else {
                        // With access granted, the ringer follows the sounds flag as it does on
                        // older versions.
                        audioManager.setRingerMode(EditCustomSaveModeActivity.this.soundsEnabled ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
                    }
                }
                // Master sync is the device-wide automatic account sync; it is turned on or off to
                // match the flag.
                if (EditCustomSaveModeActivity.this.syncEnabled) {
                    ContentResolver.setMasterSyncAutomatically(true);
                    Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putBoolean("Sync", true);
                } else {
                    ContentResolver.setMasterSyncAutomatically(false);
                    Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putBoolean("Sync", false);
                }
                // Runs after the sounds step, so when vibration is on the ringer ends in vibrate
                // mode whatever the sounds step chose. With vibration off, the ringer stays as the
                // sounds step left it.
                if (EditCustomSaveModeActivity.this.vibrationEnabled) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putBoolean("Vibration", true);
                } else {

                    Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putBoolean("Vibration", false);
                }
                // The default Bluetooth adapter is enabled or disabled to match the flag, and the
                // flag is stored.
                if (EditCustomSaveModeActivity.this.bluetoothEnabled) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                    Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putBoolean("Bluetooth", true);
                } else {
                    BluetoothAdapter.getDefaultAdapter().disable();
                    Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putBoolean("Bluetooth", false);
                }
                if (EditCustomSaveModeActivity.this.wifiEnabled) {
                    // setWifiEnabled skips the call when Wi-Fi already has the requested state.
                    EditCustomSaveModeActivity.this.setWifiEnabled(true);
                    Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putBoolean("Wifi", true);
                } else {
                    EditCustomSaveModeActivity.this.setWifiEnabled(false);

                    Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putBoolean("Wifi", false);
                }

                Prefs.getInstance(EditCustomSaveModeActivity.this.activity).getString("Sleep", "15s");
                Prefs.getInstance(EditCustomSaveModeActivity.this.activity).getString("Brightness");
                // Closes once the toggles are pushed; sleep and brightness are not written here,
                // since their dialogs already wrote them.
                finish();
            }
        });
    }

    /**
     * Offers five timeouts. Each option stores its label under Sleep, writes the matching
     * screen-off timeout in milliseconds when allowed, updates sleepText and dismisses the dialog.
     */
    private void showSleepDialog() {
        final Dialog dialog = new Dialog(this);
        // Requested before setContentView, as a window feature must be.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sleep_screen);
        TextView sleep15s = (TextView) dialog.findViewById(R.id.tv15s);
        TextView sleep30s = (TextView) dialog.findViewById(R.id.tv30s);
        TextView sleep1m = (TextView) dialog.findViewById(R.id.tv1m);
        TextView sleep15m = (TextView) dialog.findViewById(R.id.tv15m);
        TextView sleep30m = (TextView) dialog.findViewById(R.id.tv30m);
        sleep15s.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The Prefs label is saved first, so it and sleepText change even when the timeout
                // itself cannot be written.
                Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putString("Sleep", "15s");

                // On API 23+ without permission, every tap opens the permission screen again,
                // unlike setBrightness, which asks once. Below API 23 no system setting is
                // written, only the label.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(EditCustomSaveModeActivity.this.activity)) {
                        // 15000 ms is 15 seconds.
                        Settings.System.putInt(EditCustomSaveModeActivity.this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + EditCustomSaveModeActivity.this.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        EditCustomSaveModeActivity.this.startActivity(intent);
                    }
                }
                EditCustomSaveModeActivity.this.sleepText.setText(EditCustomSaveModeActivity.this.getString(R.string.lbl_15s));
                dialog.dismiss();
            }
        });
        sleep30s.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putString("Sleep", "30s");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(EditCustomSaveModeActivity.this.activity)) {
                        // 30000 ms is 30 seconds.
                        Settings.System.putInt(EditCustomSaveModeActivity.this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + EditCustomSaveModeActivity.this.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        EditCustomSaveModeActivity.this.startActivity(intent);
                    }
                }
                EditCustomSaveModeActivity.this.sleepText.setText(EditCustomSaveModeActivity.this.getString(R.string.lbl_30s));
                dialog.dismiss();
            }
        });
        sleep1m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putString("Sleep", "1m");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(EditCustomSaveModeActivity.this.activity)) {
                        // 60000 ms is one minute.
                        Settings.System.putInt(EditCustomSaveModeActivity.this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + EditCustomSaveModeActivity.this.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        EditCustomSaveModeActivity.this.startActivity(intent);
                    }
                }
                EditCustomSaveModeActivity.this.sleepText.setText(EditCustomSaveModeActivity.this.getString(R.string.lbl_1m));
                dialog.dismiss();
            }
        });
        sleep15m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putString("Sleep", "15m");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(EditCustomSaveModeActivity.this.activity)) {
                        // 900000 ms is 15 minutes, 15 x 60 x 1000.
                        Settings.System.putInt(EditCustomSaveModeActivity.this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 900000);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + EditCustomSaveModeActivity.this.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        EditCustomSaveModeActivity.this.startActivity(intent);
                    }
                }
                EditCustomSaveModeActivity.this.sleepText.setText(EditCustomSaveModeActivity.this.getString(R.string.lbl_15m));
                dialog.dismiss();
            }
        });
        sleep30m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Prefs.getInstance(EditCustomSaveModeActivity.this.activity).putString("Sleep", "30m");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(EditCustomSaveModeActivity.this.activity)) {
                        // 1800000 ms is 30 minutes.
                        Settings.System.putInt(EditCustomSaveModeActivity.this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1800000);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + EditCustomSaveModeActivity.this.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        EditCustomSaveModeActivity.this.startActivity(intent);
                    }
                }
                EditCustomSaveModeActivity.this.sleepText.setText(EditCustomSaveModeActivity.this.getString(R.string.lbl_30m));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a slider over the raw 0..255 brightness range, starting at the current system
     * brightness when it can be read.
     */
    private void showBrightnessDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_brightness);
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.sbBrightness);
        // A maximum of 255 matches the system brightness range, which the listener turns into a
        // percentage.
        seekBar.setMax(255);

        // The listener is attached before setProgress below, so that call can fire
        // onProgressChanged, which writes the same brightness back and stores its percentage.
        seekBar.setOnSeekBarChangeListener(this.brightnessChangeListener);

        // Below API 23 the bar starts at 0 and the brightness mode is left alone; moving the bar
        // still calls setBrightness, which writes nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this.activity)) {
                try {
                    // Switch to manual brightness so the slider value takes effect
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    this.brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                } catch (Settings.SettingNotFoundException e) {
                    // With the setting missing, the slider starts at full, 255.
                    this.brightness = 255;
                }
                seekBar.setProgress(this.brightness);
            } else {
                // Without permission, the permission screen opens and the dialog still shows, with
                // the bar at 0.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        dialog.show();
    }

    /**
     * Must run before setupViews, which dereferences every field set here.
     */
    private void bindViews() {
        this.titleText = (TextView) findViewById(R.id.lblTitle);
        this.backButton = (ImageView) findViewById(R.id.btnBack);
        this.brightnessText = (TextView) findViewById(R.id.tvBrightness);
        this.vibrationSwitch = (SwitchCompat) findViewById(R.id.swVibration);
        this.sleepText = (TextView) findViewById(R.id.tvSleep);
        this.bluetoothSwitch = (SwitchCompat) findViewById(R.id.swBluetooth);
        this.wifiSwitch = (SwitchCompat) findViewById(R.id.swWifi);
        this.soundsSwitch = (SwitchCompat) findViewById(R.id.swSounds);
        this.syncSwitch = (SwitchCompat) findViewById(R.id.swSync);
        this.applyButton = (Button) findViewById(R.id.btnApply);
        this.nameEdit = (EditText) findViewById(R.id.edtNameSaveMode);
    }

    /**
     * Only calls WifiManager when the current state differs from the one asked for, so repeated
     * calls with the same value do nothing.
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
        setContentView(R.layout.activity_custom_save_mode);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The logger is created after the SDK is initialised and before setupViews attaches the
        // listeners that log through it.
        this.analyticsLogger = AppEventsLogger.newLogger(this);

        // Must be set before setupViews, whose Prefs calls and permission checks use it.
        this.activity = this;
        bindViews();
        setupViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with activateApp in onResume, so app-event sessions follow when this screen is
        // visible.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
