/*
 * Hosts the main screen. onCreate sets up the toolbar, the navigation drawer with a banner ad
 * inside its view, the content fragment and a background warning service, and adds two launcher
 * shortcuts once per install. Drawer taps arrive through onItemSelected and are routed by position
 * to rating, sharing, the more-apps screen or settings, each logged as an analytics event.
 * Preferences link it to the optimize screen: back shows a rate dialog only while an optimize is
 * marked done and no rating is stored, and onDestroy clears that mark once it is over three
 * minutes old. The nested receiver turns off sound, sync, Bluetooth and Wi-Fi and dims the screen
 * when broadcast.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import storage.prefs.util.Prefs;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;
import torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote.AdStorage;
import torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote.CrossFullScreenAdView;
import torsazo.fastcharging.fastcharge.quickcharge.free.fragment.FragmentDrawer;
import torsazo.fastcharging.fastcharge.quickcharge.free.fragment.MainFragment;
import torsazo.fastcharging.fastcharge.quickcharge.free.service.WarningService;

import com.ads.manager.BannerAdLoader;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.DrawerItemListener {
    private static final String TAG = MainActivity.class.getName();
    Toolbar toolbar;
    BannerAdLoader adLoader;
    RelativeLayout adContainer;
    AppEventsLogger analyticsLogger;
    private FragmentDrawer drawer;
    private MainFragment contentFragment;
    private View settingsActionView;
    private boolean initialized = false;
    private static AudioManager audioManager;
    /**
     * Set to this activity in onCreate. createShortcut, onBackPressed and onDestroy read it, so
     * they need onCreate to have run first.
     */
    private Context context;

    /**
     * Calls setWifiEnabled only when the requested state differs from the current one, so a
     * request that matches the current state makes no system call. It is static so the receiver,
     * which has no activity instance, can use it.
     */
    public static void setWifiEnabled(Context context, boolean enabled) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (enabled && !wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
        } else if (!enabled && wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(false);
        }
    }

    /**
     * The position comes from the drawer list: 0 is rate, 1 share, 2 more apps and 3 settings. Any
     * other position logs nothing and does nothing.
     */
    private void onSlideMenuItemClick(int id) {
        switch (id) {
            case 0:
                analyticsLogger.logEvent("SlideMenu_IconRate5star_Clicked");
                openRatingPage();
                break;
            case 1:
                analyticsLogger.logEvent("SlideMenu_IconShareApp_Clicked");
                // Sends the store page address as plain text through ACTION_SEND. No chooser wraps
                // it, so the system resolves or prompts for the target itself.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                intent.setType("text/plain");
                startActivity(intent);
                break;
            case 2:
                analyticsLogger.logEvent("SlideMenu_IconMoreApp_Clicked");
                openMoreApps();
                break;
            case 3:
                analyticsLogger.logEvent("SlideMenu_IconSetting_Clicked");
                openSettings();
                break;
        }
    }

    /**
     * Tries the market: scheme first, which opens a store app directly. If no activity handles it,
     * ActivityNotFoundException falls back to the web page of the same listing. The thank-you
     * toast shows before either attempt.
     */
    private void openRatingPage() {
        final String packageName = getPackageName();
        Toast.makeText(MainActivity.this,R.string.sms_thank_you_rate, Toast.LENGTH_LONG).show();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Builds a dialog with no title and a transparent window. Its outcome is stored in the 'rate'
     * preference, which onBackPressed checks before offering the dialog again. Closing it through
     * either button or a high rating also finishes the activity, while cancelling it by back or an
     * outside touch leaves the activity open.
     */
    private void showRateDialog(){
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_app);
        dialog.setCancelable(true);

        final TextView btnRate = dialog.findViewById(R.id.btnRate);
        final TextView btnLater = dialog.findViewById(R.id.btnLater);

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rate button acts only after a rating of 3 or less has set 'change'; taps
                // before that are ignored. It then stores rate=true, so back no longer offers the
                // dialog, and closes the screen.
                if (Prefs.getInstance(MainActivity.this).getBoolean("change",false)){
                    analyticsLogger.logEvent("DialogRate_ButtonRate_Clicked");
                    Prefs.getInstance(MainActivity.this).putBoolean("rate",true);
                    dialog.dismiss();
                    MainActivity.this.finish();
                }
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsLogger.logEvent("DialogRate_ButtonLater_Clicked");
                // Stores rate=false, so a later back press shows the dialog again if the other
                // preference conditions still hold.
                Prefs.getInstance(MainActivity.this).putBoolean("rate",false);
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });


        RatingBar ratingStar = dialog.findViewById(R.id.mRatingBar);
        LayerDrawable stars = (LayerDrawable) ratingStar.getProgressDrawable();
        // Layer 0 of the rating bar's layered drawable is the background of the unfilled stars.
        // Tinting it with SRC_ATOP recolours only those stars.
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.colorLater), PorterDuff.Mode.SRC_ATOP);
        ratingStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rate, boolean fromUser) {
                // Example: a rating of 4 or 5 opens the web store page, stores rate=true and
                // finishes the activity. A rating of 1 to 3 only sets 'change', which unlocks the
                // rate button and restyles it.
                if (rate > 3){
                    analyticsLogger.logEvent("DialogRate_Rate4to5Star_Selected");
                    Toast.makeText(MainActivity.this, getString(R.string.sms_thank_you_rate), Toast.LENGTH_SHORT).show();
                    Prefs.getInstance(MainActivity.this).putBoolean("rate",true);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                    MainActivity.this.finish();
                } else if (rate <= 3) {
                    analyticsLogger.logEvent("DialogRate_Rate1to3Star_Selected");
                    Prefs.getInstance(MainActivity.this).putBoolean("change",true);
                    btnRate.setBackgroundResource(R.drawable.custom_button_rate);
                } else {
                    btnRate.setBackgroundResource(R.drawable.custom_button_later);
                }
            }
        });

        dialog.show();

    }

    private void openMoreApps() {
        // When cross-promotion ads are stored, opens the full-screen ad activity and only logs any
        // exception, so the tap may show nothing. With no stored ads it opens the developer's
        // store page instead.
        if (AdStorage.loadAds(this) != null) {
            try {
                analyticsLogger.logEvent("Cross_All_Show");
                Intent i = new Intent(this, CrossFullScreenAdView.class);
                startActivity(i);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
            }
        }
    }

    /**
     * Drawer callback. The position is passed unchanged to onSlideMenuItemClick.
     */
    @Override
    public void onItemSelected(View view, int position) {
        onSlideMenuItemClick(position);
    }


    /**
     * Uses the launcher install broadcast. The inner intent opens cls in a new task and clears any
     * activities above an existing copy of it. The outer intent carries the name, the icon
     * resource and duplicate=false, which asks launchers that honour it not to add a second copy.
     */
    public void createShortcut(Class<?> cls, String name, int drawableId) {

        Intent shortcut = new Intent(context, cls);
        shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        intent.putExtra("duplicate", false);

        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(context,
                drawableId);

        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);

        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * This receiver can run without this activity's onCreate in the current call, so it
     * initializes the Facebook SDK itself before logging, and takes the AudioManager from the
     * context it receives.
     */
    public static class buttonListener extends BroadcastReceiver {
        /**
         * Reassigned on each onReceive, so no logger carries over between broadcasts.
         */
        AppEventsLogger analyticsLogger;

        @Override
        public void onReceive(Context context, Intent intent) {
            FacebookSdk.sdkInitialize(context);
            analyticsLogger = AppEventsLogger.newLogger(context);
            analyticsLogger.logEvent("Main_CircleScanNow_Clicked");

            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
            // Turns off automatic sync for all accounts on the device.
            ContentResolver.setMasterSyncAutomatically(false);
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.disable();
            // Reuses the static helper, which makes a system call only if Wi-Fi is currently on.
            setWifiEnabled(context, false);

            // Manual mode is set before brightness 0 so automatic brightness does not override the
            // level. 15000 ms is a 15-second screen timeout.
            // From API 23 they are written only with the write-settings grant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, 15000);
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
            }
            // Dismiss the notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses id 0 here; OptimizeActivity cancels id 1.
            notificationManager.cancel(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the rate dialog instead of leaving only when 'action' and 'rate' are both
        // false or unset and 'optimize_done' equals the done label that OptimizeActivity writes
        // after optimizing. Example: optimize, return here, press back and pick "later"; on the
        // next visit back shows the dialog again unless onDestroy has since cleared the mark.
        if (!Prefs.getInstance(getApplicationContext()).getBoolean("action", false)
                && !Prefs.getInstance(MainActivity.this).getBoolean("rate",false)
                && (Prefs.getInstance(context).getString("optimize_done").equals(getString(R.string.lbl_done)))) {
            showRateDialog();
        } else{
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before the logger below is created from it.
        FacebookSdk.sdkInitialize(this);
        adLoader = new BannerAdLoader();
        setContentView(R.layout.main_activity);
        analyticsLogger = AppEventsLogger.newLogger(getApplicationContext());
        context = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        drawer = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // setUp ties the drawer to the layout and the toolbar. Registering this activity as
        // listener lets drawer taps reach onItemSelected.
        drawer.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawer.setDrawerItemListener(this);

        contentFragment = new MainFragment();
        // The banner container is found inside the drawer fragment's view, so that view must
        // already exist at this point.
        adContainer = drawer.getView().findViewById(R.id.rlAdsNewFragmentMain);
        adLoader.loadBanner("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",this,adContainer,"MEDIUM_RECTANGLE");

        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, contentFragment).commit();
        }

        // Keeps the AudioManager in the static field; buttonListener takes its own from its context.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Runs on every onCreate. Starting a service that is already running delivers another
        // start call to it rather than creating a second instance.
        startService(new Intent(context, WarningService.class));

        // Shortcuts are created once. The flag is written with putBoolean and read back with
        // getBoolean.
        if (!Prefs.getInstance(this).getBoolean("isShortcut", false)) {
            createShortcut(ShortcutOptimizeActivity.class, getString(R.string.lbl_optimize_shortcut), R.mipmap.ic_optimize);
            createShortcut(ShortcutSavemodeActivity.class, getString(R.string.lbl_save_mode), R.mipmap.ic_save_mode);
            // The flag is set once both broadcasts are sent, whatever launchers do with them, so
            // later launches skip this block.
            Prefs.getInstance(this).putBoolean("isShortcut", true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // No back-stack entry means the main content is showing. The settings and more-apps items
        // are then visible and the title is the app name; otherwise both are hidden and the title
        // becomes the settings label.
        final boolean drawerOpen = getSupportFragmentManager().getBackStackEntryCount() == 0;
        menu.findItem(R.id.action_settings).setVisible(drawerOpen);
        menu.findItem(R.id.action_love).setVisible(drawerOpen);
        if (drawerOpen) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setTitle(R.string.app_name);
            }
        } else {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setTitle(R.string.action_settings);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears 'optimize_done' when the stored 'Optimize' time is more than three minutes old.
        // Example: with stored time T and destruction at T+200000 ms, T+180000 < T+200000, so the
        // mark is cleared and back stops offering the dialog; at T+100000 the mark stays. A
        // missing time reads as 0, so the mark is then cleared.
        long now = System.currentTimeMillis();
        long timeLastScan = Prefs.getInstance(context).getLong("Optimize", 0L);
        long cycleTime = 3 * 60 * 1000;
        if (timeLastScan + cycleTime < now) {
            Prefs.getInstance(context).putString("optimize_done", "");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the more-apps item is handled here. The settings item gets its click from the
        // listener set in onPrepareOptionsMenu, and every item still goes on to the superclass.
        if (id == R.id.action_love) {
            analyticsLogger.logEvent("MainScreen_IconMoreapp_Clicked");
            openMoreApps();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clicks on an action view don't reach onOptionsItemSelected, so the listener is attached
        // each time the menu is prepared. The menu resource must give action_settings an action
        // view.
        settingsActionView = menu.findItem(R.id.action_settings).getActionView();
        settingsActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsLogger.logEvent("Main_IconMenuSetting_Clicked");
                openSettings();
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }
}
