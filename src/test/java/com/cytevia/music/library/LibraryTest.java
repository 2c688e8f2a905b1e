/*
 * Gives the library tests the helpers that drive the launched app through its own views. Any
 * fragment in replaceContent is the screen on top; when there is none, ids are looked up on the Me
 * tab instead. Every tap, row tap, button press and dialog choice runs the looper for 500 ms
 * afterwards, so the next lookup sees settled views. Popup menus are found as the most recently
 * added window, descending to its ListView.
 */
package com.cytevia.music.library;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.LaunchedApp;
import com.cytevia.music.R;
import com.cytevia.music.model.Music;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The app started from the launcher, as LaunchedApp starts it. */
public abstract class LibraryTest extends LaunchedApp {

    /** The screen on top of the Me tab. */
    Fragment screen() {
        // Null when nothing covers the Me tab; tap(int) and the tests rely on that to know they
        // are back on it.
        return main.getSupportFragmentManager().findFragmentById(R.id.replaceContent);
    }

    static void tap(View v) {
        v.performClick();
        // Without this run, posted work and fragment changes would not have happened yet when the
        // next lookup is made.
        run(500);
    }

    /** Taps the view with this id on the Me tab or on the screen on top. */
    void tap(int id) {
        // While a screen is on top, ids are searched only inside it, so Me tab views are out of
        // reach until it closes.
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
        // getCount includes footer rows, whose items are not Music, so they are left out before
        // the cast.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((Music) list.getItemAtPosition(i)).title);
        }
        return titles;
    }

    /** Taps a view in a row of a list, as the rows show it. */
    static void tapIn(ListView list, int position, int id) {
        // getChildAt counts shown rows, so this matches the adapter position only while the list
        // has not scrolled.
        tap(list.getChildAt(position).findViewById(id));
    }

    static View row(ListView list, int position) {
        // A row built fresh from the adapter works for any position, including rows not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(ListView list, int position) {
        // Runs the list's item-click listener as a tap on that row would.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        run(500);
    }

    /** The rows of the popup menu on screen, the last window shown. */
    static ListView popup() {
        // The last root name is the newest window. The loop follows first children down and
        // requires the ListView to lie on that chain; a non-group on the way ends in a
        // ClassCastException.
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        View v = WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
        while (!(v instanceof ListView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return (ListView) v;
    }

    /** The row of the popup menu's item with this id, or -1. */
    static int item(int itemId) {
        // Returns -1 when the menu lacks the id; tests use this to check that an entry is hidden.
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

    static void press(int button) {
        dialog().getButton(button).performClick();
        run(500);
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
        // The row id passed is the position itself.
        list.performItemClick(row(list, position), position, position);
        run(500);
    }
}
