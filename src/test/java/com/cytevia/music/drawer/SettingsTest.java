/*
 * Drives the settings screen, which the setup opens through the fourth drawer row before every
 * test. Each test picks an entry from a row's popup and checks three things: the stored
 * preference, the label shown beside the row, and the effect the choice has elsewhere in the app.
 * That effect is the rebuilt notification, or whether a double tap on the lyric panel opens the
 * volume dialog. Other tests cover the headset help dialog, the advanced and about screens, and
 * the two donation paths with their installed-app fakes.
 */
package com.cytevia.music.drawer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.AboutActivity;
import com.cytevia.music.activity.AdvancedActivity;
import com.cytevia.music.activity.SettingsActivity;
import com.cytevia.music.dialog.VolumeDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class SettingsTest extends DrawerBase {
    /**
     * Replaced by openSettings before each test, so every test starts on a newly started settings
     * screen.
     */
    SettingsActivity settings;

    @Before
    public void openSettings() {
        settings = start(SettingsActivity.class, tapDrawerRow(4));
    }

    /**
     * Opens the row's popup with a click, then hands the entry to pick, so the row's listener
     * stores and shows the choice.
     */
    void choose(int row, int item) {
        settings.findViewById(row).performClick();
        pick(item);
    }

    /**
     * Reads from the "setting" preferences file; -1 stands for a missing key, so an unwritten
     * choice fails the comparisons against 1. Keys must be spelled exactly as the app writes them.
     */
    int stored(String key) {
        return app.getSharedPreferences("setting", 0).getInt(key, -1);
    }

    /**
     * The entry of a string-array resource that the row's label should show after the choice.
     */
    String label(int array, int item) {
        return settings.getResources().getStringArray(array)[item];
    }

    /**
     * The notification posted under id 273, read back from the shadowed NotificationManager so its
     * views can be inspected.
     */
    Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(273);
    }

    @Test
    public void notificationChoicesAreStoredShownAndRebuildTheNotification() {
        // Playback has to start first so that a notification exists to be rebuilt; run(50) lets
        // the posted work finish.
        main.findViewById(R.id.mini_play_pause).performClick();
        run(50);
        assertTrue(notification().bigContentView != null);
        choose(R.id.notification_textcolor_item, 1);
        assertEquals(1, stored("notication_textcolor"));
        assertEquals(label(R.array.notifiction_textcolor, 1), text(settings, R.id.notification_textcolor));
        // Inflates the content RemoteViews to check the colour the notification actually applies;
        // choice 1 makes the title white.
        View shown = notification().contentView.apply(app, null);
        assertEquals(Color.WHITE, ((TextView) shown.findViewById(R.id.title)).getCurrentTextColor());
        choose(R.id.notification_size_item, 1);
        assertEquals(1, stored("notication_size"));
        assertEquals(label(R.array.notifiction_size, 1), text(settings, R.id.notification_size));
        // After size choice 1 the rebuilt notification carries no expanded view.
        assertNull(notification().bigContentView);
    }

    /** Two taps in quick succession, as a finger makes them. */
    static void doubleTap(View view) {
        // All four events share down time t and are spaced 60 ms apart (t, t+60, t+120, t+180) at
        // the point (10, 10), so a gesture detector sees a second tap close behind the first.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 10, 10, 0));
        }
        // Lets the detector's delayed callbacks run before the caller looks for a dialog.
        run(50);
    }

    @Test
    public void sleepModeAndVolumeControlAreStoredShownAndRead() {
        choose(R.id.sleep_stop_mode, 1);
        assertEquals(1, stored("sleep_mode"));
        assertEquals(label(R.array.sleep_mode, 1), text(settings, R.id.sleep_mode));
        choose(R.id.volume_control, 1);
        assertEquals(1, stored("volume_control_visibility"));
        assertEquals(label(R.array.volume_control_visibility, 1), text(settings, R.id.volume_control_visibility));
        // With volume control set to 1, a double tap must leave the latest dialog unchanged,
        // meaning no new dialog appeared.
        Dialog last = ShadowDialog.getLatestDialog();
        doubleTap(main.findViewById(R.id.play_lyric_panel));
        assertEquals(last, ShadowDialog.getLatestDialog());
        // Choice 0 turns the control back on, and the same double tap now shows a VolumeDialog.
        choose(R.id.volume_control, 0);
        doubleTap(main.findViewById(R.id.play_lyric_panel));
        assertTrue(ShadowDialog.getLatestDialog() instanceof VolumeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void headsetAdvancedAndAboutRows() {
        settings.findViewById(R.id.setting_headset).performClick();
        // The headset row opens an alert whose message is the usage text; its positive button
        // dismisses it once run(50) has let the dismissal happen.
        AlertDialog info = dialog();
        assertEquals(settings.getString(R.string.about_headset_usage),
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(50);
        assertFalse(info.isShowing());
        settings.findViewById(R.id.setting_advanced).performClick();
        // getNextStartedActivity removes the intent it returns, so the about check only sees the
        // activity the next click started.
        assertEquals(AdvancedActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void donateOpensAlipayOrCopiesTheWeChatQrAndOpensWeChat() throws Exception {
        // installApp registers packages that answer these filters. A view intent with the alipayqr
        // scheme therefore resolves, and so does the other package's action.
        IntentFilter alipay = new IntentFilter(Intent.ACTION_VIEW);
        alipay.addDataScheme("alipayqr");
        installApp("com.eg.alipay", alipay);
        installApp("com.tencent.mm", new IntentFilter("com.tencent.mm.action.BIZSHORTCUT"));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        settings.findViewById(R.id.setting_donate).performClick();
        // Entry 0 launches a view intent whose data is an alipayqr URI.
        pick(0);
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("alipayqr://platformapi/startapp"));
        settings.findViewById(R.id.setting_donate).performClick();
        // Entry 1 launches the named package and writes the bundled asset into the public pictures
        // folder, byte for byte.
        pick(1);
        Intent wechat = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.tencent.mm", wechat.getPackage());
        File qr = new File(pictures, "greenmusic_donate_qr.png");
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/wechat.jpg").toPath()), Files.readAllBytes(qr.toPath()));
    }
}
