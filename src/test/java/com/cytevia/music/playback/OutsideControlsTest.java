/*
 * Checks that controls outside the main screen reach the playback service. A home-screen widget
 * tap and the quick-settings tile toggle playback, while media-button broadcasts, the
 * headphones-unplugged broadcast and audio-focus changes steer it. Turning the screen off opens
 * LockActivity, whose buttons control the song. Each step sends its input, runs the looper briefly
 * and reads the service's state, with PlaybackTest supplying row playing, taps and playlist
 * lookups.
 */
package com.cytevia.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.service.quicksettings.Tile;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.LockActivity;
import com.cytevia.music.service.GreenMusicTileService;
import com.cytevia.music.service.GreenMusicWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class OutsideControlsTest extends PlaybackTest {

    @Test
    public void aWidgetTapAndTheTileTogglePlayback() throws Exception {
        // Starts row 0 playing so every control below begins from playback.
        playRow(0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(GreenMusicWidgetProvider.class, R.layout.appwidget_greenmusic_layout);
        run(100);
        // A tap on the singer cover in the widget's views pauses playback.
        widgets.getViewFor(id).findViewById(R.id.appwidget_singer_cover).performClick();
        run(100);
        assertFalse(service.isPlaying());
        Thread.sleep(500); // the widget's tap counter ends

        // setupService creates the tile service, and onStartListening fills the tile from the
        // current song.
        GreenMusicTileService tile = Robolectric.setupService(GreenMusicTileService.class);
        tile.onStartListening();
        run(100);
        assertEquals(service.getCurrentSong().title, tile.getQsTile().getLabel());
        tile.onClick();
        run(100);
        assertTrue(service.isPlaying());
        // Tile state follows playback: active while playing and inactive when paused.
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // Waits out the tap counter again before the next click, as after the widget tap.
        Thread.sleep(500);
        tile.onClick();
        run(100);
        assertFalse(service.isPlaying());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        Thread.sleep(500);
        tile.onStopListening();
    }

    @Test
    public void mediaButtonsUnpluggedHeadphonesAndAudioFocus() {
        playRow(0);
        // Index of the current song in the service's playlist, used to predict the next title.
        int at = service.getPlaylist().indexOf(service.getCurrentSong());
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        // There are three sample songs, so next wraps around: with at = 2 the expected title is
        // songAt(0).
        assertEquals(songAt((at + 1) % 3), text(R.id.mini_title));
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(service.isPlaying());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.isPlaying());

        // The noisy broadcast pauses playback, and the mini-player tap resumes it before the focus
        // checks.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        run(100);
        assertFalse(service.isPlaying());
        tap(R.id.mini_play_pause);

        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        run(100);
        assertFalse(service.isPlaying());
        // A gain after a transient loss resumes playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        run(100);
        assertTrue(service.isPlaying());
        // Another app keeps the focus after a short loss: the playback stays paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        run(100);
        assertFalse(service.isPlaying());
    }

    /**
     * Only an ACTION_UP key event is sent, and the tests expect the service to act on it alone.
     */
    void mediaButton(int key) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, key)));
        run(100);
    }

    @Test
    public void theLockScreenShowsTheSongAndControlsIt() {
        playRow(0);
        // Turning the screen off while playing makes the app start LockActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is built into the activity by hand, since Robolectric does not start
        // it.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, started).setup().get();
        run(100);
        assertEquals(service.getCurrentSong().title, ((TextView) lock.findViewById(R.id.lock_title)).getText().toString());
        assertEquals(service.getCurrentSong().artist, ((TextView) lock.findViewById(R.id.lock_artist)).getText().toString());

        lock.findViewById(R.id.lock_play_pause).performClick();
        run(100);
        assertFalse(service.isPlaying());
        int at = service.getPlaylist().indexOf(service.getCurrentSong());
        lock.findViewById(R.id.lock_next).performClick();
        run(100);
        // Next moves to the following song, and playback is expected to run again even though it
        // was paused.
        assertEquals(songAt((at + 1) % 3), ((TextView) lock.findViewById(R.id.lock_title)).getText().toString());
        assertTrue(service.isPlaying());
        lock.onBackPressed();
        // Back finishes the lock screen.
        assertTrue(lock.isFinishing());
    }
}
