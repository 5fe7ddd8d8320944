/*
 * Robolectric tests for the settings switches, the main screen's drawer, toolbar and Back-press
 * rate dialog, and the cross-promotion screens. The settings switches start from stored flags,
 * broadcast launcher install or uninstall shortcut intents, and start WarningService or cancel
 * notifications. The promo tests serialize an AppItem list into savedata.dat, which AdStorage
 * reads and keeps in its static field ads; that field is reset by reflection before and after each
 * test so no test sees another's cached list. BitmapLoader is checked through a callback that
 * fills a shared array, which is then polled while the main looper drains.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import storage.prefs.util.Prefs;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.MainActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.SettingActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.ShortcutOptimizeActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.activities.ShortcutSavemodeActivity;
import torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote.AdStorage;
import torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote.BitmapLoader;
import torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote.CrossFullScreenAdView;
import torsazo.fastcharging.fastcharge.quickcharge.free.model.AppItem;
import torsazo.fastcharging.fastcharge.quickcharge.free.service.WarningService;

/**
 * The settings switches, the drawer and toolbar, the rate dialog on Back, more apps.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuPromoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Prefs prefs = Prefs.getInstance(app);
    /**
     * Store detail URL prefix; the rate, share and promo taps are compared against it plus a
     * package name.
     */
    private final String store = "https://play.google.com/store/apps/details?id=";

    @Before
    public void setUp() throws Exception {
        // Level 57 on scale 100 with no voltage extra is enough for the main screen to start.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Clearing before the test as well as after keeps a promo list cached by another test from
        // leaking in.
        forgetCachedPromos();
    }

    @After
    public void forgetCachedPromos() throws Exception {
        // Reads the private static field ads; set with a null target writes the static value,
        // forcing the next read to go back to the file.
        Field ads = AdStorage.class.getDeclaredField("ads");
        ads.setAccessible(true);
        ads.set(null, null);
    }

    @Test
    public void settingSwitchesStartFromStoredFlagsAndAddRemoveShortcutsAndWarnings() {
        // Only these two flags are stored; save_mode_shortcut and show_notification stay unset,
        // yet their switches are expected to start checked.
        prefs.putBoolean("ShortcutOptimize", false);
        prefs.putBoolean("low_energy_warning", false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification.Builder(app, "c").setSmallIcon(R.mipmap.ic_optimize).build();
        nm.notify(0, n);
        // Posting both ids lets the test tell apart what each switch cancels.
        nm.notify(1, n);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CompoundButton optimize = settings.findViewById(R.id.swCreateShortcutOptimize);
        CompoundButton saveMode = settings.findViewById(R.id.swCreateShortcutSaveMode);
        CompoundButton notification = settings.findViewById(R.id.swNotification);
        CompoundButton lowEnergy = settings.findViewById(R.id.swLowEnergyWarning);
        assertFalse(optimize.isChecked());
        assertTrue(saveMode.isChecked());
        assertTrue(notification.isChecked());
        assertFalse(lowEnergy.isChecked());
        // Dropping broadcasts and services sent during setup makes assertShortcut's remove(0) pick
        // the switch's own broadcast.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(app).clearStartedServices();

        // Each click toggles the switch: the first check of optimize sends INSTALL and stores
        // true, and the second sends UNINSTALL and stores false, while save mode starts checked
        // and so uninstalls first.
        assertShortcut(optimize, "INSTALL", ShortcutOptimizeActivity.class, "ShortcutOptimize", true);
        assertShortcut(optimize, "UNINSTALL", ShortcutOptimizeActivity.class, "ShortcutOptimize", false);
        assertShortcut(saveMode, "UNINSTALL", ShortcutSavemodeActivity.class, "save_mode_shortcut", false);
        assertShortcut(saveMode, "INSTALL", ShortcutSavemodeActivity.class, "save_mode_shortcut", true);

        // Turning notifications off stores false and cancels id 1 only, leaving id 0 as the single
        // notification.
        notification.performClick();
        assertFalse(prefs.getBoolean("show_notification", true));
        assertEquals(1, shadowOf(nm).size());
        assertNull(shadowOf(nm).getNotification(1));
        // Turning the low-energy warning on stores true and starts WarningService.
        lowEnergy.performClick();
        assertTrue(prefs.getBoolean("low_energy_warning", false));
        assertEquals(WarningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Turning the warning off while notifications are already off leaves no notification at
        // all.
        lowEnergy.performClick();
        assertEquals(0, shadowOf(nm).size());
        // Turning notifications back on stores true and starts WarningService again.
        notification.performClick();
        assertTrue(prefs.getBoolean("show_notification", false));
        assertEquals(WarningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        settings.findViewById(R.id.btnRate).performClick();
        assertEquals(store + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * Clicks the switch and takes the oldest recorded broadcast; the action is checked as
     * "com.android.launcher.action." plus action plus "_SHORTCUT", and the flag is read with the
     * default !stored so a missing key fails.
     */
    private void assertShortcut(View sw, String action, Class<?> target, String flag, boolean stored) {
        sw.performClick();
        Intent sent = shadowOf(app).getBroadcastIntents().remove(0);
        assertEquals("com.android.launcher.action." + action + "_SHORTCUT", sent.getAction());
        Intent shortcut = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(target.getName(), shortcut.getComponent().getClassName());
        assertEquals(stored, prefs.getBoolean(flag, !stored));
    }

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the looper lets startup posts run, and clearing started activities afterwards
        // leaves only what the test itself triggers.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /**
     * Sends a down and an up event 10 ms apart at the row's centre through the list's own touch
     * dispatch instead of calling performClick on the row; returns the next started intent or
     * null.
     */
    private Intent tapDrawerRow(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.drawerList);
        View row = list.getChildAt(position);
        // getLeft and getTop are relative to the list, so these are the coordinates the list
        // expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void drawerRowsAndToolbarRateShareOpenMoreAppsAndSettings() {
        MainActivity main = main();
        // Row 0 thanks the user in a toast and opens the store details page for this package.
        Intent rate = tapDrawerRow(main, 0);
        assertEquals(app.getString(R.string.sms_thank_you_rate), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=" + app.getPackageName()));
        Intent share = tapDrawerRow(main, 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Row 1 shares the store URL as plain text.
        assertEquals(store + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        String developer = "https://play.google.com/store/apps/developer?id=";
        // Without a promo list, row 2 opens the developer page; a later test shows that it opens
        // the full-screen promo once a list exists.
        assertTrue(tapDrawerRow(main, 2).getDataString().startsWith(developer));
        assertEquals(SettingActivity.class.getName(), tapDrawerRow(main, 3).getComponent().getClassName());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The settings item is clicked through its action view rather than as a plain menu item.
        toolbar.getMenu().findItem(R.id.action_settings).getActionView().performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_love);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith(developer));
        // Without a promo list the inline promo card is hidden.
        ViewGroup cards = main.findViewById(R.id.native_ad_container_main);
        assertEquals(View.GONE, cards.getChildAt(0).getVisibility());
    }

    /**
     * A stored "Done" makes Back show the rate dialog instead of finishing; callers make sure
     * "rate" is false first.
     */
    private MainActivity backWithRateDialog() {
        prefs.putString("optimize_done", "Done");
        MainActivity main = main();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    @Test
    public void backShowsRateDialogOnlyAfterOptimizeWhileUnratedAndFourStarsOpenStore() {
        MainActivity plain = main();
        plain.onBackPressed();
        // Without a finished optimize, Back simply finishes the screen.
        assertTrue(plain.isFinishing());
        prefs.putString("optimize_done", "Done");
        // Once the user has rated, Back finishes with no dialog even after an optimize.
        prefs.putBoolean("rate", true);
        MainActivity rated = main();
        rated.onBackPressed();
        assertTrue(rated.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        prefs.putBoolean("rate", false);
        MainActivity main = backWithRateDialog();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.mRatingBar)).setRating(4);
        assertEquals(store + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
        assertTrue(prefs.getBoolean("rate", false));
    }

    @Test
    public void threeStarsArmRateButtonAndLaterClosesUnrated() {
        MainActivity main = backWithRateDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View rate = dialog.findViewById(R.id.btnRate);
        // With no stars set, the rate button does nothing and the screen stays open.
        rate.performClick();
        assertFalse(main.isFinishing());
        ((RatingBar) dialog.findViewById(R.id.mRatingBar)).setRating(3);
        // Three stars store "change" as true but open nothing; a later tap on the rate button then
        // finishes and marks the app rated.
        assertTrue(prefs.getBoolean("change", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        rate.performClick();
        assertTrue(main.isFinishing());
        assertTrue(prefs.getBoolean("rate", false));

        prefs.putBoolean("rate", false);
        MainActivity again = backWithRateDialog();
        // The later button finishes the screen without storing "rate".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLater).performClick();
        assertTrue(again.isFinishing());
        assertFalse(prefs.getBoolean("rate", true));
    }

    @Test
    public void mainScreenForgetsOptimizeOlderThanThreeMinutesOnDestroy() {
        prefs.putString("optimize_done", "Done");
        // One minute old is kept on destroy; four minutes old is cleared to an empty string.
        prefs.putLong("Optimize", System.currentTimeMillis() - 60_000);
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals("Done", prefs.getString("optimize_done"));
        prefs.putLong("Optimize", System.currentTimeMillis() - 4 * 60_000);
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals("", prefs.getString("optimize_done"));
    }

    @Test
    public void savedPromoShowsInFullScreenAndInlineCardAndTapOpensItsStorePage() throws Exception {
        AppItem promo = new AppItem();
        promo.setName("Promo App");
        promo.setSubtitle("Does things");
        promo.setImageUrl("http://localhost/icon.png");
        promo.setPackageName("com.example.promo");
        // Writes an ArrayList of AppItem with Java serialization into the app-private
        // savedata.dat, the file the promo views are expected to read.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("savedata.dat", Context.MODE_PRIVATE))) {
            out.writeObject(new ArrayList<>(List.of(promo)));
        }
        MainActivity main = main();
        // The first child of the container is the inline promo card, now visible with the saved
        // name.
        View card = ((ViewGroup) main.findViewById(R.id.native_ad_container_main)).getChildAt(0);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Promo App", ((TextView) card.findViewById(R.id.main_text)).getText().toString());
        card.performClick();
        assertEquals(store + "com.example.promo", shadowOf(app).getNextStartedActivity().getDataString());

        // With a saved list, row 2 opens CrossFullScreenAdView instead of the developer page.
        Intent moreApps = tapDrawerRow(main, 2);
        assertEquals(CrossFullScreenAdView.class.getName(), moreApps.getComponent().getClassName());
        CrossFullScreenAdView full = Robolectric.buildActivity(CrossFullScreenAdView.class, moreApps).setup().get();
        assertEquals("Promo App", ((TextView) full.findViewById(R.id.main_text)).getText().toString());
        assertEquals("Does things", ((TextView) full.findViewById(R.id.sub_text)).getText().toString());
        // The call-to-action opens the promo package's store page and closes the full screen.
        full.findViewById(R.id.btnCTA).performClick();
        assertEquals(store + "com.example.promo", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(full.isFinishing());
    }

    @Test
    public void anEmptyPromoListOpensAFullScreenWhereOnlyCloseResponds() throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("savedata.dat", Context.MODE_PRIVATE))) {
            // An empty list gives a screen whose call-to-action starts nothing and does not
            // finish, so only close ends it.
            out.writeObject(new ArrayList<AppItem>());
        }
        Intent moreApps = tapDrawerRow(main(), 2);
        CrossFullScreenAdView full = Robolectric.buildActivity(CrossFullScreenAdView.class, moreApps).setup().get();
        full.findViewById(R.id.btnCTA).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(full.isFinishing());
        full.findViewById(R.id.btnClose).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void promoIconLoadsBothSizesOnceAndAnUnreadableUrlFails() throws Exception {
        File png = new File(app.getFilesDir(), "icon.png");
        // A 20 by 30 source image is expected to come back as a 48 by 48 icon and a 128 by 128
        // bitmap, whatever its aspect ratio.
        ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // A file URI lets the loader read the image locally.
        String url = png.toURI().toString();
        Object[] first = loadIcon(url);
        assertEquals(48, ((Bitmap) first[1]).getWidth());
        assertEquals(48, ((Bitmap) first[1]).getHeight());
        assertEquals(128, ((Bitmap) first[2]).getWidth());
        assertEquals(128, ((Bitmap) first[2]).getHeight());
        // a second load is answered from the cache before the call returns
        Object[] again = new Object[3];
        // This callback is read without polling, so the same bitmap instance must already have
        // been delivered during the call.
        BitmapLoader.getInstance().loadBitmap(url, callback(again));
        assertSame(first[2], again[2]);

        // A missing file is expected to reach onError with an exception and never deliver an icon.
        Object[] missing = loadIcon(new File(app.getFilesDir(), "none.png").toURI().toString());
        assertTrue(missing[0] instanceof Exception);
        assertNull(missing[1]);
    }

    /** [0] the error, [1] the icon, [2] the bitmap, once the background load has been delivered. */
    private Object[] loadIcon(String url) throws InterruptedException {
        Object[] got = new Object[3];
        BitmapLoader.getInstance().loadBitmap(url, callback(got));
        // Stops once an error or a bitmap arrives, or after 500 tries of 10 ms, about five
        // seconds.
        for (int i = 0; i < 500 && got[0] == null && got[2] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got;
    }

    /**
     * onLoaded fills slots 1 and 2 and onError fills slot 0, so the array shows which way the load
     * ended.
     */
    private BitmapLoader.BitmapCallback callback(final Object[] got) {
        return new BitmapLoader.BitmapCallback() {
            @Override
            public void onLoaded(String imageUrl, Bitmap iconBitmap, Bitmap bitmap) {
                got[1] = iconBitmap;
                got[2] = bitmap;
            }

            @Override
            public void onError(String imageUrl, Exception e) {
                got[0] = e;
            }
        };
    }
}
