/*
 * Full-screen activity that shows one randomly chosen promoted app with its icon, title and
 * subtitle. Tapping any of these or the call-to-action button opens that app's store page and
 * closes the screen. onCreate creates the logger, picks the promo, binds the views and then fills
 * them, and Close only finishes.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;
import torsazo.fastcharging.fastcharge.quickcharge.free.model.AppItem;

import com.squareup.picasso.Picasso;
import com.facebook.appevents.AppEventsLogger;

public class CrossFullScreenAdView extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null when AdStorage returns no promo. loadAd then returns false and the views keep the
     * layout's own content.
     */
    AppItem adInfo;
    private ImageView iconView;
    private TextView titleView, subtitleView;
    private AppEventsLogger analytics;
    public ImageView closeButton;

    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.app_icon);
        titleView = (TextView) findViewById(R.id.main_text);
        subtitleView = (TextView) findViewById(R.id.sub_text);
        closeButton = (ImageView) findViewById(R.id.btnClose);
        ShiningButton btnCTa = (ShiningButton) findViewById(R.id.btnCTA);



        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a promo there is no store page to open, so only Close responds.
        if (adInfo != null) {
            iconView.setOnClickListener(this);
            titleView.setOnClickListener(this);
            subtitleView.setOnClickListener(this);
            btnCTa.setOnClickListener(this);
        }
    }

    public boolean loadAd() {
        if (adInfo != null) {

            // Two loads target iconView: this callback and the Picasso request below. On a cache
            // hit the callback runs at once, and the Picasso call that follows then puts its
            // placeholder or image into the same view.
            BitmapLoader.getInstance().loadBitmap(adInfo.getIconUrl(), new BitmapLoader.BitmapCallback() {
                @Override
                public void onLoaded(String url, Bitmap icon, Bitmap adBanner) {
                    if (icon != null) {
                        iconView.setImageBitmap(icon);
                    }
                }
            });

            Picasso.with(this)
                    .load(adInfo.getIconUrl())
                    .placeholder(R.drawable.cp_gift_icon)
                    .error(R.drawable.cp_gift_icon)
                    .into(iconView);

            // Logged as soon as a URL exists, before either image load finishes, so it counts
            // requests rather than icons shown.
            if (adInfo.getIconUrl() != null) {
                analytics.logEvent("Cross_All_IconAppLoaded");
            }

            titleView.setText(adInfo.getTitle());
            subtitleView.setText(adInfo.getSubtitle());

            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        analytics.logEvent("Ads_All_Clicked");
        analytics.logEvent("Cross_All_Click");
        // Dots are removed and only the last 26 characters are kept, so the event name is at most
        // 38 characters. For example, "org.sample.battery.quickchargerpro" becomes
        // "orgsamplebatteryquickchargerpro" (31 characters), which is cut to
        // "mplebatteryquickchargerpro".
        String name = adInfo.getPackageName().replaceAll("\\.", "");
        if (name.length() > 26) {
            name = name.substring(name.length() - 26, name.length());
            analytics.logEvent("Cross_" + name + "_Click");
        } else {
            analytics.logEvent("Cross_" + name + "_Click");
        }

        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + adInfo.getPackageName()));
        // The store page opens in its own task, and finish() then removes the promo so Back does
        // not return to it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_full_screen_layout);

        analytics = AppEventsLogger.newLogger(this);
        // This must come before bindViews, which wires the content listeners only for a non-null
        // promo. analytics must already exist because loadAd logs events.
        adInfo = AdStorage.getRandomAd(this);

        bindViews();
        loadAd();
    }

}
