/*
 * Reports whether a service of the given class appears among the services the ActivityManager
 * lists as running, matching on fully qualified class name.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class ServiceChecker {

    private static final String TAG = ServiceChecker.class.getName();

    public static boolean isServiceRunning(Context context,
                                           Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {

            // Returns true at the first match. An empty list, or no match among up to
            // Integer.MAX_VALUE entries, yields false.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.e("tesssst", service.service.getClassName());
                Log.e("tesssst", serviceClass.getName());
                return true;
            }
        }
        return false;
    }
}
