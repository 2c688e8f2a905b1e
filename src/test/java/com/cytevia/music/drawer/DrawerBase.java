/*
 * Base for tests that start from the launched main screen. It opens the drawer and taps its rows,
 * starts whatever screen a tap requested, taps items in the latest dialog, and installs fake apps
 * that answer given intents. Started screens are built from the recorded intent, because
 * Robolectric records starts instead of performing them.
 */
package com.cytevia.music.drawer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.LaunchedApp;
import com.cytevia.music.R;

import org.robolectric.Robolectric;

/** The app started from the launcher, as LaunchedApp starts it. */
public abstract class DrawerBase extends LaunchedApp {

    @Override
    protected void afterLaunch() {
        // The permission prompts of the start are none of these tests' business.
        shadowOf(main).clearNextStartedActivities();
    }

    /** Opens the drawer, taps its row and returns the screen that row started, if any. */
    Intent tapDrawerRow(int row) {
        main.findViewById(R.id.nav_menu_online_toggle).performClick();
        ListView list = main.findViewById(R.id.nav_list);
        // The row's view is made fresh by the adapter rather than taken from the list's laid-out
        // children.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        run(50);
        // Null when the tapped row started no screen.
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        run(50);
        return activity;
    }

    /** Taps an item of the list in the dialog shown last. */
    static void pick(int item) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        run(50);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Installs an app on the device with one activity answering the filter. */
    void installApp(String pkg, IntentFilter filter) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        // Implicit intents passed to startActivity match only filters with the default category,
        // so it is added to every filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }
}
