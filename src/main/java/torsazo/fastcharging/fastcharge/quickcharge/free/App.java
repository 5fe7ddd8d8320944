/*
 * Application subclass that keeps itself in the static appContext and starts WarningService at
 * launch when it is not already running.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free;

import android.content.Context;
import android.content.Intent;

import torsazo.fastcharging.fastcharge.quickcharge.free.service.WarningService;
import torsazo.fastcharging.fastcharge.quickcharge.free.utils.ServiceChecker;

import com.core.BaseApplication;

public class App extends BaseApplication{
    static Context appContext;
    public static boolean warningEnabled = true;
   @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // The check stops each process start from issuing a duplicate start request.
        if (!ServiceChecker.isServiceRunning(this, WarningService.class)) {
            startService(new Intent(getApplicationContext(), WarningService.class));
        }
    }
}
