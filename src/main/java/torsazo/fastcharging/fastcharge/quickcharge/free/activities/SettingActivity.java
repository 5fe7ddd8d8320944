/*
 * Settings screen that restores four on/off switches from stored preferences and writes each
 * change back, with a side effect per switch: two add or remove a launcher shortcut by broadcast,
 * and two start the warning service or cancel a posted notification. Every user action is also
 * logged as a named analytics event. onCreate must run its setup in order: the logger, the context
 * field and the ad loader exist before initViews and setupListeners, which use them. The logger is
 * activated on resume and deactivated on pause.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import storage.prefs.util.Prefs;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;
import torsazo.fastcharging.fastcharge.quickcharge.free.service.WarningService;

import com.ads.manager.BannerAdLoader;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

public class SettingActivity extends AppCompatActivity {
    private static final String TAG = SettingActivity.class.getName();
    private ImageView backButton;
    private SwitchCompat shortcutOptimizeSwitch;
    private SwitchCompat saveModeSwitch;
    private SwitchCompat notificationSwitch;
    private SwitchCompat lowEnergySwitch;
    private ImageView rateButton;
    private boolean hasShortcut = false;
    /**
     * Set to this activity in onCreate before any view or listener setup; the listeners and
     * shortcut helpers read preferences and build intents through it, so it is null until then.
     */
    private Context context;
    AppEventsLogger analytics;
    LinearLayout adContainer;
    AdView adView;
    RelativeLayout adsLayout;
    /**
     * Created in onCreate just before initViews, which at once asks it to load a medium-rectangle
     * banner into the settings ad area.
     */
    BannerAdLoader adHelper;

    private void initExtras() {
    }

    /**
     * Reads fields filled by initViews, so it must run after it. Each switch defaults to on when
     * its key was never stored, so a fresh install shows all four enabled.
     */
    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("SettingScreen_IconBack_Clicked");
                finish();
            }
        });

        // The checked states are restored before any change listener is attached, so restoring
        // them logs no events, sends no shortcut broadcasts and starts no service.
        shortcutOptimizeSwitch.setChecked(Prefs.getInstance(context).getBoolean("ShortcutOptimize", true));
        notificationSwitch.setChecked(Prefs.getInstance(context).getBoolean("show_notification", true));
        saveModeSwitch.setChecked(Prefs.getInstance(context).getBoolean("save_mode_shortcut", true));
        lowEnergySwitch.setChecked(Prefs.getInstance(context).getBoolean("low_energy_warning", true));
        shortcutOptimizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // isShortcut is set to true when either shortcut switch turns on and is not
                    // cleared here, while ShortcutOptimize below tracks this one switch's own
                    // state.
                    Prefs.getInstance(SettingActivity.this).putBoolean("isShortcut", true);
                    analytics.logEvent("SettingScreen_ShortcutOptimize_On");
                    // The add and remove calls pass the same class, label and icon, so the removal
                    // request describes the same shortcut that was installed.
                    addShortcut(ShortcutOptimizeActivity.class, getString(R.string.lbl_optimize_shortcut), R.mipmap.ic_optimize);
                    Prefs.getInstance(context).putBoolean("ShortcutOptimize", true);
                } else {
                    analytics.logEvent("SettingScreen_ShortcutOptimize_Off");
                    removeShortcut(ShortcutOptimizeActivity.class, getString(R.string.lbl_optimize_shortcut), R.mipmap.ic_optimize);
                    Prefs.getInstance(context).putBoolean("ShortcutOptimize", false);
                }
            }
        });
        saveModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Prefs.getInstance(SettingActivity.this).putBoolean("isShortcut", true);
                    analytics.logEvent("SettingScreen_ShortcutSavemode_On");
                    addShortcut(ShortcutSavemodeActivity.class, getString(R.string.lbl_save_mode), R.mipmap.ic_save_mode);
                    Prefs.getInstance(context).putBoolean("save_mode_shortcut", true);
                } else {
                    analytics.logEvent("SettingScreen_ShortcutSavemode_Off");
                    removeShortcut(ShortcutSavemodeActivity.class, getString(R.string.lbl_save_mode), R.mipmap.ic_save_mode);
                    Prefs.getInstance(context).putBoolean("save_mode_shortcut", false);
                }
            }
        });
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning on only writes the preference and starts WarningService; turning off
                // does not stop the service but cancels the notification with id 1.
                if (isChecked) {
                    analytics.logEvent("SettingScreen_Notification_On");
                    Prefs.getInstance(context).putBoolean("show_notification", true);
                    Intent service = new Intent(context, WarningService.class);
                    startService(service);
                } else {
                    analytics.logEvent("SettingScreen_Notification_Off");
                    Prefs.getInstance(context).putBoolean("show_notification", false);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(1);
                }
            }
        });
        lowEnergySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Same pattern as the notification switch, but turning off cancels notification id
                // 0 instead of 1, so each switch clears only its own id while both on paths start
                // the same WarningService.
                if (isChecked) {
                    analytics.logEvent("SettingScreen_ShortcutWarning_On");
                    Prefs.getInstance(context).putBoolean("low_energy_warning", true);
                    Intent service = new Intent(context, WarningService.class);
                    startService(service);
                } else {
                    analytics.logEvent("SettingScreen_ShortcutWarning_Off");
                    Prefs.getInstance(context).putBoolean("low_energy_warning", false);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(0);
                }
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getString(R.string.sms_rate_app),
                        Toast.LENGTH_SHORT).show();

                analytics.logEvent("SettingScreen_IconHeart_Clicked");

                // Opens the store web page for this app's own package id, e.g. a package named
                // a.b.c gives ...details?id=a.b.c; the system picks whichever app handles that
                // https link.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName()));
                startActivity(goToMarket);
            }
        });
    }

    /**
     * The banner load at the end needs adHelper, which onCreate creates before calling this.
     */
    private void initViews() {
        adContainer = (LinearLayout) findViewById(R.id.native_ad_container_main);
        adView = (AdView) findViewById(R.id.adview_google);
        rateButton = findViewById(R.id.btnRate);
        notificationSwitch = findViewById(R.id.swNotification);
        shortcutOptimizeSwitch = findViewById(R.id.swCreateShortcutOptimize);
        saveModeSwitch = findViewById(R.id.swCreateShortcutSaveMode);
        lowEnergySwitch = findViewById(R.id.swLowEnergyWarning);
        backButton = findViewById(R.id.btnBack);
        adsLayout = findViewById(R.id.rlAdsSettings);
        adHelper.loadBanner("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this, adsLayout, "MEDIUM_RECTANGLE");

    }

    // Asks the launcher to remove the home screen shortcut for the given activity
    public void removeShortcut(Class<?> className, String shortcut, int icon) {
        // Built exactly as in addShortcut, so the removal request carries the same launch intent,
        // name and icon the shortcut was installed with.
        Intent shortcutIntent = new Intent(context, className);
        // NEW_TASK lets the launcher start this intent from outside any task of this app;
        // CLEAR_TOP drops activities above an existing instance of the target.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent removeIntent = new Intent();
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut);
        removeIntent.putExtra("duplicate", false);
        removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, icon));
        context.sendBroadcast(removeIntent);
    }

    // Asks the launcher to create a home screen shortcut for the given activity
    public void addShortcut(Class<?> className, String shortcut, int icon) {
        Intent shortcutIntent = new Intent(context, className);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // duplicate set to false asks the launcher not to add a second copy when a shortcut with
        // the same name already exists.
        addIntent.putExtra("duplicate", false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, icon));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // Same receiver as context.sendBroadcast in removeShortcut, since context holds this
        // activity.
        sendBroadcast(addIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before the layout is inflated, so failures in the rest of
        // onCreate are covered.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_setting);

        // The SDK is initialised before newLogger, which depends on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        analytics = AppEventsLogger.newLogger(this);
        context = this;
        adHelper = new BannerAdLoader();

        initViews();
        initExtras();
        setupListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onResume, so the SDK sees this screen as active only between
        // resume and pause.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
