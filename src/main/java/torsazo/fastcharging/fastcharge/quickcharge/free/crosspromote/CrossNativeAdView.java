/*
 * Card placed from a layout that shows one random promoted app. Tapping the card or its download
 * button opens that app's store page. The promo is chosen once while the view is constructed, and
 * without one the view hides itself.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;
import torsazo.fastcharging.fastcharge.quickcharge.free.model.AppItem;

import com.facebook.appevents.AppEventsLogger;
import com.squareup.picasso.Picasso;

public class CrossNativeAdView extends FrameLayout implements View.OnClickListener {

    private Button downloadButton;
    private ImageView iconView;
    private String packageName;
    private TextView titleView, subtitleView;
    /**
     * Kept so onClick can start the store activity and show the toast.
     */
    private Context context;
    private AppEventsLogger analytics;


    public CrossNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews(context);
    }

    private void initViews(Context context) {
        analytics = AppEventsLogger.newLogger(context);
        // With this as root, the layout is attached to the frame and the returned view is this
        // view itself. The click listener set on it therefore covers the whole card.
        View view = inflate(context, R.layout.cp_native_layout, this);
        iconView = (ImageView) view.findViewById(R.id.app_icon);
        titleView = (TextView) view.findViewById(R.id.main_text);
        subtitleView = (TextView) view.findViewById(R.id.sub_text);
        downloadButton = (Button) view.findViewById(R.id.download_icon);
        downloadButton.setOnClickListener(this);
        view.setOnClickListener(this);
        AppItem ad = AdStorage.getRandomAd(context);
        if (ad == null) {
            // The listeners are already set, but a GONE view takes no touches, and packageName
            // stays null.
            setVisibility(GONE);
            return;
        }
        packageName = ad.getPackageName();
        titleView.setText(ad.getTitle());
        subtitleView.setText(ad.getSubtitle());
        Picasso.with(context).load(ad.getIconUrl()).placeholder(R.drawable.cp_gift_icon).error(R.drawable.cp_gift_icon).into(iconView);
    }


    @Override
    public void onClick(View view) {

        try {

            analytics.logEvent("Cross_All_Click");
            analytics.logEvent("Ads_All_Clicked");
            // Uses the same naming as the full-screen promo: dots removed, then only the last 26
            // characters kept.
            String name = packageName.replaceAll("\\.", "");

            if (name.length() > 26) {
                name = name.substring(name.length() - 26, name.length());
                analytics.logEvent("Cross_" + name + "_Click");
            } else {
                analytics.logEvent("Cross_" + name + "_Click");
            }

            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // NEW_TASK is needed because context may not be an Activity. If no app handles the
            // link, the toast is shown instead.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No activity found", Toast.LENGTH_SHORT).show();
        }
    }
}
