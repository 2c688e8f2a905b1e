/*
 * Exercises the Rank and Search pages against ServerStandIn. Each test opens a page and finds its
 * list through the fragment manager, then waits for the server's rows and taps one. It then waits
 * until the service plays the online song and later has lyrics. list locates the ListView inside
 * the attached fragment of the requested class.
 */
package com.cytevia.music.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.fragment.RankFragment;
import com.cytevia.music.fragment.SearchFragment;
import com.cytevia.music.model.Music;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RankSearchTest extends OnlineTest {

    ListView list(Class<? extends Fragment> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Compares the exact class; throws with the page class as its message if no such
            // fragment is attached.
            if (f.getClass() == page) {
                return f.getView().findViewById(R.id.online_list);
            }
        }
        throw new AssertionError(page);
    }

    /** Rank lists the server's chart; a row tapped loads (thumb shown), then plays from the server. */
    @Test
    public void aChartRowTappedPlaysTheOnlineSong() {
        main.findViewById(R.id.rank).performClick();
        ListView list = list(RankFragment.class);
        await(() -> list.getCount() == 2);
        // Rows hold plain strings made of the title, a dash and the artist.
        assertEquals("Paper Moon Road - Ida Sorrel", list.getItemAtPosition(0));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Checked right after the tap, before the looper runs, so the loading indicator must be
        // shown during the click itself.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressLoading).getVisibility());
        await(() -> service.isPlaying());
        Music song = service.getCurrentSong();
        assertTrue(song.online);
        // The current song's data is the address the chart supplied, not a local path.
        assertEquals("http://tingapi.ting.baidu.com/music/winter_signal.mp3", song.data);
        assertEquals("Winter Signal", ((TextView) main.findViewById(R.id.mini_title)).getText().toString());
        // Once the song plays, the indicator is hidden again.
        assertEquals(View.GONE, main.findViewById(R.id.progressLoading).getVisibility());
        await(() -> service.getLyrics() != null);
    }

    /** Search lists the server's songs matching the keyword; an empty keyword gets its toast. */
    @Test
    public void aSearchListsTheMatchingSongsAndARowPlays() {
        main.findViewById(R.id.search).performClick();
        // Lets the search fragment attach before its list is looked up.
        run(100);
        ListView list = list(SearchFragment.class);
        // The list's parent is taken as the page that holds the keyword box and the button.
        View page = (View) list.getParent();
        page.findViewById(R.id.search_button).performClick();
        // The toast is read without running the looper, so the empty-keyword check happens during
        // the click.
        assertEquals(app.getString(R.string.please_input_keyword), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.search_keyword)).setText("paper moon");
        page.findViewById(R.id.search_button).performClick();
        // The keyword is expected to match exactly one of the server's songs.
        await(() -> list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(() -> service.isPlaying());
        assertEquals("Paper Moon Road", service.getCurrentSong().title);
        // No lyric address came with the search: they are searched once the duration is known.
        await(() -> service.getLyrics() != null);
    }
}
