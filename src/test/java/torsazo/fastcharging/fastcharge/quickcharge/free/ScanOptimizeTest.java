/*
 * Robolectric tests that drive the scan-and-optimize flow. The main screen reads a sticky battery
 * broadcast and stored Prefs values. A tap on its optimize button starts a scan whose background
 * timer opens the optimize list, and that list's optimize button kills background packages, stores
 * "Done" and opens the done screen. Other tests advance a paused main looper to run the timed kill
 * sequence of OptimizeDoneActivity and ShortcutOptimizeActivity, and check that a recreated
 * screen's old run stops. The tests share the Prefs singleton, the shadow ActivityManager's last
 * killed package and the static RunningAppLoader.processEntries, so background work is awaited by
 * loops that sleep and then drain the main looper.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import storage.prefs.util.Prefs;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.MainActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.OptimizeActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.OptimizeDoneActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.OptimizeDoneDialog;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.ShortcutOptimizeActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.data.ConsumeData;
import torsazo.fastcharging.fastcharge.quickcharge.free.utils.RunningAppLoader;

/**
 * Main screen status, scan and optimize, the optimize-done run and the optimize shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanOptimizeTest {
    private Application app;
    private Prefs prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = Prefs.getInstance(app);
        // The sticky broadcast gives each test a fixed battery of level 50 on scale 100 at voltage
        // 3600, which the main screen turns into "50%" and "0h 10m".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3600));
    }

    private MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each call pops one queued started-activity intent, so a second call returns the next one or
     * null; tests rely on this to prove that nothing more was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the scan's timer thread to open the next screen. */
    private Intent awaitStarted() throws InterruptedException {
        Intent started = null;
        // Polls at most 100 times at 50 ms, about five seconds in all, and drains the main looper
        // each pass because the timer thread posts its launch there; returns null if nothing
        // starts in that time.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = nextStarted();
        }
        return started;
    }

    /**
     * Casts to TextView, so an id that is missing or belongs to another view type throws instead
     * of failing an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searching from the decor view finds ids anywhere in the activity's window, including the
        // toolbar.
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void mainScreenShowsBatteryTimeAndSaveMode() {
        // The stored save-mode label is expected to reach the button text unchanged.
        prefs.putString("save_mode", "Save mode: Sleep");
        MainActivity main = launchMain();
        // Level 50 of scale 100 is expected to read as "50%".
        assertEquals("50%", text(main, R.id.tvBattery));
        // 50 * 3600 / 18000 = 10 minutes
        assertEquals("0h 10m", text(main, R.id.tvTime));
        assertEquals("Save mode: Sleep", text(main, R.id.btnSaveMode));
    }

    @Test
    public void scanThenOptimizeKillsListedProcessesAndStoresDone() throws Exception {
        // Flags of 0 make these user apps rather than system apps.
        install("com.example.music", 0);
        install("com.example.mail", 0);
        ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // The music service appears twice and the app's own package once; the optimize list is
        // later expected to hold only music and mail, each once and in first-seen order.
        activityManager.setServices(Arrays.asList(service("com.example.music"), service("com.example.music"),
                service(app.getPackageName()), service("com.example.mail")));
        // Clearing the static result of an earlier run makes the wait loop below end only on this
        // scan's entries.
        RunningAppLoader.processEntries = null;
        MainActivity main = launchMain();
        main.findViewById(R.id.btnOptimize).performClick();
        Intent optimize = awaitStarted();
        assertEquals(OptimizeActivity.class.getName(), optimize.getComponent().getClassName());
        // When the list opens, the scan label must already read 100%.
        assertEquals("100%", text(main, R.id.tvScan));
        // RunningAppLoader reads ps in the background; its result lands on the main thread
        for (int i = 0; i < 100 && (RunningAppLoader.processEntries == null || RunningAppLoader.processEntries.isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // At least one entry is required because the kill check below reads the last entry.
        assertFalse(RunningAppLoader.processEntries.isEmpty());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting notification 1 here lets the test see that optimize cancels it.
        notifications.notify(1, new Notification());
        // The activity is built from the captured intent so it receives whatever extras the scan
        // put on it.
        OptimizeActivity screen = Robolectric.buildActivity(OptimizeActivity.class, optimize).setup().get();
        RecyclerView list = screen.findViewById(R.id.rcvConsumes);
        List<String> rows = new ArrayList<>();
        // Only laid-out rows are children of the RecyclerView; both rows fit on screen, so two
        // children are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.tvName));
        }
        assertEquals(Arrays.asList("com.example.music", "com.example.mail"), rows);
        // a tap on the first row checks it, and stays when the second row's box redraws the list
        list.getChildAt(0).findViewById(R.id.btnPhoneBooster).performClick();
        list.getChildAt(1).findViewById(R.id.cbBooster).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cbBooster)).isChecked());

        screen.findViewById(R.id.btnOptimize).performClick();
        List<ConsumeData.ConsumeItem> entries = RunningAppLoader.processEntries;
        // The shadow remembers only the most recent background kill, so the last process entry's
        // package must be the final one killed.
        assertEquals(entries.get(entries.size() - 1).getPackageName(), activityManager.getBackgroundPackage());
        // Optimize records "Done", cancels notification 1, opens the done screen and finishes
        // itself.
        assertEquals("Done", prefs.getString("optimize_done"));
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(OptimizeDoneActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // A second OptimizeActivity is built without the scan's intent; pressing Back on it is
        // expected to reset the stored state to "scanning".
        OptimizeActivity again = Robolectric.buildActivity(OptimizeActivity.class).setup().get();
        again.onBackPressed();
        assertEquals("scanning", prefs.getString("optimize_done"));
    }

    @Test
    public void optimizeTappedTwiceWhileScanningOpensTheListOnce() throws Exception {
        // Starting from "scanning", two quick taps must still open the list only once.
        prefs.putString("optimize_done", "scanning");
        MainActivity main = launchMain();
        main.findViewById(R.id.btnOptimize).performClick();
        main.findViewById(R.id.btnOptimize).performClick();
        Intent optimize = awaitStarted();
        assertEquals(OptimizeActivity.class.getName(), optimize.getComponent().getClassName());
        // Waiting another 300 ms and draining again gives a duplicate launch time to queue, so a
        // null from nextStarted shows that none followed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
    }

    /**
     * Builds a running-service record with only its component set, naming a class of packageName
     * plus ".Service".
     */
    private static ActivityManager.RunningServiceInfo service(String packageName) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(packageName, packageName + ".Service");
        return info;
    }

    @Test
    public void psIsReadByItsHeaderAndKillsCutTheProcessSuffix() {
        // ProcessHandle gives the test JVM's pid; the process list read on the host must contain
        // that pid with the name "java", which checks that its columns are found by their header.
        long ownPid = ProcessHandle.current().pid();
        boolean found = false;
        for (ConsumeData.ConsumeItem item : ConsumeData.getProcessList()) {
            found |= item.pid == ownPid && item.getProcessName().equals("java");
        }
        assertTrue(found);

        // The item has pid 7 and the process name "com.example.app:remote"; the kill is expected
        // to target the package part before the colon, "com.example.app".
        OptimizeActivity.killProcesses(app, Arrays.asList(new ConsumeData.ConsumeItem(7, "com.example.app:remote")), null);
        assertEquals("com.example.app", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }

    @Test
    public void doneCircleOpensDialogOnlyWithinThreeMinutes() {
        prefs.putString("optimize_done", "Done");
        // A timestamp of now is within the three-minute window, so the main screen shows "Done".
        prefs.putLong("Optimize", System.currentTimeMillis());
        MainActivity main = launchMain();
        assertEquals("Done", text(main, R.id.tvScan));
        main.findViewById(R.id.btnOptimize).performClick();
        // Within the window a tap opens OptimizeDoneDialog directly instead of starting a scan.
        Intent dialog = nextStarted();
        assertEquals(OptimizeDoneDialog.class.getName(), dialog.getComponent().getClassName());
        OptimizeDoneDialog done = Robolectric.buildActivity(OptimizeDoneDialog.class, dialog).setup().get();
        done.findViewById(R.id.btn_ok).performClick();
        assertTrue(done.isFinishing());

        // Four minutes is past the three-minute window, so a fresh main screen shows "Scan" again.
        prefs.putLong("Optimize", System.currentTimeMillis() - Duration.ofMinutes(4).toMillis());
        MainActivity later = launchMain();
        assertEquals("Scan", text(later, R.id.tvScan));
    }

    /**
     * Registers the package with the shadow PackageManager; the flags decide whether it counts as
     * a system app.
     */
    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Twelve user apps and one system app, whose name sorts last.
     */
    private List<ApplicationInfo> installApps() {
        // Adds i to 'a', giving twelve names from com.example.appa to com.example.appl.
        for (int i = 0; i < 12; i++) {
            install("com.example.app" + (char) ('a' + i), 0);
        }
        install("zz.system", ApplicationInfo.FLAG_SYSTEM);
        // The returned list includes the app's own package; tests index into it in this order.
        return app.getPackageManager().getInstalledApplications(0);
    }

    /**
     * Returns the last package in list order that is neither a system app nor this app, which is
     * the package a full sweep should kill last; returns null if there is none.
     */
    private String lastUserApp(List<ApplicationInfo> apps) {
        String last = null;
        for (ApplicationInfo info : apps) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(app.getPackageName())) {
                last = info.packageName;
            }
        }
        return last;
    }

    @Test
    public void optimizeDoneKillsOneAppATickThenSweepsAndShowsDone() {
        List<ApplicationInfo> apps = installApps();
        ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // Two runs check that a second screen starts its own sequence rather than carrying state
        // from the first.
        for (int run = 0; run < 2; run++) {
            OptimizeDoneActivity screen = Robolectric.buildActivity(OptimizeDoneActivity.class).setup().get();
            LinearLayout shown = screen.findViewById(R.id.appclear);
            // Right after setup, exactly one app row is shown.
            assertEquals(1, shown.getChildCount());
            // the label reads "Optimizing <index> apps" for the app of the latest tick
            int index = Integer.parseInt(text(screen, R.id.tvApp).split(" ")[1]);
            // The index parsed from the label must point, in installed order, at the package just
            // killed.
            assertEquals(apps.get(index).packageName, activityManager.getBackgroundPackage());
            assertEquals(View.GONE, screen.findViewById(R.id.btnDone).getVisibility());

            // Advancing the looper clock by 5000 ms runs the remaining ticks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            // The system app zz.system sorts last but is skipped, so the last kill is the last
            // user app.
            assertEquals(lastUserApp(apps), activityManager.getBackgroundPackage());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.btnDone).getVisibility());
            // Once done, the progress frame hides and the done button shows.
            assertEquals(View.GONE, screen.findViewById(R.id.flOptimize).getVisibility());
            screen.findViewById(R.id.btnDone).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aRecreatedOptimizeScreenLeavesItsOldRunBehind() {
        List<ApplicationInfo> apps = installApps();
        ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        for (Class<? extends Activity> type : Arrays.asList(OptimizeDoneActivity.class, ShortcutOptimizeActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            // 1200 ms lets some ticks of the first screen's run happen before the recreate.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            LinearLayout oldShown = screen.get().findViewById(R.id.appclear);
            // Recreating destroys the old activity and builds a new one that starts its own run.
            screen.recreate();
            // 10000 ms is enough for the new run to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
            // the old screen's ticks ended with it, so the app it showed last is still there
            assertEquals(1, oldShown.getChildCount());
            assertEquals(lastUserApp(apps), activityManager.getBackgroundPackage());
            assertEquals(View.GONE, screen.get().findViewById(R.id.flOptimize).getVisibility());
        }
    }

    @Test
    public void optimizeShortcutRunsTheSameAndSuccessStoresDone() {
        List<ApplicationInfo> apps = installApps();
        ShortcutOptimizeActivity screen = Robolectric.buildActivity(ShortcutOptimizeActivity.class).setup().get();
        // Back must be consumed while the sequence runs, returning true without finishing the
        // screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        assertEquals(lastUserApp(apps), activityManager.getBackgroundPackage());
        assertEquals(View.GONE, screen.findViewById(R.id.flOptimize).getVisibility());
        // After the sweep the screen stays open until its success button is tapped.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btnSuccess).performClick();
        // The success button stores the same "Done" state that the optimize list does.
        assertEquals("Done", prefs.getString("optimize_done"));
        assertTrue(screen.isFinishing());
    }
}
