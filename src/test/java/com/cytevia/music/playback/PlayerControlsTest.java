/*
 * Checks the player controls against the bound service: play and pause from the mini player, the
 * play panel and the notification, next and previous in queue order, and seeking with the panel's
 * bar. Notification buttons are reached by inflating the notification's RemoteViews and clicking
 * the inflated view. Each action is followed by a looper run so the service can act.
 */
package com.cytevia.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytevia.music.R;

import org.junit.Test;

public class PlayerControlsTest extends PlaybackTest {

    /** Taps a button of the notification the service shows. */
    void tapNotification(int id) {
        Notification n = notification();
        // Inflates afresh on each call, so the view matches the notification as it is posted now.
        View v = n.contentView.apply(app, new FrameLayout(app));
        v.findViewById(id).performClick();
        run(100);
    }

    String notificationTitle() {
        View v = notification().contentView.apply(app, new FrameLayout(app));
        return ((TextView) v.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void aTappedSongPlaysAndPausesFromTheMiniPlayerPanelAndNotification() {
        playRow(0);
        assertTrue(service.isPlaying());
        assertTrue(showsPlaying());
        String title = service.getCurrentSong().title;
        assertEquals(title, text(R.id.mini_title));
        assertEquals(title, text(R.id.play_title));
        // The same title shows in the mini player, the panel and the notification.
        assertEquals(title, notificationTitle());

        tap(R.id.mini_play_pause);
        assertFalse(service.isPlaying());
        assertFalse(showsPlaying());
        tap(R.id.play_pause);
        assertTrue(service.isPlaying());
        tapNotification(R.id.play_pause_btn);
        assertFalse(service.isPlaying());
        assertFalse(showsPlaying());
        tapNotification(R.id.play_pause_btn);
        assertTrue(service.isPlaying());

        // The back button is expected to empty the fragment back stack.
        tap(R.id.local_return_back); // back from the song list to the Me tab
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void nextAndPreviousFollowTheQueue() {
        playRow(0);
        int at = service.getPlaylist().indexOf(service.getCurrentSong());
        tap(R.id.play_next);
        // With at = 0 the expected titles are rows 1, 2, 1 and then 0: two steps forward, then two
        // back.
        assertEquals(songAt((at + 1) % 3), text(R.id.mini_title));
        tap(R.id.mini_next_btn);
        assertEquals(songAt((at + 2) % 3), text(R.id.mini_title));
        tap(R.id.play_pre);
        assertEquals(songAt((at + 1) % 3), text(R.id.play_title));
        tapNotification(R.id.prev_btn);
        assertEquals(songAt(at), notificationTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void thePanelBarSeeks() {
        playRow(0);
        SeekBar bar = main.findViewById(R.id.play_seekbar);
        // The bar's range is the song's duration in milliseconds.
        assertEquals(service.getDuration(), bar.getMax());
        bar.setProgress(6000);
        // setProgress alone does not call the stop-tracking callback, so it is invoked directly to
        // make the seek happen.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        run(100);
        // The check uses >= because playback keeps running after the seek.
        assertTrue(service.getPosition() >= 6000);
        assertTrue(bar.getProgress() >= 6000);
        // 6000 ms shows as 00:06 in minutes and seconds.
        assertEquals("00:06", text(R.id.play_cur_duration));
    }
}
