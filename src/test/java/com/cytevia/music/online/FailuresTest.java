/*
 * Drives the online parts against a server that stops. One test lets the chart load, stops the
 * server and taps a row, then expects the network-error toast, no lyrics and no mini cover. The
 * other stops the server before the chart is opened. Both wait through OnlineTest.await, which
 * runs the looper until the condition holds.
 */
package com.cytevia.music.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.cytevia.music.R;
import com.cytevia.music.fragment.RankFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FailuresTest extends OnlineTest {

    /** The server gone after the chart came: the song fails after the retries, no lyrics, no photo. */
    @Test
    public void withTheServerDownAnOnlineSongEndsInTheNetworkError() {
        // The song before it is a local one with no lyrics anywhere.
        playLocal("Morning Tide");
        main.findViewById(R.id.rank).performClick();
        ListView list = null;
        // Only a fragment whose class is exactly RankFragment matches; if none does, list stays
        // null and the wait below throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == RankFragment.class) {
                list = f.getView().findViewById(R.id.online_list);
            }
        }
        // An effectively final copy, as the lambda requires.
        ListView chart = list;
        await(() -> chart.getCount() == 2);
        serverDown();
        chart.performItemClick(chart.getChildAt(0), 0, 0);
        // Waits until the service reports play state 6, the state this test expects once the
        // retries are over.
        await(() -> service.getPlayState() == 6);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(service.getLyrics());
        // The mini cover is expected to be empty once the online song has failed.
        assertNull(ArtistPhotoTest.shown(main.getWindow().getDecorView(), R.id.mini_artist_cover));
    }

    /** With the server down the chart shows the network error. */
    @Test
    public void withTheServerDownTheChartShowsTheNetworkError() {
        serverDown();
        main.findViewById(R.id.rank).performClick();
        await(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
