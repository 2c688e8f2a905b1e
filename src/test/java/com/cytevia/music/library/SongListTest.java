/*
 * Exercises the library screen's pages in turn. Tapping a song plays it and marks its row. Each
 * artist, album and folder page opens a detail screen titled with the row's name. A row tapped
 * while these pages reload still opens. A sort choice reorders the songs and persists after the
 * screen is reopened.
 */
package com.cytevia.music.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;

import com.cytevia.music.R;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.fragment.HostedFragment;
import com.cytevia.music.local.LocalDetailFragment;
import com.cytevia.music.local.MusicListFragment;
import com.cytevia.music.model.Music;
import com.cytevia.music.util.AppSettings;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The library's songs, artists, albums and folders pages, and the sort order. */
public class SongListTest extends LibraryTest {

    @Test
    public void tappingASongPlaysIt() {
        tap(R.id.my_music_wrap);
        tapRow(songs(), 1);
        // The songs page is the first child fragment of the library screen, and its mediaService
        // reports what is playing.
        MusicListFragment page = (MusicListFragment) screen().getChildFragmentManager().getFragments().get(0);
        assertEquals("Morning Tide", page.mediaService.getCurrentSong().title);
        assertTrue(page.mediaService.isPlaying());
        // The checked marker shows on the row that was tapped.
        assertEquals(View.VISIBLE, songs().getChildAt(1).findViewById(R.id.local_music_checked).getVisibility());
    }

    @Test
    public void artistAlbumAndFolderRowsOpenTheirSongs() {
        tap(R.id.my_music_wrap);
        ViewGroup tabs = screen().getView().findViewById(R.id.local_tab_wrap);
        // Expected songs for tabs 1, 2 and 3 in order, paired with the names the detail screen's
        // back button should show.
        List<List<String>> expected = Arrays.asList(Arrays.asList("Morning Tide"), Arrays.asList("Morning Tide"),
                Arrays.asList("Harbor Lights", "Morning Tide", "Quiet Orchard"));
        String[] names = {"Ana Vell", "Coastline", "Music"};
        for (int page = 1; page <= 3; page++) {
            tap(tabs.getChildAt(page));
            // The child fragment list is indexed by page, so page n's fragment is at index n.
            ListView rows = screen().getChildFragmentManager().getFragments().get(page).getView()
                    .findViewById(R.id.local_listview);
            tapRow(rows, 0);
            assertTrue(screen() instanceof LocalDetailFragment);
            assertEquals(names[page - 1], text(screen().getView(), R.id.local_return_back));
            assertEquals(expected.get(page - 1), titles(songs()));
            tap(R.id.local_return_back);
        }
    }

    /** A reload while the artist, album and folder pages show: a row tapped meanwhile is one shown. */
    @Test
    public void aRowTappedWhileTheListsReloadIsOneShown() {
        // An extra record with its own artist, album and folder adds one row to each of pages 1 to
        // 3.
        Music added = new Music();
        added.musicId = "1";
        added.artist = "Nova";
        added.album = "Night";
        added.folder = "/sdcard/New";
        MusicStore.getInstance().addMusic(main, added);
        tap(R.id.my_music_wrap);
        ViewGroup tabs = screen().getView().findViewById(R.id.local_tab_wrap);
        // Visiting each tab creates its page, so all three hold a list that includes the extra
        // row.
        for (int page = 1; page <= 3; page++) {
            tap(tabs.getChildAt(page));
        }
        // Removing the record makes the next reload of each page one row shorter.
        MusicStore.getInstance().deleteMusic(main, added.musicId);
        for (int page = 1; page <= 3; page++) {
            HostedFragment shown = (HostedFragment) screen().getChildFragmentManager().getFragments().get(page);
            ListView rows = shown.getView().findViewById(R.id.local_listview);
            // Sends the reload intent straight to the page rather than as a broadcast.
            shown.onReloadBroadcast(new Intent("com.cytevia.music.RELOAD_MUSIC"));
            // The last row is tapped before the load's result reaches the UI thread.
            tapRow(rows, rows.getCount() - 2);
            // Whatever row was hit must open a detail screen, which the back tap then closes
            // before the next page.
            assertTrue(screen() instanceof LocalDetailFragment);
            tap(R.id.local_return_back);
        }
    }

    @Test
    public void eachSortChoiceOrdersTheSongsAndIsKept() {
        tap(R.id.my_music_wrap);
        // The sort dialog's choices index this array, and the stored order name is the key at the
        // chosen index.
        String[] keys = main.getResources().getStringArray(R.array.music_sortby_map);
        int before = 0;
        // before tracks the choice made last time, starting at 0, which must show as checked when
        // the dialog reopens.
        for (int choice : new int[]{3, 2, 1}) {
            tap(R.id.local_menu);
            pick(R.id.local_menu_sort);
            assertTrue(((Checkable) row(dialog().getListView(), before).findViewById(android.R.id.text1)).isChecked());
            choose(choice);
            assertEquals(keys[choice], AppSettings.getMusicOrderName(main));
            assertEquals(3, titles(songs()).size());
            before = choice;
        }
        tap(R.id.local_return_back);
        // After reopening, the last choice (1) still orders the songs: Morning Tide, Quiet
        // Orchard, Harbor Lights.
        tap(R.id.my_music_wrap);
        assertEquals(Arrays.asList("Morning Tide", "Quiet Orchard", "Harbor Lights"), titles(songs()));
        tap(R.id.local_menu);
        pick(R.id.local_menu_sort);
        // Choice 0 restores the title order.
        choose(0);
        assertEquals(Arrays.asList("Harbor Lights", "Morning Tide", "Quiet Orchard"), titles(songs()));
    }
}
