/*
 * Drives the real launch path under Robolectric. App's startup is expected to start
 * WarningService, and a sticky battery broadcast of 57 out of 100 seeds the level. The launcher
 * intent then builds the splash, whose next started activity must be MainActivity. That activity
 * is built from the same intent and checked for its level text, its drawer rows and the two
 * shortcut broadcasts. Finally it is recreated to show that it still holds a single fragment.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import torsazo.fastcharging.fastcharge.quickcharge.free.activities.MainActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.ShortcutOptimizeActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.ShortcutSavemodeActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.service.WarningService;

/**
 * The launcher entry of the manifest opens the splash, which opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreenWithDrawerAndAsksForShortcutsOnFirstRun() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // The application object is created before the test body runs, so its startService call is
        // already recorded as the next started service.
        assertEquals(WarningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Sent as sticky so that a receiver the main screen registers later still reads it; 57 of
        // scale 100 should show as "57%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // Resolved from the manifest's launcher entry, so the test follows whatever activity that
        // entry names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume; within them the splash must start the main screen
        // and finish.
        OneAC splash = Robolectric.buildActivity(OneAC.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent the splash sent, so the main screen sees whatever extras the
        // splash put on it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = screen.get();
        assertEquals("57%", ((TextView) main.findViewById(R.id.tvBattery)).getText().toString());
        RecyclerView drawerList = main.findViewById(R.id.drawerList);
        // The adapter count checks the data, while the loop below only sees rows that have been
        // laid out, which here must cover all four.
        assertEquals(4, drawerList.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawerList.getChildCount(); i++) {
            rows.add(((TextView) drawerList.getChildAt(i).findViewById(R.id.tvMenu)).getText().toString());
        }
        assertEquals(List.of("Rate app", "Share app", "More apps", "Settings"), rows);

        List<String> shortcuts = new ArrayList<>();
        // Robolectric records every broadcast sent; only the launcher install-shortcut action is
        // kept, in send order, and its EXTRA_SHORTCUT_INTENT names the activity the shortcut
        // opens.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                shortcuts.add(target.getComponent().getClassName());
            }
        }
        assertEquals(List.of(ShortcutOptimizeActivity.class.getName(), ShortcutSavemodeActivity.class.getName()), shortcuts);

        // Turned, the screen keeps one main fragment.
        screen.recreate();
        // A fragment added again on recreate would appear as a second child, so exactly one child
        // shows that the main fragment is added once.
        ViewGroup content = screen.get().findViewById(R.id.fragment_container);
        assertEquals(1, content.getChildCount());
    }
}
