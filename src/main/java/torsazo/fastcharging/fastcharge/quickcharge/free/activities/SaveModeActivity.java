/*
 * Lets the user pick one of four power-saving profiles, stored in Prefs as typeSaveMode 0 to 3:
 * prolog, general, sleep and custom. On opening, the screen marks the stored profile's radio
 * button. Tapping a radio button only moves the mark. Tapping a profile row logs an event, stores
 * that row's code and opens the matching profile screen. The edit icon acts like the custom row
 * but logs nothing. While the views are bound, a banner ad is loaded into its own layout.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import storage.prefs.util.Prefs;

import com.ads.manager.BannerAdLoader;

public class SaveModeActivity extends AppCompatActivity {
    AppEventsLogger logger;
    LinearLayout adContainer;
    AdView adView;
    RelativeLayout adLayout;
    /**
     * Created in onCreate before bindViews, which uses it to load the banner.
     */
    BannerAdLoader adHelper;
    private LinearLayout prologButton;
    private LinearLayout generalButton;
    private LinearLayout sleepButton;
    private LinearLayout customButton;
    private RadioButton prologRadio;
    private RadioButton generalRadio;
    private RadioButton sleepRadio;
    private RadioButton customRadio;
    private ImageView editButton;
    private ImageView backButton;
    private boolean initialized = false;

    /**
     * Checks the radio button for the given code and unchecks the other three, so only one is
     * marked. For example, 2 checks only sleepRadio. A code outside 0 to 3 leaves all four as they
     * are.
     */
    private void selectMode(int mode) {
        switch (mode) {
            case 0:
                prologRadio.setChecked(true);
                generalRadio.setChecked(false);
                sleepRadio.setChecked(false);
                customRadio.setChecked(false);
                break;
            case 1:
                prologRadio.setChecked(false);
                generalRadio.setChecked(true);
                sleepRadio.setChecked(false);
                customRadio.setChecked(false);
                break;
            case 2:
                prologRadio.setChecked(false);
                generalRadio.setChecked(false);
                sleepRadio.setChecked(true);
                customRadio.setChecked(false);
                break;
            case 3:
                prologRadio.setChecked(false);
                generalRadio.setChecked(false);
                sleepRadio.setChecked(false);
                customRadio.setChecked(true);
                break;
            default:
                return;
        }
    }

    private void initExtras() {

    }


    /**
     * On API 15 and up, it first marks the stored code, using 0 (prolog) when nothing has been
     * stored.
     */
    private void setupClickListeners() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            selectMode(Prefs.getInstance(getApplicationContext()).getInt("typeSaveMode", 0));
        }

        // Radio taps change only the mark, not the stored code, so the next time this screen opens
        // it shows the last saved profile.
        prologRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(0);
            }
        });

        generalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(1);
            }
        });

        sleepRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(2);
            }
        });

        customRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(3);
            }
        });

        // Each row stores its code before opening its profile screen, so the mark and the stored
        // code agree.
        prologButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logEvent("Savemode_Prolog_Selected");
                Prefs.getInstance(getApplicationContext()).putInt("typeSaveMode", 0);
                selectMode(0);
                startActivity(new Intent(SaveModeActivity.this, PrologActivity.class));
            }
        });

        generalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logEvent("Savemode_General_Selected");
                Prefs.getInstance(getApplicationContext()).putInt("typeSaveMode", 1);
                selectMode(1);
                startActivity(new Intent(SaveModeActivity.this, GeneralActivity.class));
            }
        });

        sleepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logEvent("Savemode_Sleep_Selected");
                Prefs.getInstance(getApplicationContext()).putInt("typeSaveMode", 2);
                selectMode(2);
                startActivity(new Intent(SaveModeActivity.this, SleepActivity.class));
            }
        });

        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logEvent("Savemode_Custom_Selected");
                Prefs.getInstance(getApplicationContext()).putInt("typeSaveMode", 3);
                selectMode(3);
                startActivity(new Intent(SaveModeActivity.this, EditCustomSaveModeActivity.class));
            }
        });

        // Has the same effect as the custom row, but logs no event.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.getInstance(getApplicationContext()).putInt("typeSaveMode", 3);
                selectMode(3);
                startActivity(new Intent(SaveModeActivity.this, EditCustomSaveModeActivity.class));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logEvent("Savemode_IconBack_Clicked");
                finish();
            }
        });
        // Also runs on API levels below 15, where the marking above is skipped.
        restoreSelection();
    }

    /**
     * Reads typeSaveMode, defaulting to 0, and checks the matching radio button without unchecking
     * the others. An unknown code returns without checking any.
     */
    private void restoreSelection() {
        int code = Prefs.getInstance(getApplicationContext()).getInt("typeSaveMode", 0);
        RadioButton radioButton;
        switch (code) {
            case 0:
                radioButton = prologRadio;
                break;
            case 1:
                radioButton = generalRadio;
                break;
            case 2:
                radioButton = sleepRadio;
                break;
            case 3:
                radioButton = customRadio;
                break;
            default:
                return;
        }
        radioButton.setChecked(true);
    }

    /**
     * Starts the banner load, as a medium rectangle, as soon as adLayout is found; adHelper must
     * already exist, and onCreate creates it first.
     */
    private void bindViews() {
        adContainer = (LinearLayout) findViewById(R.id.native_ad_container_main);
        adView = (AdView) findViewById(R.id.adview_google);
        prologButton = (LinearLayout) findViewById(R.id.btnProlog);
        generalButton = (LinearLayout) findViewById(R.id.btnGeneral);
        sleepButton = (LinearLayout) findViewById(R.id.btnSleep);
        customButton = (LinearLayout) findViewById(R.id.btnCustom);
        prologRadio = (RadioButton) findViewById(R.id.rabProlog);
        generalRadio = (RadioButton) findViewById(R.id.rabGeneral);
        sleepRadio = (RadioButton) findViewById(R.id.rabSleep);
        customRadio = (RadioButton) findViewById(R.id.rabCustom);
        editButton = (ImageView) findViewById(R.id.btnEdit);
        backButton = (ImageView) findViewById(R.id.btnBack);
        adLayout = (RelativeLayout) findViewById(R.id.rlAdsSaveMode);
        adHelper.loadBanner("ca-app-pub-0000000000000000/0000000000", SaveModeActivity.this, adLayout, "MEDIUM_RECTANGLE");
    }


    /**
     * The logger and adHelper are made before bindViews, and the views are bound before
     * setupClickListeners wires and marks them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_save_mode);
        FacebookSdk.sdkInitialize(getApplicationContext());
        logger = AppEventsLogger.newLogger(this);
        adHelper = new BannerAdLoader();
        bindViews();
        initExtras();
        setupClickListeners();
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
