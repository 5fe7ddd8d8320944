/*
 * Exercises the save-mode screens under Robolectric against shadowed Wi-Fi, Bluetooth, audio, sync
 * and system settings. setUp puts the device in a known all-on state before each test. Tests
 * switch the two grants with allowPolicyAndWriteSettings, open screens with build, press Apply
 * through apply, and read back both the device and the Prefs keys the screens write. Those keys
 * are typeSaveMode for the list's choice, bg_save_mode and save_mode for the mode last applied,
 * and the custom mode's flags, Brightness and Sleep. checkApply bundles the expectations shared by
 * the three fixed modes.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import storage.prefs.util.Prefs;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.CustomSaveModeActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.EditCustomSaveModeActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.GeneralActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.PrologActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.SaveModeActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.ShortcutSavemodeActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.SleepActivity;

/**
 * The save-mode list, the Prolog, General and Sleep modes, the custom mode, the shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveModesTest {
    /**
     * Robolectric gives each test a fresh application, so these handles are fetched again in
     * setUp.
     */
    private Application app;
    private Prefs prefs;
    private ContentResolver resolver;
    private AudioManager audio;
    private WifiManager wifi;
    private BluetoothAdapter bluetooth;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = Prefs.getInstance(app);
        resolver = app.getContentResolver();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The default adapter is the one Robolectric shadows, so shadowOf can switch it on or off.
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Starting with everything on means each Apply has to switch things off to pass.
        deviceWithEverythingOn(true);
    }

    @Test
    public void saveModeListShowsStoredModeAndRowsStoreCodeAndOpenScreen() {
        // Code 2 is Sleep, matching the row codes tapped below: Prolog 0, General 1, Sleep 2,
        // Custom 3.
        prefs.putInt("typeSaveMode", 2);
        SaveModeActivity list = build(SaveModeActivity.class);
        assertEquals("false false true false", checked(list, R.id.rabProlog, R.id.rabGeneral, R.id.rabSleep, R.id.rabCustom));

        // Both the Custom row and its Edit word store 3 and open the editor.
        tapRow(list, R.string.lbl_custom, 3, EditCustomSaveModeActivity.class);
        tapRow(list, R.string.lbl_prolog, 0, PrologActivity.class);
        tapRow(list, R.string.lbl_general, 1, GeneralActivity.class);
        tapRow(list, R.string.lbl_sleep, 2, SleepActivity.class);
        tapRow(list, R.string.lbl_edit, 3, EditCustomSaveModeActivity.class);
    }

    @Test
    public void prologGeneralAndSleepShowTheirValuesAndApplyThem() {
        allowPolicyAndWriteSettings(true);
        // Labels in order: title, vibration, Wi-Fi, sounds, Bluetooth, sync, brightness, sleep.
        assertEquals("Prolog Off On Off Off Off 50% 5s", labels(build(PrologActivity.class)));
        assertEquals("General On On Off Off Off 80% 15s", labels(build(GeneralActivity.class)));
        assertEquals("Sleep Off Off Off Off Off 30% 5s", labels(build(SleepActivity.class)));

        // The brightness percent becomes a 0–255 value with the fraction dropped: 50% gives 127
        // (from 127.5), 80% gives 204 and 30% gives 76 (from 76.5). Codes 1 to 3 are stored under
        // bg_save_mode.
        checkApply(PrologActivity.class, R.id.btnApply, AudioManager.RINGER_MODE_SILENT, true, 5000, 127, 1, "Prolog");
        checkApply(GeneralActivity.class, R.id.btnApply, AudioManager.RINGER_MODE_SILENT, true, 15000, 204, 2, "General");
        checkApply(SleepActivity.class, R.id.btnApply, AudioManager.RINGER_MODE_SILENT, false, 5000, 76, 3, "Sleep");
    }

    @Test
    public void belowAndroidSixTheScreenSettingsAreWrittenWithoutAGrant() {
        // Both grants are denied here, so only the forced old SDK level explains why the settings
        // are written.
        allowPolicyAndWriteSettings(false);
        int sdk = Build.VERSION.SDK_INT;
        // Android 5.1 predates the runtime write-settings grant; SDK_INT is a static field, so it
        // is patched through reflection.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            checkApply(PrologActivity.class, R.id.btnApply, AudioManager.RINGER_MODE_SILENT, true, 5000, 127, 1, "Prolog");
            checkApply(GeneralActivity.class, R.id.btnApply, AudioManager.RINGER_MODE_SILENT, true, 15000, 204, 2, "General");
            checkApply(SleepActivity.class, R.id.btnApply, AudioManager.RINGER_MODE_SILENT, false, 5000, 76, 3, "Sleep");
            checkApply(ShortcutSavemodeActivity.class, R.id.btnPrologApply, AudioManager.RINGER_MODE_SILENT, true, 5000, 127, 1, "Prolog");
            checkApply(ShortcutSavemodeActivity.class, R.id.btnGeneralApply, AudioManager.RINGER_MODE_SILENT, true, 15000, 204, 2, "General");
            checkApply(ShortcutSavemodeActivity.class, R.id.btnSleepApply, AudioManager.RINGER_MODE_SILENT, false, 5000, 76, 3, "Sleep");
        } finally {
            // Restored in finally because the field is process-wide and would otherwise leak into
            // later tests after a failed assertion.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void withoutPolicyOrWriteAccessRingerAndScreenStayAndWriteSettingsOpens() {
        allowPolicyAndWriteSettings(false);
        // Each mode starts from the same all-on state, so every screen's result is checked on its
        // own.
        for (Class<?> type : new Class<?>[] {PrologActivity.class, GeneralActivity.class, SleepActivity.class}) {
            deviceWithEverythingOn(true);
            Activity done = apply(type, R.id.btnApply);
            // Without policy access the ringer stays normal, while Bluetooth and sync, which need
            // no grant, still go off.
            assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
            assertFalse(bluetooth.isEnabled());
            assertFalse(ContentResolver.getMasterSyncAutomatically());
            assertAsksForWriteSettings(done);
            assertTrue(done.isFinishing());
        }

        EditCustomSaveModeActivity edit = build(EditCustomSaveModeActivity.class);
        // The choice reaches Prefs even though the timeout cannot be written.
        pickSleep(edit, R.id.tv1m);
        assertEquals("1m", prefs.getString("Sleep", null));
        assertAsksForWriteSettings(edit);
        // Moving the slider fires its change listener, which has to ask for the grant again.
        edit.findViewById(R.id.tvBrightness).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sbBrightness)).setProgress(30);
        assertAsksForWriteSettings(edit);
    }

    @Test
    public void customModeIsEditedFromStoredFlagsThenShownAndApplied() {
        allowPolicyAndWriteSettings(true);
        // Stored flags and values the editor must load; Wifi, Vibration and Sync are unset and so
        // read as off.
        prefs.putBoolean("Bluetooth", true);
        prefs.putBoolean("Sounds", true);
        prefs.putInt("Brightness", 40);
        // Sleep's code is stored first; after the editor's Apply the shortcut must show only the
        // Custom Apply.
        prefs.putInt("bg_save_mode", 3);
        EditCustomSaveModeActivity edit = build(EditCustomSaveModeActivity.class);
        assertEquals("false true true false false", checked(edit, R.id.swWifi, R.id.swBluetooth, R.id.swSounds, R.id.swVibration, R.id.swSync));
        assertEquals("40%", text(edit, R.id.tvBrightness));

        // Parallel arrays: the dialog choice, the name stored under "Sleep" and shown, and the
        // timeout in milliseconds written at once.
        int[] choices = {R.id.tv15s, R.id.tv30s, R.id.tv1m, R.id.tv15m, R.id.tv30m};
        String[] names = {"15s", "30s", "1m", "15m", "30m"};
        int[] millis = {15000, 30000, 60000, 900000, 1800000};
        for (int i = 0; i < choices.length; i++) {
            pickSleep(edit, choices[i]);
            assertEquals(names[i], prefs.getString("Sleep", null));
            assertEquals(names[i], text(edit, R.id.tvSleep));
            assertEquals(millis[i], setting("screen_off_timeout"));
        }

        // Progress 128 is written raw as the screen brightness, switches the mode to manual (0)
        // and is stored as 50 percent, since 128 of 255 is about 50.2 percent.
        edit.findViewById(R.id.tvBrightness).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sbBrightness)).setProgress(128);
        assertEquals(0, setting("screen_brightness_mode"));
        assertEquals(128, setting("screen_brightness"));
        assertEquals(50, prefs.getInt("Brightness", 0));
        assertEquals("50%", text(edit, R.id.tvBrightness));

        // The user turns Wi-Fi, vibration and sync on, leaves Bluetooth on, and names the mode.
        for (int id : new int[] {R.id.swWifi, R.id.swVibration, R.id.swSync}) {
            edit.findViewById(id).performClick();
        }
        // Everything is turned off and silenced right before Apply, so each asserted change comes
        // from the custom mode.
        deviceWithEverythingOn(false);
        ((EditText) edit.findViewById(R.id.edtNameSaveMode)).setText("Night");
        edit.findViewById(R.id.btnApply).performClick();
        assertEquals("Save mode: Night", prefs.getString("save_mode", null));
        // With both Sounds and Vibration on, the expected ringer is vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(edit.isFinishing());
        // The editor's Apply also marks custom as the last mode applied, so the shortcut
        // highlights it.
        assertEquals("false false false true", applyButtons(build(ShortcutSavemodeActivity.class)));

        // The custom screen shows the stored flags and values and applies them, its name kept.
        prefs.putString("save_mode", "Save mode: Sleep");
        CustomSaveModeActivity custom = build(CustomSaveModeActivity.class);
        assertEquals("true true true true true", checked(custom, R.id.swWifi, R.id.swBluetooth, R.id.swSounds, R.id.swVibration, R.id.swSync));
        // The custom screen shows brightness without a percent sign, along with the last sleep
        // choice, 30m.
        assertEquals("50", text(custom, R.id.tvBrightness));
        assertEquals("30m", text(custom, R.id.tvSleep));
        deviceWithEverythingOn(false);
        custom.findViewById(R.id.btnApply).performClick();
        assertEquals(4, prefs.getInt("bg_save_mode", 0));
        // Night returns although save_mode was set to Sleep just before, so the custom name is
        // kept apart from that key.
        assertEquals("Save mode: Night", prefs.getString("save_mode", null));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(custom.isFinishing());

        prefs.putString("save_mode", "Save mode: Sleep");
        // The shortcut's Custom Apply restores the name in the same way.
        apply(ShortcutSavemodeActivity.class, R.id.btnCustomApply);
        assertEquals("Save mode: Night", prefs.getString("save_mode", null));
    }

    @Test
    public void customRingerFollowsSoundsWhenPolicyAccessIsGranted() {
        allowPolicyAndWriteSettings(true);
        // The device starts silent and off; only Sounds is switched on in the editor.
        deviceWithEverythingOn(false);
        EditCustomSaveModeActivity edit = build(EditCustomSaveModeActivity.class);
        edit.findViewById(R.id.swSounds).performClick();
        edit.findViewById(R.id.btnApply).performClick();
        assertTrue(prefs.getBoolean("Sounds", false));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Silenced again, so the custom screen's Apply has to restore the normal ringer from the
        // stored Sounds flag.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        build(CustomSaveModeActivity.class).findViewById(R.id.btnApply).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void shortcutHighlightsLastModeMovesOnTapKeepsBackAndApplies() {
        // Code 3 highlights the Sleep row, the third Apply button.
        prefs.putInt("bg_save_mode", 3);
        ShortcutSavemodeActivity shortcut = build(ShortcutSavemodeActivity.class);
        assertEquals("false false true false", applyButtons(shortcut));
        shortcut.findViewById(R.id.btnGeneral).performClick();
        assertEquals("false true false false", applyButtons(shortcut));
        // Back is consumed (returns true) and leaves the screen open.
        assertTrue(shortcut.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(shortcut.isFinishing());

        allowPolicyAndWriteSettings(true);
        checkApply(ShortcutSavemodeActivity.class, R.id.btnPrologApply, AudioManager.RINGER_MODE_SILENT, true, 5000, 127, 1, "Prolog");
        checkApply(ShortcutSavemodeActivity.class, R.id.btnGeneralApply, AudioManager.RINGER_MODE_SILENT, true, 15000, 204, 2, "General");
        checkApply(ShortcutSavemodeActivity.class, R.id.btnSleepApply, AudioManager.RINGER_MODE_SILENT, false, 5000, 76, 3, "Sleep");

        // Custom applies the stored flags to the device Sleep left silent and off.
        prefs.putBoolean("Sounds", true);
        prefs.putBoolean("Bluetooth", true);
        prefs.putBoolean("Sync", true);
        // Wi-Fi has no stored flag, so custom must turn this off while switching Bluetooth, sync
        // and sound back on.
        wifi.setWifiEnabled(true);
        Activity done = apply(ShortcutSavemodeActivity.class, R.id.btnCustomApply);
        assertEquals(4, prefs.getInt("bg_save_mode", 0));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(done.isFinishing());
    }

    /** Radios and sync on, ringer normal (or all off, silent); screen 60 s, auto brightness 100. */
    private void deviceWithEverythingOn(boolean on) {
        wifi.setWifiEnabled(on);
        shadowOf(bluetooth).setEnabled(on);
        ContentResolver.setMasterSyncAutomatically(on);
        audio.setRingerMode(on ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
        Settings.System.putInt(resolver, "screen_off_timeout", 60000);
        Settings.System.putInt(resolver, "screen_brightness_mode", 1);
        Settings.System.putInt(resolver, "screen_brightness", 100);
    }

    private void allowPolicyAndWriteSettings(boolean allowed) {
        // Both grants move together: notification policy access governs the ringer, and the
        // write-settings app op governs timeout and brightness.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(allowed);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private <T extends Activity> T build(Class<T> type) {
        // setup runs create, start and resume, so views are laid out and clickable.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the screen and taps Apply; on the shortcut it first taps the row holding that Apply. */
    private Activity apply(Class<?> type, int button) {
        Activity screen = build(type.asSubclass(Activity.class));
        View apply = screen.findViewById(button);
        // The shortcut shows only the selected row's Apply, so that row is tapped first.
        if (screen instanceof ShortcutSavemodeActivity) {
            ((View) apply.getParent()).performClick();
        }
        apply.performClick();
        return screen;
    }

    private void checkApply(Class<?> type, int button, int ringer, boolean wifiOn, int timeout, int brightness, int code, String name) {
        // Wi-Fi starts opposite to its expected end state, so the Wi-Fi assertion proves a change
        // either way.
        deviceWithEverythingOn(true);
        wifi.setWifiEnabled(!wifiOn);
        Activity done = apply(type, button);
        assertEquals(ringer, audio.getRingerMode());
        assertEquals(wifiOn, wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(timeout, setting("screen_off_timeout"));
        // 0 is manual brightness mode, where setUp left 1.
        assertEquals(0, setting("screen_brightness_mode"));
        assertEquals(brightness, setting("screen_brightness"));
        assertEquals(code, prefs.getInt("bg_save_mode", 0));
        assertEquals("Save mode: " + name, prefs.getString("save_mode", null));
        assertTrue(done.isFinishing());
    }

    private void assertAsksForWriteSettings(Activity screen) {
        // The request must open the system write-settings screen for this package.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());
        // These are still the values deviceWithEverythingOn wrote, so nothing reached the screen
        // settings.
        assertEquals(60000, setting("screen_off_timeout"));
        assertEquals(100, setting("screen_brightness"));
    }

    private void pickSleep(Activity edit, int choice) {
        edit.findViewById(R.id.tvSleep).performClick();
        // The choices live in the dialog that opens when the sleep label is tapped.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** Touches the row's label (or the edit control's word) at its centre, through the window. */
    private void tapRow(SaveModeActivity list, int label, int code, Class<?> screen) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches contained text without regard to case; the first match in view
        // order is used.
        list.getWindow().getDecorView().findViewsWithText(found, app.getString(label), View.FIND_VIEWS_WITH_TEXT);
        View at = found.get(0);
        int[] xy = new int[2];
        at.getLocationInWindow(xy);
        // Centre of the label in window coordinates, the space in which the decor view dispatches
        // touches.
        float x = xy[0] + at.getWidth() / 2f, y = xy[1] + at.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t; up comes 10 ms later, so the gesture counts as a tap.
        list.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click the view posts to the main looper before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, prefs.getInt("typeSaveMode", -1));
        assertEquals(screen.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    private String checked(Activity a, int... ids) {
        // isChecked values joined with spaces in id order, for example "false false true false".
        return Arrays.stream(ids).mapToObj(id -> String.valueOf(((CompoundButton) a.findViewById(id)).isChecked()))
                .collect(Collectors.joining(" "));
    }

    private String applyButtons(Activity a) {
        // Order Prolog, General, Sleep, Custom; true where that Apply button is visible.
        return Arrays.stream(new int[] {R.id.btnPrologApply, R.id.btnGeneralApply, R.id.btnSleepApply, R.id.btnCustomApply})
                .mapToObj(id -> String.valueOf(a.findViewById(id).getVisibility() == View.VISIBLE)).collect(Collectors.joining(" "));
    }

    private String labels(Activity a) {
        return Arrays.stream(new int[] {R.id.lblTitle, R.id.tvVibration, R.id.tvWifi, R.id.tvSounds, R.id.tvBluetooth, R.id.tvSync, R.id.tvBrightness, R.id.tvSleep})
                .mapToObj(id -> text(a, id)).collect(Collectors.joining(" "));
    }

    private int setting(String name) {
        // -1 when the setting was never written.
        return Settings.System.getInt(resolver, name, -1);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
