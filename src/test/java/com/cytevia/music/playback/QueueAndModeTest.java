/*
 * Drives the playback screen that PlaybackTest sets up, and checks the play-mode button, the
 * favourite button and the queue dialog by their toasts, icons, stored rows and the service's
 * queue. The mode test taps the mode button four times in all and expects to land back on the
 * first play_mode entry. The queue test first plays a row tapped in the dialog, then swaps two
 * rows with a synthetic drag.
 */
package com.cytevia.music.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cytevia.music.R;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.cache.filter.MusicFilter;
import com.cytevia.music.model.Music;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class QueueAndModeTest extends PlaybackTest {

    /**
     * Compares icons by the resource id that Robolectric recorded when the drawable was made, not
     * by pixels.
     */
    int iconOf(int id) {
        return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playModeCyclesWithIconAndToastAndFavouriteIsSaved() {
        playRow(0);
        String[] modes = main.getResources().getStringArray(R.array.play_mode);
        tap(R.id.play_play_mode);
        assertEquals(modes[1], ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.play_mode_shuffle, iconOf(R.id.play_play_mode));
        // Three more taps, four in all, must bring the mode back to the first entry with the
        // sequential icon.
        tap(R.id.play_play_mode);
        tap(R.id.play_play_mode);
        tap(R.id.play_play_mode);
        assertEquals(modes[0], ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.play_mode_sequential, iconOf(R.id.play_play_mode));

        tap(R.id.play_favourite);
        assertEquals(main.getString(R.string.collected_to_favourite), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.play_favorite_checked, iconOf(R.id.play_favourite));
        // After a single tap, the first favourite row must be the playing song.
        List<Music> favourites = MusicStore.getInstance().queryMusic(app, "1", MusicFilter.FAVOURITE);
        assertEquals(service.getCurrentSong().title, favourites.get(0).title);
    }

    @Test
    public void theQueueDialogPlaysARowAndMovesADraggedRow() {
        playRow(0);
        tap(R.id.play_navigate_playlist);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.playlist_listview);
        list.performItemClick(list.getChildAt(2), 2, 2);
        run(300);
        assertEquals(songAt(2), text(R.id.mini_title));

        // A copy, so the before-state cannot change even if getPlaylist hands back the service's
        // own list.
        List<Music> before = new ArrayList<>(service.getPlaylist());
        float x = list.getWidth() - 5;
        float rowHeight = list.getChildAt(0).getHeight();
        // The drag runs from the middle of row 0 to twice the row height. With 100 px rows, y goes
        // from 50 to 200, and rows 0 and 1 must trade places.
        drag(list, x, rowHeight / 2, rowHeight * 2);
        List<Music> after = service.getPlaylist();
        assertEquals(before.get(0), after.get(1));
        assertEquals(before.get(1), after.get(0));
    }

    /**
     * Down, move and up share one down time, sit 50 ms apart and keep the same x, so only y and
     * the action change.
     */
    static void drag(ListView list, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
        run(100);
    }
}
