package com.cytevia.music.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.AppState;
import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.device.Device;
import com.cytevia.music.device.HostContext;
import com.cytevia.music.model.Music;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as the launcher does, on a device with the sample music and storage granted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public abstract class LibraryTest {
    Application app;
    MainActivity main;

    @Before
    public void startMain() {
        AppState.reset();
        // Any request the app makes goes to a closed local port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        Device.install(app, Device.SAMPLE_MUSIC);
        Device.grantStorage(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        settle();
    }

    /** Lets the app's posted and delayed work run (lists load 300 ms after they show). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The screen on top of the Me tab. */
    Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.replaceContent);
    }

    static void tap(View v) {
        v.performClick();
        settle();
    }

    /** Taps the view with this id on the Me tab or on the screen on top. */
    void tap(int id) {
        tap(screen() == null ? main.findViewById(id) : screen().getView().findViewById(id));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The song list of the screen on top (on the library screen: its songs page). */
    ListView songs() {
        return screen().getView().findViewById(R.id.local_listview);
    }

    /** A count on the Me tab. */
    String me(int id) {
        return text(main.findViewById(R.id.viewPager), id);
    }

    Music song(int row) {
        return (Music) songs().getItemAtPosition(row);
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((Music) list.getItemAtPosition(i)).title);
        }
        return titles;
    }

    /** Taps a view in a row of a list, as the rows show it. */
    static void tapIn(ListView list, int position, int id) {
        tap(list.getChildAt(position).findViewById(id));
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** The rows of the popup menu on screen, the last window shown. */
    static ListView popup() {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        View v = WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
        while (!(v instanceof ListView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return (ListView) v;
    }

    /** The row of the popup menu's item with this id, or -1. */
    static int item(int itemId) {
        for (int i = 0; i < popup().getCount(); i++) {
            if (((MenuItem) popup().getItemAtPosition(i)).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    static void pick(int itemId) {
        tapRow(popup(), item(itemId));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        settle();
    }

    /** Types a name into the playlist name dialog and confirms it. */
    static void name(String name) {
        ((EditText) dialog().findViewById(R.id.playlist_name)).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    void toast(int id) {
        assertEquals(main.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /** Taps a row of the latest dialog's list. */
    static void choose(int position) {
        ListView list = dialog().getListView();
        list.performItemClick(row(list, position), position, position);
        settle();
    }
}
