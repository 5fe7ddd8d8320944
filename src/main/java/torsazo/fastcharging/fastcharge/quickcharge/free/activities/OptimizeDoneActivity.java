/*
 * Runs a timed clean-up screen: a spinning image plays while a handler ticks every half second,
 * killing the background processes of the first ten installed apps one at a time and showing each
 * app's icon with a sliding animation. On the eleventh tick it kills the background processes of
 * every non-system app except this one, then stops. A second timer hides the spinning layer after
 * five seconds and shows the done button, which closes the screen. The handler and the app counter
 * are static, so startOptimize resets the counter and onDestroy removes both pending callbacks.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class OptimizeDoneActivity extends AppCompatActivity {
    private static final String className = "torsazo.fastcharging.fastcharge.quickcharge.free.activities.OptimizeDoneActivity";
    /**
     * Static, so it outlives any one instance; the anonymous runnables posted here hold a
     * reference to the activity until they run or are removed.
     */
    private static Handler handler = new Handler();
    /**
     * Index into installedApps of the app handled by the latest tick; because it is static and
     * shared, startOptimize sets it back to -1 so the first tick lands on 0.
     */
    private static int appIndex = -1;
    AdView adView;
    ImageView blackHole;
    AppEventsLogger logger;
    LinearLayout nativeAdContainer;
    private LinearLayout doneButton;
    private List<ApplicationInfo> installedApps;
    private ApplicationInfo currentApp;
    private PackageManager packageManager;
    private ActivityManager activityManager;
    private LinearLayout appContainer;
    private FrameLayout optimizeLayout;
    private TextView appLabel;
    /**
     * Moves through 1 to 4 to pick the slide direction of the next icon, and is reset to 0 after
     * the fourth.
     */
    private int slideIndex = 0;
    private boolean finished = false;
    private String ownPackageName;
    /**
     * Each run advances appIndex; for 0 to 9 it handles that app and reposts itself 500 ms later,
     * so with the first run at 0 ms, index 9 comes at 4500 ms and index 10 at 5000 ms.
     */
    private Runnable killTicker = new Runnable() {
        @Override
        public void run() {
            slideIndex += 1;
            // Cleared on every tick, so only the latest app's icon is shown.
            appContainer.removeAllViews();
            appIndex += 1;
            if (appIndex < 10) {
                currentApp = installedApps.get(appIndex);
                // The number shown is appIndex itself, so the apps are labelled 0 to 9.
                appLabel.setText(getString(R.string.sms_optimize) + " " + appIndex + " " + getString(R.string.sm_app));
                System.out.println("app: " + currentApp.packageName);
                activityManager.killBackgroundProcesses(currentApp.packageName);
                ImageView view = new ImageView(OptimizeDoneActivity.this);
                view.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                // If the package can't be found, the stack trace is printed and the view is still
                // added, just without a background.
                try {
                    view.setBackground(packageManager.getApplicationIcon(currentApp.packageName));
                } catch (PackageManager.NameNotFoundException e) {

                    e.printStackTrace();
                }
                // Worked cycle: slideIndex goes 1, 2, 3, 4, so the icons slide left to right,
                // right to left, top to bottom, then bottom to top; at 4 it resets to 0 and the
                // next tick starts again at 1.
                if (slideIndex == 1) {
                    view.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_app_left_to_right));
                } else if (slideIndex == 2) {
                    view.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_app_right_to_left));
                } else if (slideIndex == 3) {
                    view.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_app_top_to_bot));
                } else {
                    view.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_app_bot_to_top));
                    if (slideIndex == 4) {
                        slideIndex = 0;
                    }
                }

                appContainer.addView(view);
            }
            // Final tick: goes over every installed app, skipping system apps and this app's own
            // package.
            if(appIndex == 10){
                try {
                    List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
                    ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    String myPackage = getApplicationContext().getPackageName();
                    for(ApplicationInfo packageInfo : packages) {
                        if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)continue;
                        if(packageInfo.packageName.equals(myPackage))continue;
                        mActivityManager.killBackgroundProcesses(packageInfo.packageName);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The removal and the return keep the repost below from running, which ends the
                // loop.
                handler.removeCallbacks(this);
                return;
            }
            handler.postDelayed(this, 500);
        }
    };

    private void onDoneShown() {

    }

    private Runnable finishTimer = new Runnable() {
        @Override
        public void run() {
            try {
                optimizeLayout.setVisibility(View.GONE);
                handler.postDelayed(this, 5000);
                handler.removeCallbacks(this);
                doneButton.setVisibility(View.VISIBLE);
                onDoneShown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Must run after bindViews, because it wires and animates the bound views. Posted runnables
     * never run inline, so the ticker's first run comes after this method has filled
     * packageManager, installedApps and activityManager, which it reads.
     */
    private void startOptimize() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logEvent("Opitmize_IconDone_Clicked");
                finish();
            }
        });
        optimizeLayout.setVisibility(View.VISIBLE);
        // The pivot is at half the view's own width and height, so the image turns about its
        // centre: one turn every 1.5 s, at steady speed, with no end.
        final RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1500);
        blackHole.startAnimation(rotateAnimation);


        appIndex = -1;
        // start queue
        handler.postDelayed(killTicker, 0);
        // Five seconds lines up with the ticker: ten ticks 500 ms apart reach index 10 at 5000 ms.
        handler.postDelayed(finishTimer, 5000);

        // bắt đầu giết app
        packageManager = getPackageManager();
        installedApps = packageManager.getInstalledApplications(0);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ownPackageName = getApplicationContext().getPackageName();

    }


    /**
     * The layout must already be set, or every lookup returns null.
     */
    private void bindViews() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container_main);
        adView = (AdView) findViewById(R.id.adview_google);
        doneButton = (LinearLayout) findViewById(R.id.btnDone);
        blackHole = (ImageView) findViewById(R.id.blackholde);
        appContainer = (LinearLayout) findViewById(R.id.appclear);
        optimizeLayout = (FrameLayout) findViewById(R.id.flOptimize);
        appLabel = (TextView) findViewById(R.id.tvApp);
    }


    /**
     * The Facebook SDK is initialised before its logger is created, and the views are bound before
     * startOptimize uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_optimize_done);
        FacebookSdk.sdkInitialize(getApplicationContext());
        logger = AppEventsLogger.newLogger(this);
        bindViews();
        startOptimize();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is static, so this screen's ticks are taken off it when the screen goes.
        handler.removeCallbacks(killTicker);
        handler.removeCallbacks(finishTimer);
    }

    /**
     * Facebook app-event tracking is turned off here and turned back on in onResume.
     */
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
