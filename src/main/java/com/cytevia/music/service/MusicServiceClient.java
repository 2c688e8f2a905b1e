/*
 * Forwards PlaybackControl calls to the service's binder once it is bound; while unbound, commands
 * are ignored and queries return 0, -1 or null. connect starts and binds the service once. When
 * the connection arrives and the service has no current song, the saved queue and song are
 * restored and announced through showRestoredSong before the callback runs. Teardown is
 * unbindService, then destroy.
 */
package com.cytevia.music.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

import com.cytevia.music.model.Music;
import com.cytevia.music.model.Sentence;
import com.cytevia.music.util.QueueStorage;

import java.util.List;

/**
 * @see MusicPlaybackService
 */
public final class MusicServiceClient implements PlaybackControl {
    Context context;
    /**
     * Set only after any restore and the callback in onServiceConnected have run; cleared by
     * unbind and disconnect.
     */
    boolean connected;
    /**
     * Null before connection and after a disconnect or destroy(true); each forwarding method
     * checks it first.
     */
    MusicPlaybackService.PlaybackBinder binder;
    ConnectionCallback callback;
    /**
     * Makes repeated connect calls bind only once, and lets unbindService unbind only after a bind
     * was requested.
     */
    private boolean bindRequested;
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a service in this process, which hands back its
            // PlaybackBinder object directly.
            binder = (MusicPlaybackService.PlaybackBinder) service;
            // The queue is restored only into a service with no current song, so running playback
            // is left alone. The list's hash code serves as the playlist id.
            if (binder.getCurrentSong() == null) {
                List<Music> songs = QueueStorage.readQueue(context);
                Music currentSong = QueueStorage.readQueueItem(context);
                if (songs != null && currentSong != null) {
                    setPlaylist(songs, songs.hashCode());
                    setCurrentSong(currentSong);
                    showRestoredSong();
                }
            }
            if (callback != null) {
                callback.onReady();
            }
            connected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
            connected = false;
        }
    };

    public MusicServiceClient(Context context) {
        this.context = context;
    }

    @Override
    public void showRestoredSong() {
        if (binder != null) {
            binder.showRestoredSong();
        }
    }

    @Override
    public void setResumePosition(int position) {
        if (binder != null) {
            binder.setResumePosition(position);
        }
    }

    @Override
    public void playSong(Music local) {
        if (binder != null && local != null) {
            binder.playSong(local);
        }
    }

    @Override
    public void setListener(PlayerListener listener) {
    }

    @Override
    public void setPlaylist(List<Music> playlist, int playlistId) {
        if (binder != null && playlist != null) {
            binder.setPlaylist(playlist, playlistId);
        }
    }

    @Override
    public void stop(boolean release) {
        if (binder != null) {
            binder.stop(release);
        }
    }

    @Override
    public void play() {
        if (binder != null) {
            binder.play();
        }
    }

    @Override
    public void seekTo(int position) {
        if (binder != null) {
            binder.seekTo(position);
        }
    }

    @Override
    public void setCurrentSong(Music music) {
        if (binder != null && music != null) {
            binder.setCurrentSong(music);
        }
    }

    @Override
    public void pause() {
        if (binder != null) {
            binder.pause();
        }
    }

    @Override
    public void updateSong(Music music) {
        if (binder != null) {
            binder.updateSong(music);
        }
    }

    @Override
    public void setEqualizerPreset(int index) {
        if (binder != null) {
            binder.setEqualizerPreset(index);
        }
    }

    @Override
    public void next() {
        if (binder != null) {
            binder.next();
        }
    }

    @Override
    public void removeSong(Music music) {
        if (binder != null && music != null) {
            binder.removeSong(music);
        }
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (binder != null) {
            binder.setRepeatMode(repeatMode);
        }
    }

    @Override
    public void previous() {
        if (binder != null) {
            binder.previous();
        }
    }

    @Override
    public boolean isPlaying() {
        return binder != null && binder.isPlaying();
    }

    @Override
    public int getDuration() {
        return binder != null ? binder.getDuration() : 0;
    }

    @Override
    public int getPosition() {
        return binder != null ? binder.getPosition() : 0;
    }

    @Override
    public int getPlaylistId() {
        return binder != null ? binder.getPlaylistId() : -1;
    }

    @Override
    public List<Music> getPlaylist() {
        return binder != null ? binder.getPlaylist() : null;
    }

    @Override
    public Music getCurrentSong() {
        return binder != null ? binder.getCurrentSong() : null;
    }

    @Override
    public int getCurrentIndex() {
        return binder != null ? binder.getCurrentIndex() : -1;
    }

    @Override
    public int getAudioSessionId() {
        return binder != null ? binder.getAudioSessionId() : 0;
    }

    @Override
    public Equalizer getEqualizer() {
        return binder != null ? binder.getEqualizer() : null;
    }

    @Override
    public int getRepeatMode() {
        // While unbound, 0 matches sequential mode in MusicPlayer's numbering.
        return binder != null ? binder.getRepeatMode() : 0;
    }

    @Override
    public int getPlayState() {
        // While unbound, 0 matches the idle state in MusicPlayer's numbering.
        return binder != null ? binder.getPlayState() : 0;
    }

    @Override
    public List<Sentence> getLyrics() {
        return binder != null ? binder.getLyrics() : null;
    }

    /**
     * The callback is stored on every call, but the service is started and bound only once.
     * startService keeps it alive after unbinding, and BIND_AUTO_CREATE creates it if needed. A
     * second call after the connection exists never gets onReady.
     */
    public void connect(ConnectionCallback callback) {
        this.callback = callback;
        if (!bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(context, MusicPlaybackService.class);
            context.startService(intent);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * A listener added before the connection is dropped, so listeners are to be added after
     * onReady.
     */
    public void addListener(PlayerListener listener) {
        if (binder != null) {
            binder.addListener(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        if (binder != null) {
            binder.removeListener(listener);
        }
    }

    /**
     * Clears the callback so onReady can no longer reach the owner. The binder stays until
     * destroy(true).
     */
    public void unbindService() {
        callback = null;
        connected = false;
        if (bindRequested) {
            bindRequested = false;
            context.unbindService(connection);
        }
    }

    /**
     * Called after unbindService. With release true (the owner ends for good) the client also
     * drops the binder and the context it still holds, so it reaches the service no more.
     */
    public void destroy(boolean release) {
        if (release) {
            binder = null;
            context = null;
        }
    }

    /**
     * Asks the service to close through the binder; this doesn't unbind.
     */
    public void shutdown() {
        if (binder != null) {
            binder.closeActivityAndShutdown();
        }
    }

    /**
     * onReady runs inside onServiceConnected after any queue restore, before connected becomes
     * true.
     */
    public interface ConnectionCallback {
        void onReady();
    }
}
