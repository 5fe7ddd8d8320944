/*
 * Collects running processes and builds app icons for them in static fields that other code reads.
 * loadApps resets the lists and runs a task. Its background step fills runningProcesses and
 * fetches ConsumeData's process list. Its post-execute step drops this app's own process, resolves
 * icons through loadAppIcons and wraps each found icon in an AppItem. The lists stay partly filled
 * until onPostExecute finishes, and each new call replaces them.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import torsazo.fastcharging.fastcharge.quickcharge.free.data.ConsumeData;
import torsazo.fastcharging.fastcharge.quickcharge.free.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public class RunningAppLoader {
    public static ArrayList<ActivityManager.RunningAppProcessInfo> runningProcesses;
    public static ArrayList<AppItem> appItems;
    public static ArrayList<Drawable> appIcons;

    public static ActivityManager activityManager;
    public static List<ConsumeData.ConsumeItem> processEntries;

    public static void loadApps(final Context context) {
        appItems = new ArrayList<>();
        processEntries = new ArrayList<>();
        runningProcesses = new ArrayList<>();

        AsyncTask<Void, Void, List<ConsumeData.ConsumeItem>> task = new AsyncTask<Void, Void, List<ConsumeData.ConsumeItem>>() {
            long start;

            @Override
            protected List<ConsumeData.ConsumeItem> doInBackground(Void... voids) {
                start = System.currentTimeMillis();
                // Fills runningProcesses in the background so loadAppIcons can use it on older API
                // levels.
                loadRunningProcesses(context);
                return ConsumeData.getProcessList();
            }

            @Override
            protected void onPostExecute(List<ConsumeData.ConsumeItem> processes) {
                for (ConsumeData.ConsumeItem process : processes) {
                    // Entries belonging to this app's own pid are left out.
                    if (process.pid != android.os.Process.myPid()) {
                        processEntries.add(process);
                    }
                }

                loadAppIcons(context);
                // appIcons holds one slot per process, with null where no package was found. Those
                // slots are dropped, so appItems can be shorter than the process list.
                for (Drawable icon : appIcons) {
                    AppItem item = new AppItem();
                    item.setIcon(icon);
                    item.setName("");
                    if (icon != null) {
                        appItems.add(item);
                    }
                }
            }
        };

        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // queue behind other tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadRunningProcesses(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        runningProcesses = new ArrayList<>();

        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processInfos) {
            // This app's own process is excluded here too, matching the filter applied to
            // ConsumeData entries.
            if (process.pid != android.os.Process.myPid()) {
                runningProcesses.add(process);
            }
            Log.e("< kitkat process:", String.valueOf(process));
        }
    }

    public static void loadAppIcons(Context context) {
        PackageManager packageManager = context.getPackageManager();
        appIcons = new ArrayList<>();

        // Above API 16 icons come from the collected process entries, otherwise from running process names
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            for (int i = 0; i < processEntries.size(); i++) {
                try {
                    // Looked up by package name. An unknown name adds null, so each index stays
                    // aligned with processEntries.
                    appIcons.add(packageManager.getApplicationIcon(processEntries.get(i).getPackageName()));
                    Log.e("appIcons: ", String.valueOf(packageManager.getApplicationIcon(processEntries.get(i).getPackageName())));
                } catch (PackageManager.NameNotFoundException e) {
                    appIcons.add(null);
                }
            }
        } else {
            for (int i = 0; i < runningProcesses.size(); i++) {
                try {
                    // processName is used as a package name, which resolves only when the process
                    // runs under its package's default name.
                    appIcons.add(packageManager.getApplicationIcon(runningProcesses.get(i).processName));
                    Log.e("appIcons: ", String.valueOf(packageManager.getApplicationIcon(runningProcesses.get(i).processName)));
                } catch (PackageManager.NameNotFoundException e) {
                    appIcons.add(null);
                }
            }
        }
    }
}
