/*
 * RecyclerView adapter listing apps from an AppItem list. Each row shows the app's label and icon,
 * looked up through PackageManager by package name, plus a checkbox mirroring AppItem.checked. The
 * list is stored by reference, so check changes land in the caller's AppItem objects. Tapping the
 * row or the checkbox flips the flag, and an analytics event is logged each time a row is bound.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;
import torsazo.fastcharging.fastcharge.quickcharge.free.model.AppItem;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;

public class BoosterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<AppItem> apps;
    private Context context;
    /**
     * Assigned in onCreateViewHolder, which RecyclerView calls before a new holder is first bound,
     * so onBindViewHolder finds it set; each created holder replaces it with a fresh logger.
     */
    AppEventsLogger analytics;

    public BoosterAdapter(ArrayList<AppItem> apps, Context context) {
        this.apps = apps;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_optimize, parent, false);
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        analytics = AppEventsLogger.newLogger(context);
        return new BoosterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppItem appItem = apps.get(position);
        final BoosterViewHolder holderItem = (BoosterViewHolder) holder;
        // A null entry leaves the recycled holder's views and listeners as they were.
        if (appItem != null) {
            try {
                // If the package is no longer installed, NameNotFoundException is caught and the
                // label keeps whatever text the recycled view had.
                holderItem.name.setText(context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(appItem.getPackageName(), PackageManager.GET_META_DATA)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                holderItem.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(appItem.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            holderItem.checkBox.setChecked(appItem.isChecked());
            // Tapping the row flips the checkbox view and appItem.checked with it, since setChecked
            // does not fire the checkbox's click listener.
            holderItem.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isChecked = holderItem.checkBox.isChecked();
                    holderItem.checkBox.setChecked(!isChecked);
                    appItem.setChecked(!isChecked);
                }
            });
            // Fires on every bind, including rebinds from scrolling and notifyDataSetChanged;
            // setChecked stores back the value already held.
            if (appItem.checked) {
                appItem.setChecked(true);
                analytics.logEvent("PowerOptimize_Checkbox_Checked");
            } else {
                analytics.logEvent("PowerOptimize_Checkbox_unCheck");
                appItem.setChecked(false);
            }
            holderItem.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // XOR with true flips the flag. The CheckBox has already toggled its own view
                    // on click, and notifyDataSetChanged rebinds every row so views and flags
                    // agree again.
                    appItem.checked ^= true;
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Caches the four views of item_optimize; container is the tappable row area.
     */
    public class BoosterViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private CheckBox checkBox;
        private RelativeLayout container;

        public BoosterViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imgPhoneBooster);
            name = (TextView) itemView.findViewById(R.id.tvName);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbBooster);
            container = (RelativeLayout) itemView.findViewById(R.id.btnPhoneBooster);
        }
    }

}
