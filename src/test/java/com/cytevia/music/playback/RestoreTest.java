/*
 * Plays a song, sets shuffle, seeks to 5 s, pauses and exits, then stands in for a killed process
 * and a fresh launch. It expects the same song, position, time text and mode icon to come back,
 * and playback to resume from that position.
 */
package com.cytevia.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;
import android.widget.SeekBar;

import com.cytevia.music.AppState;
import com.cytevia.music.R;
import com.cytevia.music.device.HostContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class RestoreTest extends PlaybackTest {

    @Test
    public void theLastSongPositionAndModeComeBackWhenTheAppStartsAgain() {
        playRow(1);
        String song = service.getCurrentSong().title;
        tap(R.id.play_play_mode);
        SeekBar bar = main.findViewById(R.id.play_seekbar);
        bar.setProgress(5000);
        // setProgress does not call onStopTrackingTouch, so the test calls it itself, as a
        // finger's lift would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        run(100);
        tap(R.id.mini_play_pause);
        int position = service.getPosition();
        assertTrue(position >= 5000);
        tap(R.id.menu_exit_btn);
        run(300);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The process is gone: its activity, its services and its memory.
        controller.pause().stop().destroy();
        // Order matters: the activity is torn down first, then HostContext forgets its services
        // and AppState is reset, so launch builds everything anew.
        HostContext.processDied();
        AppState.reset();
        launch();

        assertEquals(song, text(R.id.mini_title));
        bar = main.findViewById(R.id.play_seekbar);
        assertEquals(position, bar.getProgress());
        assertEquals("00:05", text(R.id.play_cur_duration));
        ImageButton mode = main.findViewById(R.id.play_play_mode);
        assertEquals(R.drawable.play_mode_shuffle, shadowOf(mode.getDrawable()).getCreatedFromResId());
        tap(R.id.mini_play_pause);
        assertTrue(service.isPlaying());
        assertTrue(service.getPosition() >= position);
    }
}
