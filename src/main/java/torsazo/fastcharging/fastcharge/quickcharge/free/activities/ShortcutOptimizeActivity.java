/*
 * Runs a timed clean-up animation: two images spin in opposite directions while a handler shows
 * the icons of the first ten installed apps one at a time, every 500 ms, asking the system to kill
 * each one's background processes. On the eleventh tick it kills background processes of every
 * installed non-system app except this one and stops rescheduling itself, and a second task hides
 * the animation layer after 5 s. The handler and app index are static and shared by all instances,
 * so startOptimize resets the index and onDestroy removes both tasks. The success button stores a
 * done label and closes the screen.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import storage.prefs.util.Prefs;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class ShortcutOptimizeActivity extends Activity {
    private ActivityManager activityManager;
    private PackageManager packageManager;
    private String ownPackageName;
    private List<ApplicationInfo> installedApps;
    private ApplicationInfo currentApp;
    /**
     * Counts ticks 1 to 4 to pick the slide direction of each shown icon, then wraps.
     */
    private int animationIndex = 0;
    private boolean cancelled = false;
    private ImageView blackHole;
    private ImageView circleImage;
    private LinearLayout appContainer;
    /**
     * Static, so it would carry over between instances; startOptimize resets it to -1 so the first
     * tick moves it to 0.
     */
    private static int appIndex = -1;
    private FrameLayout optimizeLayout;
    /**
     * Created when the class loads, so it posts to the looper of the thread that first used this
     * class.
     */
    private static Handler handler = new Handler();
    LinearLayout successButton;
    AppEventsLogger analytics;
    LinearLayout adContainer;
    AdView adView;

    private void startOptimize(){
        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the localized done label as a string, not a boolean.
                Prefs.getInstance(ShortcutOptimizeActivity.this).putString("optimize_done", getString(R.string.lbl_done));
                finish();
            }
        });
        optimizeLayout.setVisibility(View.VISIBLE);
        // Pivots at the view's centre; linear interpolation keeps the speed constant, one full
        // turn per 1500 ms, repeating forever. The circle below turns the opposite way, 360 to 0.
        RotateAnimation rotAnim = new RotateAnimation(0.0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotAnim.setInterpolator(new LinearInterpolator());
        rotAnim.setRepeatCount(Animation.INFINITE);
        rotAnim.setDuration(1500);
        blackHole.startAnimation(rotAnim);

        RotateAnimation rotCircleAnim = new RotateAnimation(360f, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotCircleAnim.setInterpolator(new LinearInterpolator());
        rotCircleAnim.setRepeatCount(Animation.INFINITE);
        rotCircleAnim.setDuration(1500);
        circleImage.startAnimation(rotCircleAnim);

        appIndex = -1;
        // A delay of 0 still queues the task, so on the main thread it runs after onCreate returns
        // and the app list and managers assigned just below are ready by the first tick.
        handler.postDelayed(optimizeTask, 0);
        // 5000 ms matches the tick schedule: icons at 0, 500, ..., 4500 ms and the final sweep at
        // 5000 ms.
        handler.postDelayed(hideTask, 5000);
        packageManager = getPackageManager();
        installedApps = packageManager.getInstalledApplications(0);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ownPackageName = getApplicationContext().getPackageName();
    }

    // Shows and stops the first ten installed apps one by one, then stops all non-system apps
    private Runnable optimizeTask = new Runnable() {
        @Override
        public void run() {
            animationIndex++;
            // Only one icon is on screen at a time; the previous one is cleared on every tick.
            appContainer.removeAllViews();
            appIndex++;
            // Ticks with appIndex 0 to 9 show and stop one app each, in the order
            // getInstalledApplications returned.
            if(appIndex<10){
                currentApp = installedApps.get(appIndex);
                System.out.println("app: " + currentApp.packageName);
                activityManager.killBackgroundProcesses(currentApp.packageName);
            ImageView imageView = new ImageView(ShortcutOptimizeActivity.this);
            // Size is given in pixels, not dp.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
            try {
                imageView.setBackground(packageManager.getApplicationIcon(
                        currentApp.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(animationIndex ==1){
                imageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.slide_app_left_to_right));
            }
            else {
                if(animationIndex ==2){
                    imageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_app_right_to_left));
                } else {
                    if(animationIndex ==3){
                        imageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.slide_app_top_to_bot));
                    }
                    else {
                        imageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.slide_app_bot_to_top));
                        // After bottom-to-top the counter resets to 0, so the next increment
                        // starts again at 1: left-right, right-left, top-bottom, bottom-top.
                        if(animationIndex ==4){
                            animationIndex = 0;
                        }
                    }
                }
            }
            appContainer.addView(imageView);
            }
            // Reached on the eleventh tick, when appIndex goes from 9 to 10; the list is read
            // again here.
            if(appIndex ==10){
                try {

                    List<ApplicationInfo> packages = getPackageManager()
                            .getInstalledApplications(0);

                    ActivityManager am =
                            (ActivityManager) getSystemService(
                                    Context.ACTIVITY_SERVICE);

                    String packageName = getApplicationContext().getPackageName();
                    for (ApplicationInfo info : packages) {

                        // Any app with the system bit set is skipped, so only user-installed apps
                        // are stopped.
                        if (0 != (info.flags & ApplicationInfo.FLAG_SYSTEM)) {
                            continue;
                        }
                        // This app's own package is skipped so its processes are not killed.
                        if (info.packageName.equals(packageName)) {
                            continue;
                        }

                        am.killBackgroundProcesses(info.packageName);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning before the postDelayed below ends the loop; removeCallbacks also drops
                // any copy of this task still queued.
                handler.removeCallbacks(this);
                return;
            }
            handler.postDelayed(this, 500);
        }
    };

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            try {
                optimizeLayout.setVisibility(View.GONE);
                // Posting and then removing this task leaves nothing queued, so the hide runs
                // once.
                handler.postDelayed(this, 5000);
                handler.removeCallbacks(this);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private void initViews() {
        adContainer = findViewById(R.id.native_ad_container_main);
        adView = findViewById(R.id.adview_google);
        blackHole = findViewById(R.id.blackholde);
        circleImage = findViewById(R.id.imgCircle);
        appContainer = findViewById(R.id.appclear);
        optimizeLayout = findViewById(R.id.flOptimize);
        successButton = findViewById(R.id.btnSuccess);
    }

    private void initExtras() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_shortcut_optimize);

        FacebookSdk.sdkInitialize(getApplicationContext());
        analytics = AppEventsLogger.newLogger(this);
        // Logged on every open of this screen, before the clean-up starts.
        analytics.logEvent("Shortcut_Optimize_Clicked");

        initViews();
        initExtras();
        startOptimize();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so back does not close this screen. Any other key
        // returns false, reported as unhandled without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelled = true;
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is static, so this screen's tasks are taken off it when the screen goes.
        handler.removeCallbacks(optimizeTask);
        handler.removeCallbacks(hideTask);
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
