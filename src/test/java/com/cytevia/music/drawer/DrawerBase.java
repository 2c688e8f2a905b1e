package com.cytevia.music.drawer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.AppState;
import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.device.Device;
import com.cytevia.music.util.ThemeUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Starts the app as the launcher does, on a device with the sample music and storage granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class DrawerBase {
    Application app;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void startMain() {
        AppState.reset();
        ThemeUtils.resetCache();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        Device.install(app, Device.SAMPLE_MUSIC);
        Device.grantStorage(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The permission prompts of the start are none of these tests' business.
        shadowOf(main).clearNextStartedActivities();
    }

    /** Runs what is due now and lets the next frames draw. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Opens the drawer, taps its row and returns the screen that row started, if any. */
    Intent tapDrawerRow(int row) {
        main.findViewById(R.id.nav_menu_online_toggle).performClick();
        ListView list = main.findViewById(R.id.nav_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps an item of the list in the dialog shown last. */
    static void pick(int item) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Installs an app on the device with one activity answering the filter. */
    void installApp(String pkg, IntentFilter filter) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }
}
