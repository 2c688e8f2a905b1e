package com.cytevia.music.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.text.TextUtils;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.model.Music;
import com.cytevia.music.util.AppSettings;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.N)
public class GreenMusicTileService extends TileService {

    /**
     * Counts taps in the current 450 ms window: 0 is idle and 3 is the most counted. Later taps
     * are ignored until the timer resets it. Volatile, as the timer's thread reads and resets it.
     */
    volatile int clickState;
    volatile Timer timer;
    MusicServiceClient playback;

    /**
     * Called when this tile begins listening for events.
     */
    @Override
    public void onStartListening() {
        super.onStartListening();

        // The client is created only once and reused across listening sessions. Only the
        // connection callback is attached again here.
        if (playback == null)
            playback = new MusicServiceClient(this);

        playback.connect(connectionCallback);
    }

    /**
     * Called when this tile moves out of the listening state.
     */
    @Override
    public void onStopListening() {
        super.onStopListening();

        // Removes tileCallback and unbinds without shutting the app down, because the tile only
        // stops listening. onReady adds the callback back.
        releasePlayback(false);
    }

    /**
     * Called when the user click this tile
     */
    @Override
    public void onClick() {
        super.onClick();

        // Without a current song the tap opens the app instead of controlling playback.
        Music music = playback.getCurrentSong();
        if (music != null) {
            // The first click toggles play/pause; the clicks counted within
            // 450 ms decide the follow-up: two clicks skip to the next song,
            // three go to the previous one.
            if (clickState == 0) {
                // Play/pause toggles right away on the first tap, so double and triple taps also
                // toggle before they skip.
                clickState++;
                if (playback.isPlaying()) {
                    playback.pause();
                } else {
                    playback.play();
                }
                // A cancelled Timer cannot schedule again, so a new one is made whenever the task
                // has cancelled and cleared the old one.
                if (timer == null) {
                    timer = new Timer();
                }
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's thread. Cancelling ends that thread, and nulling the
                        // field forces a fresh Timer on the next first tap.
                        timer.cancel();
                        timer = null;
                        if (clickState == 2) {
                            sendBroadcast(new Intent("NOTIFY_NEXT"));
                        } else if (clickState == 3){
                            sendBroadcast(new Intent("NOTIFY_PRE"));
                        }
                        clickState = 0;

                    }
                }, 450);

            } else if (clickState == 1) {
                clickState++;
            } else if (clickState == 2) {
                clickState++;
            }
        } else {
            // startActivityAndCollapse also closes the quick-settings panel.
            startActivityAndCollapse(new Intent(this, MainActivity.class));
        }
    }

    /**
     * Updates the tile's state and, if given, its label.
     */
    private void updateTile(int tileState, String label) {
        final Tile tile = getQsTile();

        // A null or empty label keeps the tile's current label.
        if (tileState != tile.getState())
            tile.setState(tileState);

        if (!TextUtils.isEmpty(label))
            tile.setLabel(label);

        // Change the tile to match the service status.
        tile.updateTile();
    }

    /**
     * Called when this tile is added
     */
    @Override
    public void onTileAdded() {
        super.onTileAdded();

        // While the tile exists the notification is switched off and the open one is closed;
        // onTileRemoved turns it back on.
        AppSettings.putBooleanSetting(this, "notification_visibility", false);

        sendBroadcast(new Intent("NOTIFY_CLOSE"));

        updateTile(Tile.STATE_INACTIVE, null);
    }

    /**
     * Called when this tile is removed
     */
    @Override
    public void onTileRemoved() {
        super.onTileRemoved();

        AppSettings.putBooleanSetting(this, "notification_visibility", true);

        // Removing the tile also shuts the app down, unlike onStopListening.
        releasePlayback(true);
    }

    PlayerListenerAdapter tileCallback = new PlayerListenerAdapter() {
        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);
            // Play states 3 and 4 show the tile as active; every other state shows it inactive.
            switch (state) {
                case 3:
                case 4:
                    updateTile(Tile.STATE_ACTIVE, null);
                    break;
                default:
                    updateTile(Tile.STATE_INACTIVE, null);
                    break;
            }
        }

        @Override
        public void onSongChanged(Music music) {
            super.onSongChanged(music);
            if (music != null) {
                updateTile(Tile.STATE_ACTIVE, music.title);
            }
        }
    };

    MusicServiceClient.ConnectionCallback connectionCallback = new MusicServiceClient.ConnectionCallback() {
        @Override
        public void onReady() {
            // Re-added on every connection because releasePlayback removes it each time listening
            // stops.
            playback.addListener(tileCallback);

            int state = playback.isPlaying() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
            Music music = playback.getCurrentSong();
            // Falls back to the app name as the label when no song is loaded.
            updateTile(state, music != null ? music.title : getString(R.string.app_name));
        }
    };

    /**
     * Stops listening to the playback client and unbinds it; also shuts
     * the app down when {@code shutdown} is true.
     */
    private void releasePlayback(boolean shutdown) {
        if (playback != null) {
            playback.removeListener(tileCallback);
            playback.unbindService();
            if (shutdown) playback.shutdown();
        }
    }

}
