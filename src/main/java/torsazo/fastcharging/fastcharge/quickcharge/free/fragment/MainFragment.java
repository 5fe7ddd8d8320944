/*
 * Drives the main screen: it shows the battery percent and a rough remaining time, and runs an
 * optimize flow gated by ads and a three-minute cooldown. onCreateView inflates the layout, binds
 * the views and starts a banner through bindViews, starts a background app load, and wires the
 * buttons in setupViews. onResume then restores the optimize button's state from the
 * "optimize_done" and "Optimize" preferences. Each ad-gated tap goes through
 * adLoader.showInterstitial, and its action runs in the ad callback. startScan counts from 0 to
 * 100 on a Timer thread, posts text updates through handler, and opens OptimizeActivity once the
 * count is done.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.OptimizeActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.OptimizeDoneDialog;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.SaveModeActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.SettingActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote.AdStorage;
import torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote.CrossFullScreenAdView;
import torsazo.fastcharging.fastcharge.quickcharge.free.utils.RunningAppLoader;

import com.ads.manager.AdCallback;
import com.ads.manager.BannerAdLoader;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;

import storage.prefs.util.Prefs;

import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends Fragment {
    View rootView;

    private Context appContext;
    private TextView batteryText, timeText;
    AppEventsLogger analytics;
    private TextView saveModeButton;
    private ImageView optimizeButton;
    private TextView scanText, scanningText;
    private LinearLayout settingButton, moreAppsButton;
    LinearLayout nativeAdContainer;
    RelativeLayout adContainer;
    AdView adView;
    private static final String TAG = MainFragment.class.getName();
    /**
     * Shared between the Timer thread, which increments it in advanceProgress, and
     * progressUpdater, which reads it on the handler's thread.
     */
    int progress = 0;
    /**
     * Created along with the fragment, so posted runnables run on the looper of the thread that
     * constructed it, where the text views are updated.
     */
    final Handler handler = new Handler();
    BannerAdLoader adLoader;
    /**
     * startScan replaces this timer on each scan, and onDestroy cancels it.
     */
    Timer timer = new Timer();

    final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            scanText.setText(String.valueOf(progress) + "%");
        }
    };

    private void openMoreApps() {
        // The cross-promotion screen opens only when AdStorage returns stored ads. Otherwise the
        // store listing opens through a view intent.
        if (AdStorage.loadAds(getActivity()) != null) {
            try {
                analytics.logEvent("Cross_All_Show");
                Intent i = new Intent(getActivity(), CrossFullScreenAdView.class);
                startActivity(i);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
            }
        }
    }

    private void setupViews() {
        batteryText.setText(getBatteryPercent() + "%");
        saveModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs in onAdsFinished whatever canOpen reports, so the save mode
                // screen opens after the interstitial either shows or is skipped.
                adLoader.showInterstitial("", getActivity(), 100, new AdCallback() {
                    @Override
                    public void onAdsFinished(boolean canOpen) {
                        analytics.logEvent("Main_ButtonSaveMode_Clicked");
                        Intent saveMode = new Intent(appContext, SaveModeActivity.class);
                        startActivity(saveMode);
                    }
                });
            }
        });
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adLoader.showInterstitial("", getActivity(), 100, new AdCallback() {
                    @Override
                    public void onAdsFinished(boolean canOpen) {
                        // A scan left in the "scanning" state restarts with no cooldown check and
                        // no timestamp update.
                        if (Prefs.getInstance(appContext).getString("optimize_done").equals("scanning")) {
                            scanningText.setVisibility(View.VISIBLE);
                            startScan();
                        } else {
                            long lastTimeStamp = Prefs.getInstance(appContext).getLong("Optimize", 0L);
                            long currentTimeStamp = System.currentTimeMillis();
                            // 3 * 60 * 1000 is 180000 ms. After a scan starts, the next one is
                            // blocked until more than three minutes have passed, and a tap inside
                            // that window only logs an event.
                            if (lastTimeStamp + (3 * 60 * 1000) < currentTimeStamp) {
                                scanningText.setVisibility(View.VISIBLE);
                                startScan();
                                // The timestamp is stored as the scan starts, so the cooldown
                                // counts from the tap that began it.
                                Prefs.getInstance(appContext).putLong("Optimize", currentTimeStamp);
                            } else {
                                analytics.logEvent("Main_CircleDone_Clicked");
                            }
                        }
                    }
                });
            }
        });
        saveModeButton.setText(Prefs.getInstance(getActivity()).getString("save_mode", getString(R.string.lbl_save_mode_status)));

        // Rough time in minutes derived from battery level and voltage, shown as hours and minutes
        Intent batteryStatus = getBatteryStatus();
        // Level over scale as a percentage: a level of 45 on a scale of 100 gives 45.0. The int
        // cast below drops any fraction.
        float batteryLevel = 100 * ((float) (batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1)) / (float) (batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1)));
        float batteryVoltage = batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_VOLTAGE, 0);
        // Integer arithmetic: level 50 at a voltage of 4000 gives 200000 / 18000 = 11, shown as
        // "0h 11m". Level 100 at 4200 gives 23 minutes.
        int batteryTime = ((int) batteryLevel) * ((int) batteryVoltage) / 18000;
        int minute = batteryTime % 60;
        timeText.setText(String.valueOf(batteryTime / 60) + "h " + String.valueOf(minute) + "m");
    }

    private Intent getBatteryStatus() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without listening for later changes.
        return getActivity().registerReceiver(null, ifilter);
    }

    private void bindViews(View rootView) {
        nativeAdContainer = (LinearLayout) rootView.findViewById(R.id.native_ad_container_main);
        adView = (AdView) rootView.findViewById(R.id.adview_google);
        scanText = (TextView) rootView.findViewById(R.id.tvScan);
        timeText = (TextView) rootView.findViewById(R.id.tvTime);
        batteryText = (TextView) rootView.findViewById(R.id.tvBattery);
        optimizeButton = (ImageView) rootView.findViewById(R.id.btnOptimize);
        saveModeButton = (TextView) rootView.findViewById(R.id.btnSaveMode);
        scanningText = (TextView) rootView.findViewById(R.id.tvScanning);
        adContainer = (RelativeLayout) rootView.findViewById(R.id.rlAdsNew);
        // The same loader serves this banner and the interstitials for every ad-gated button, so
        // bindViews must run before those listeners can be used.
        adLoader = new BannerAdLoader();
        adLoader.loadBanner("",getActivity(),adContainer,"");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(getActivity());
        saveModeButton = (TextView) rootView.findViewById(R.id.btnSaveMode);
        // The label is re-read on each resume, so a value stored in the "save_mode" preference
        // shows when the user returns.
        saveModeButton.setText(Prefs.getInstance(getActivity()).getString("save_mode", getString(R.string.lbl_save_mode_status)));
        String optimize_done = Prefs.getInstance(appContext).getString("optimize_done", getString(R.string.lbl_scan));
        // Compares against the localized done label, so the stored value must have been written
        // from the same string resource.
        if (optimize_done.equals(getString(R.string.lbl_done))) {
            scanText.setText(optimize_done);
            optimizeButton.setImageResource(R.drawable.ic_optimize_done);
            scanningText.setVisibility(View.GONE);
            // Once done, the optimize button opens the done dialog instead of scanning, until the
            // cooldown branch below replaces this listener.
            optimizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adLoader.showInterstitial("", getActivity(), 100, new AdCallback() {
                        @Override
                        public void onAdsFinished(boolean canOpen) {
                            startActivity(new Intent(getActivity(), OptimizeDoneDialog.class));
                        }
                    });
                }
            });
        } else if (optimize_done.equals("scanning")) {
            scanText.setText(getString(R.string.lbl_scan));
            optimizeButton.setImageResource(R.drawable.ic_optimize);
            scanningText.setVisibility(View.GONE);
        }
        long lastTimeStamp = Prefs.getInstance(appContext).getLong("Optimize", 0L);
        long currentTimeStamp = System.currentTimeMillis();
        // Runs after the state checks. Once more than three minutes have passed since the last
        // scan, it overrides even the done state and restores the scan label, image and click
        // behavior.
        if (lastTimeStamp + (3 * 60 * 1000) < currentTimeStamp) {
            scanText.setText(R.string.lbl_scan);
            optimizeButton.setImageResource(R.drawable.ic_optimize);
            scanningText.setVisibility(View.GONE);
            optimizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the optimize listener in setupViews, so a change to one should
                    // be made to both.
                    adLoader.showInterstitial("", getActivity(), 100, new AdCallback() {
                        @Override
                        public void onAdsFinished(boolean canOpen) {
                            if (Prefs.getInstance(appContext).getString("optimize_done").equals("scanning")) {
                                scanningText.setVisibility(View.VISIBLE);
                                startScan();
                            } else {
                                long lastTimeStamp = Prefs.getInstance(appContext).getLong("Optimize", 0L);
                                long currentTimeStamp = System.currentTimeMillis();
                                if (lastTimeStamp + (3 * 60 * 1000) < currentTimeStamp) {
                                    scanningText.setVisibility(View.VISIBLE);
                                    startScan();
                                    Prefs.getInstance(appContext).putLong("Optimize", currentTimeStamp);
                                } else {
                                    analytics.logEvent("Main_CircleDone_Clicked");
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: analytics and adLoader must exist before setupViews wires listeners
        // that use them, and appContext must be set before setupViews reads preferences.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        analytics = AppEventsLogger.newLogger(FacebookSdk.getApplicationContext());
        bindViews(rootView);
        appContext = getActivity();

        settingButton = (LinearLayout) rootView.findViewById(R.id.btnSetting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("MainScreen_ButtonSetting_Clicked");
                openSettings();
            }
        });
        moreAppsButton = (LinearLayout) rootView.findViewById(R.id.btnMoreApp);
        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("MainScreen_ButtonMoreapp_Clicked");
                openMoreApps();
            }
        });

        // Runs on a plain thread; RunningAppLoader fills its static lists for other screens to
        // read.
        preloadRunningApps();
        setupViews();
        return rootView;
    }

    public void openSettings() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any scan still counting, so advanceProgress stops running once the fragment is
        // destroyed.
        timer.cancel();
    }

    public int getBatteryPercent() {
        Intent batteryStatus = getBatteryStatus();
        // With no battery intent, the result is 0 rather than a computed percentage.
        if (batteryStatus != null) {
            float batteryLevel = 100 * ((float) (batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1)) / (float) (batteryStatus.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1)));
            return (int) batteryLevel;
        } else {
            return 0;
        }
    }

    void preloadRunningApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RunningAppLoader.loadApps(FacebookSdk.getApplicationContext());
            }
        }).start();
    }

    public void startScan() {
        analytics.logEvent("Main_CircleScanNow_Clicked");
        progress = 0;
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                advanceProgress();
            }
        };
        // A scan started again replaces the running one.
        timer.cancel();
        timer = new Timer();
        // Ticks every 20 ms starting now. One hundred ticks take about 2 seconds to reach 100%,
        // and the next tick opens OptimizeActivity.
        timer.schedule(t, 0, 20);
    }

    /**
     * Called from the Timer thread. Text changes go through handler. The first tick with progress
     * already at 100 starts OptimizeActivity and cancels the timer, so the activity opens only
     * once per scan.
     */
    public void advanceProgress() {
        if (progress < 100) {
            progress++;
            handler.post(progressUpdater);
        } else {
            startActivity(new Intent(appContext, OptimizeActivity.class));
            timer.cancel();
        }
    }
}
