/*
 * Lists the packages of other apps with running services and kills background processes when the
 * optimize button is tapped. onCreate binds the views, then initData builds the list from
 * ActivityManager and wires the back and optimize buttons. The processes to kill come from
 * RunningAppLoader's static fields, which must be filled before optimize is tapped. Leaving by
 * back writes 'scanning' to 'optimize_done', while optimizing writes the done label that
 * MainActivity's back handling checks, then opens the done screen.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.activities;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import storage.prefs.util.Prefs;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;
import torsazo.fastcharging.fastcharge.quickcharge.free.adapter.BoosterAdapter;
import torsazo.fastcharging.fastcharge.quickcharge.free.data.ConsumeData;
import torsazo.fastcharging.fastcharge.quickcharge.free.utils.RunningAppLoader;
import torsazo.fastcharging.fastcharge.quickcharge.free.model.AppItem;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class OptimizeActivity extends AppCompatActivity {
    private static final String TAG = OptimizeActivity.class.getName();
    /**
     * Set in initData to RunningAppLoader's list itself, not a copy.
     */
    public static ArrayList<ActivityManager.RunningAppProcessInfo> runningProcesses;
    /**
     * Assigned by killProcesses on each call.
     */
    public static ActivityManager activityManager;
    private RecyclerView recyclerView;
    private BoosterAdapter adapter;
    private Context context;
    private boolean initialized = false;
    private TextView totalConsumeText;
    private ImageView backButton;
    private Button optimizeButton;
    /**
     * Static list that initData rebuilds on each call.
     */
    private static ArrayList<AppItem> processList;
    ActivityManager serviceManager;
    ArrayList<String> packageNames;
    AppEventsLogger analyticsLogger;

	/**
	 * Kills by package, using the text before any ':' in a process name, so 'pkg:remote' becomes
	 * 'pkg'. Outside API 19 it uses the entries in list. On API 19 it kills every entry in
	 * runningProcesses instead, which must then be non-null, and list must also be non-null
	 * because its size is read.
	 */
	public static void killProcesses(Context context, List<ConsumeData.ConsumeItem> list, ArrayList<ActivityManager.RunningAppProcessInfo> runningProcesses) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager = am;
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
			// On other versions a null list kills nothing.
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					final ConsumeData.ConsumeItem item = list.get(i);

					String processName = item.getProcessName();
					processName = processName.split(":")[0];
					am.killBackgroundProcesses(processName);

				}
			}

		} else {
			// On API 19 every running process is killed
			for(int i = 0; i< runningProcesses.size(); i++){
                am.killBackgroundProcesses(runningProcesses.get(i).processName.split(":")[0]);
                if (list.size() - 1 == 0) {
                    Log.e(TAG, runningProcesses.get(i).processName.split(":")[0]);
                } else
                    Log.e(TAG, runningProcesses.get(i).processName.split(":")[0]);
            }
        }

    }

    /**
     * Collects distinct package names from running services and skips this app's own. Each name is
     * checked against the list by a linear scan before it is added. Example: services from
     * packages a, b, a and this app give [a, b].
     */
    private void initData() {

        runningProcesses = new ArrayList<>();
        runningProcesses = RunningAppLoader.runningProcesses;
        processList = new ArrayList<>();

        packageNames = new ArrayList<String>();
        serviceManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = serviceManager.getRunningServices(
                Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            boolean isPast = false;
            for (int i = 0; i < packageNames.size(); i++) {
                if (info.service.getPackageName().equals(packageNames.get(i)))
                    isPast = true;
            }
            if (!isPast) {
                if (!info.service.getPackageName().equals(getApplicationContext().getPackageName()))
                    packageNames.add(info.service.getPackageName());
            }
        }
        for (int i = 0; i < packageNames.size(); i++) {
            // The package name is used as the display name as well; no label lookup is made.
            AppItem item = new AppItem();
            item.setName(packageNames.get(i));
            item.setPackageName(packageNames.get(i));
            processList.add(item);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsLogger.logEvent("PowerOptimize_IconBack_Clicked");
                finish();
                // The write runs after finish because finish only schedules destruction.
                Prefs.getInstance(OptimizeActivity.this).putString("optimize_done", "scanning");
            }
        });

        // Relies on context, which onCreate assigns before calling initData.
        adapter = new BoosterAdapter(processList,context);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // A one-column grid lays the items out as a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));


        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsLogger.logEvent("PowerOptimize_ButtonOptimize_Clicked");

                // Kills from RunningAppLoader.processEntries, not from the service list shown in
                // the adapter.
                killProcesses(OptimizeActivity.this, RunningAppLoader.processEntries, runningProcesses);
                // MainActivity.onBackPressed compares 'optimize_done' against this same label.
                Prefs.getInstance(context).putString("optimize_done", getString(R.string.lbl_done));
                Intent intent = new Intent(context, OptimizeDoneActivity.class);
                startActivity(intent);
                OptimizeActivity.this.finish();

                // Dismiss the notification
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses id 1; MainActivity's receiver cancels id 0.
                notificationManager.cancel(1);
            }
        });

    }


    private void findViews() {
        backButton = findViewById(R.id.btnBack);
        recyclerView = findViewById(R.id.rcvConsumes);
        totalConsumeText = findViewById(R.id.tvTotalAppConsumeTop);
        optimizeButton = findViewById(R.id.btnOptimize);
    }

    @Override
    public void onBackPressed() {
        // Writes the same 'scanning' mark as the on-screen back button.
        Prefs.getInstance(context).putString("optimize_done", "scanning");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_optimize);
        FacebookSdk.sdkInitialize(getApplicationContext());
        analyticsLogger = AppEventsLogger.newLogger(this);
        context = this;
        // The views must be found before initData attaches listeners and the adapter to them.
        findViews();
        initData();

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the deactivateApp call in onPause.
        AppEventsLogger.activateApp(this);
    }
}
