/*
 * Checks the Me tab's song, favourite and playlist counts, including after the library is emptied
 * and scanned again. It also covers the library screen's four tabs, its menu entries per tab, the
 * scan entry that starts ScanActivity, and the back button that closes it.
 */
package com.cytevia.music.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.cytevia.music.R;
import com.cytevia.music.activity.scan.ScanActivity;

import org.junit.Test;

import java.util.Arrays;

/** The Me tab and the library screen it opens. */
public class MeTabTest extends LibraryTest {

    @Test
    public void firstStartScansTheEmptyLibraryAndShowsTheCounts() {
        // The first scan finds three songs and nothing else is counted.
        assertEquals("3", me(R.id.music_num));
        assertEquals("0", me(R.id.favourite_num));
        assertEquals("0", me(R.id.playlist_num));
        tap(R.id.my_music_wrap);
        assertEquals(Arrays.asList("Harbor Lights", "Morning Tide", "Quiet Orchard"), titles(songs()));
    }

    @Test
    public void playlistsAreCountedAfterTheEmptiedLibraryIsScannedAgain() {
        tap(R.id.my_music_wrap);
        // The first entry of the add-to dialog creates a new playlist, here named Road, holding
        // row 0.
        tapIn(songs(), 0, R.id.local_music_more);
        pick(R.id.action_add_to);
        choose(0);
        name("Road");
        // Each record-only delete removes the top row; after three deletes the library is empty.
        for (int i = 0; i < 3; i++) {
            tapIn(songs(), 0, R.id.local_music_more);
            pick(R.id.action_delete);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // The emptied screen closes, the rescan brings the songs back to three, and the playlist
        // survives.
        assertNull(screen());
        assertEquals("3", me(R.id.music_num));
        assertEquals("1", me(R.id.playlist_num));
    }

    @Test
    public void libraryHasFourTabsAMenuAndABackButton() {
        tap(R.id.my_music_wrap);
        ViewPager pager = screen().getView().findViewById(R.id.local_music_viewPager);
        ViewGroup tabs = screen().getView().findViewById(R.id.local_tab_wrap);
        // Tapping from the last tab down to the first means each tap moves the pager away from the
        // page it was on.
        for (int i = 3; i >= 0; i--) {
            tap(tabs.getChildAt(i));
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(i).isSelected());
        }
        tap(R.id.local_menu);
        // The sort entry exists on the songs tab (tab 0) but not on tab 1.
        assertTrue(item(R.id.local_menu_sort) >= 0);
        pick(R.id.local_menu_scan);
        assertEquals(ScanActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(tabs.getChildAt(1));
        tap(R.id.local_menu);
        assertEquals(-1, item(R.id.local_menu_sort));
        tap(R.id.local_return_back);
        assertNull(screen());
    }
}
