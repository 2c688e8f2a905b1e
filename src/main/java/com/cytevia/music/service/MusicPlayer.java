/*
 * Owns a single MediaPlayer and moves it through integer play states. playSong creates or resets
 * the player and prepares it asynchronously; onPrepared and applyPlayerState then either start it
 * or first seek to savedPosition, and onSeekComplete resumes play. A song without a data path is
 * first resolved by an online lookup, which retries and then calls playSong again. next and
 * previous pick a playlist entry by repeat mode, clear currentSong and pass the entry to playSong,
 * which on null stops and falls back to the last entry. Cover and lyric results are posted back
 * through mainHandler and kept only if they still match the current song.
 */
package com.cytevia.music.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.cytevia.music.R;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.lyric.LyricSearcher;
import com.cytevia.music.model.ArtistPhoto;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.Sentence;
import com.cytevia.music.network.CoverHandler;
import com.cytevia.music.network.ResponseParser;
import com.cytevia.music.network.SongUrlParser;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.AppUtils;
import com.cytevia.music.util.BitmapThumbnail;
import com.cytevia.music.util.LocaleFormat;
import com.cytevia.music.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Drives one MediaPlayer for the service, tracks the playlist, repeat mode and play state, and
 * reports every change to a single PlayerListener.
 */
public final class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, PlaybackControl {
    /**
     * Read by CoverApplier and the async callbacks to decide whether a result still belongs to the
     * current song; null after setPlaylist and for a moment inside next and previous.
     */
    volatile Music currentSong;
    PlayerListener listener;
    /**
     * next and previous copy this into a local, so size and indexes come from one list reference.
     */
    private volatile List<Music> playlist;
    /**
     * The no-argument Handler binds to the looper of the thread that built the player, so cover
     * and lyric results are applied on that thread.
     */
    private Handler mainHandler;
    // 0 sequential, 1 shuffle, 2 repeat current song, 3 repeat playlist
    private int repeatMode;
    private Handler progressHandler;
    private ProgressUpdater progressRunnable;
    /**
     * Position in milliseconds to resume from while the player can't seek; applyPlayerState
     * compares it with the player's position to choose between starting and seeking.
     */
    private volatile int savedPosition;
    // 0 idle, 1 loading, 2 prepared, 3 seeking, 4 playing, 5 paused, 6 stopped
    private volatile int playState;
    private MediaPlayer mediaPlayer;
    /**
     * Counts failed online lookups for the song being resolved; reset to 0 on success and after
     * giving up.
     */
    private int retryCount;
    /**
     * Set by onCompletion so next() can tell a natural end of the last song from a skip.
     */
    private boolean playedToEnd;
    /**
     * Attached to the audio session of the player it was first made for, and released only by
     * stop(true).
     */
    private Equalizer equalizer;
    /**
     * Opaque id passed in with setPlaylist and handed back by getPlaylistId; playback never reads
     * it.
     */
    private int playlistId;
    private MusicPlaybackService service;
    /**
     * Null while a lyric search runs, then the found list if it belongs to the current song.
     */
    private List<Sentence> lyrics;

    public MusicPlayer(MusicPlaybackService service) {
        lyrics = new ArrayList<>();
        playedToEnd = false;
        mainHandler = new Handler();
        progressHandler = new Handler();
        // A single instance, so removeCallbacks can cancel the loop it keeps reposting.
        progressRunnable = new ProgressUpdater();
        this.service = service;
        playState = 0;
    }

    @Override
    public final void showRestoredSong() {
        playState = 0;
        listener.onSongChanged(currentSong);
        listener.onProgress(getPosition(), getDuration());
        listener.onStateChanged(playState);
        loadCover();
        loadLyrics();
    }

    @Override
    public final void setResumePosition(int position) {
        savedPosition = position;
    }

    /**
     * On success the stream path is stored in music.data, the old player is released and playSong
     * runs again, this time taking the branch that has a path.
     */
    private void fetchOnlineInfo(final Music music) {
        SongUrlParser parser = new SongUrlParser();
        parser.load(new ResponseParser.ResultCallback() {
            @Override
            public void onResult(Object result) {
                String data = (String) result;
                // A result is dropped if another song became current meanwhile; a null currentSong
                // still counts as wanted.
                if (currentSong == null || currentSong == music) {
                    if (data != null) {
                        retryCount = 0;
                        music.data = data;
                        releaseMediaPlayer();
                        playSong(music);
                    } else {
                        retryCount++;
                        // Four lookups at most: failures one to three retry, and the fourth shows
                        // a network error and sets state 6.
                        if (retryCount < 4) {
                            fetchOnlineInfo(music);
                        } else {
                            ToastUtils.showToast(service, service.getString(R.string.network_error));
                            retryCount = 0;
                            playState = 6;
                            listener.onStateChanged(playState);
                        }
                    }
                } else {
                    new StringBuilder("正在播放另外一首歌 ").append(currentSong.title).append("\n取消播放 ").append(music.title);
                }
            }
        }, LocaleFormat.format("http://tingapi.ting.baidu.com/v1/restserver/ting?method=baidu.ting.song.getInfo&format=json&songid=%d", music.songId));
    }

    @Override
    public final void playSong(Music music) {
        if (music == null) {
            stop(true);
            if (playlist != null && playlist.size() > 0) {
                currentSong = playlist.get(playlist.size() - 1);
            }
        } else {
            boolean same = music.equals(currentSong);
            if (playState == 0 || !same || mediaPlayer == null) {
                // A song without a path can't be prepared yet. It is announced as loading with
                // lyrics and cover cleared, and fetchOnlineInfo calls back into playSong later.
                if (!TextUtils.isEmpty(music.data)) {
                    new StringBuilder("Now playing ").append(music.data);
                } else {
                    currentSong = music;
                    playState = 1;
                    listener.onSongChanged(music);
                    listener.onStateChanged(playState);
                    listener.onProgress(0, 0);
                    listener.onLyricsLoaded(null);
                    listener.onCoverLoaded(null);
                    new StringBuilder("正在获取在线歌曲信息 ").append(music.title);
                    fetchOnlineInfo(music);
                    return;
                }

                try {
                    // The first player gets this object as its prepared, completion, error,
                    // buffering and seek listener, plus a partial wake lock. Later songs reuse
                    // that player through reset(), which returns it to the idle state.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
                        mediaPlayer.setOnPreparedListener(this);
                        mediaPlayer.setOnCompletionListener(this);
                        mediaPlayer.setOnErrorListener(this);
                        mediaPlayer.setOnBufferingUpdateListener(this);
                        mediaPlayer.setOnSeekCompleteListener(this);

                    } else {
                        mediaPlayer.reset();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // currentSong is set before any listener call, so loadCover, loadLyrics and the
                // callbacks read the new song.
                currentSong = music;
                // A normal start begins at 0. State 0 means showRestoredSong() announced a restored song, so
                // savedPosition is kept and listeners are told again only if the song differs.
                if (playState != 0) {
                    savedPosition = 0;
                    playState = 1;
                    listener.onSongChanged(music);
                    listener.onStateChanged(playState);
                    listener.onProgress(0, 0);
                    loadCover();
                    loadLyrics();

                } else if (!same) {
                    listener.onSongChanged(music);
                    loadCover();
                    loadLyrics();
                }

                try {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(music.data);
                    // prepareAsync returns at once; playback continues in onPrepared.
                    mediaPlayer.prepareAsync();
                    try {
                        // Created once, for the first player session, then set to the saved preset.
                        if (equalizer == null) {
                            // The session id is read from the player just made or reset, so the
                            // equalizer attaches to that session at priority 0, and the saved
                            // preset is applied once.
                            int sessionId = getAudioSessionId();
                            equalizer = new Equalizer(0, sessionId);
                            setEqualizerPreset(AppSettings.getEqualizerCheckedIndex(service));
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }

                } catch (IOException localIOException) {
                    new StringBuilder().append(music.data).append(" not exist");
                    ToastUtils.showToast(service, service.getString(R.string.music_not_exist, music.data));
                    removeSong(music);
                    MusicStore.getInstance().deleteMusic(service, music.musicId);
                    next();
                }
            } else if (playState == 5) {
                applyPlayerState();
            } else {
                pause();
            }
        }
    }

    @Override
    public final void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setPlaylist(List<Music> playlist, int playlistId) {
        this.playlistId = playlistId;
        stop(false);
        this.playlist = playlist;
        currentSong = null;
    }

    @Override
    public final void stop(boolean release) {
        progressHandler.removeCallbacks(progressRunnable);
        if (release) {
            if (equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
            releaseMediaPlayer();
        }
        playState = 6;
        listener.onStateChanged(playState);
    }

    @Override
    public final void play() {
        if (currentSong != null) {
            playSong(currentSong);

        } else if (playlist != null && playlist.size() > 0) {
            playSong(playlist.get(playlist.size() - 1));

        } else {
            playSong(null);
        }
    }

    @Override
    public final void seekTo(int position) {
        if (mediaPlayer != null && playState != 1 && playState != 5 && playState != 0) {
            if (mediaPlayer.isPlaying()) {
                playState = 3;
                listener.onStateChanged(playState);
            }
            mediaPlayer.seekTo(position);
        } else {
            savedPosition = position;
            listener.onProgress(savedPosition, getDuration());
        }
    }

    @Override
    public final void setCurrentSong(Music music) {
        currentSong = music;
    }

    @Override
    public final void pause() {
        progressHandler.removeCallbacks(progressRunnable);
        if (playState == 4 && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            savedPosition = mediaPlayer.getCurrentPosition();
        }
        playState = 5;
        listener.onStateChanged(playState);
    }

    @Override
    public final void setEqualizerPreset(int index) {
        if (equalizer != null) {
            try {
                if (index == 0) {
                    if (equalizer.getEnabled()) {
                        equalizer.setEnabled(false);
                    }
                    return;
                }
                if (!equalizer.getEnabled()) {
                    equalizer.setEnabled(true);
                }
            } catch (Exception ex) {
                ex.getMessage();
                return;
            }

            // band starts all zero, so index 8 with no saved string gives a flat response.
            short[] band = new short[6];
            if (index == 8) {
                SharedPreferences sp = service.getSharedPreferences("setting", Context.MODE_PRIVATE);
                String levels = sp.getString("equalizer_band_levels", "");
                if (!TextUtils.isEmpty(levels)) {
                    // Saved levels are a comma-separated list of shorts, starting with band 0.
                    String[] levelArray = levels.split(",");
                    int c = 0;
                    for (int len = levelArray.length; c < len; c = (short) (c + 1)) {
                        band[c] = Short.parseShort(levelArray[c]);
                    }
                }
            }

            short[][] presetLevels = {{300, 0, 0, 0, 300, 0}, {500, 300, -100, 300, 500, 0},
                    {-100, 200, 500, 100, -200, 0}, {600, 0, 200, 400, 100, 0},
                    {500, 300, 0, 100, 300, 0}, {500, 300, -200, 400, 400, 0},
                    {0, 800, 400, 100, 1000, 0}, {0, 0, 0, 0, 0, 0}, band};
            // At most six bands are set, the width of each row, and a device with fewer bands uses
            // a prefix. Example: with 5 bands, index 1 sets 500, 300, -100, 300, 500.
            short counts = this.equalizer.getNumberOfBands();
            if (counts > 6)
                counts = 6;
            for (short i = 0; i < counts; i++) {
                try {
                    // A failure on one band ends the loop, leaving the earlier bands at their new
                    // levels.
                    equalizer.setBandLevel(i, presetLevels[index][i]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }
    }


    @Override
    public final void updateSong(Music music) {
        if (playlist != null && music != null) {
            int index = playlist.indexOf(music);
            if (index != -1) {
                playlist.set(index, music);
                if (currentSong != null && music.musicId.equals(currentSong.musicId)) {
                    currentSong = music;
                    listener.onSongChanged(music);
                }
            }
        }
    }

    @Override
    public final void next() {
        Music music = null;
        // With state 6, playSong(null) stops, and for any other song a state other than 0 makes
        // playSong start from 0 instead of keeping savedPosition.
        playState = 6;
        progressHandler.removeCallbacks(progressRunnable);
        List<Music> songs = playlist;
        if (songs != null && songs.size() != 0) {
            int size = songs.size();
            int pos = getCurrentIndex();
            if (pos == -1) {
                pos = 0;
            }
            switch (repeatMode) {
                case 0:
                    // Mode 0 stops only after the last song ends by itself, which onCompletion
                    // marks with playedToEnd; a manual skip wraps around. Example: size 3 at pos 2
                    // gives null (stop) after a natural end, or index 0 after a skip.
                    if (playedToEnd && pos == size - 1) {
                        pause();
                        music = null;
                    } else {
                        music = songs.get(pos == size - 1 ? 0 : pos + 1);
                    }
                    playedToEnd = false;
                    break;
                // Shuffle may pick the current index again.
                case 1:
                    music = songs.get((new Random()).nextInt(size));
                    break;
                // Repeat-one and repeat-all both step forward with wrap-around here; repeat-one
                // loops in onCompletion and doesn't come through next.
                case 2:
                case 3:
                    music = songs.get(pos == size - 1 ? 0 : pos + 1);
                    break;
            }
        }
        currentSong = null;
        playSong(music);
    }

    @Override
    public final void removeSong(Music music) {
        if (playlist != null && music != null) {
            playlist.remove(music);
            if (music.equals(currentSong) && playState == 4) {
                next();
            }
            new StringBuilder("从队列中删除").append(music.data).append("成功");
        }
    }

    @Override
    public final void setRepeatMode(int mode) {
        repeatMode = mode;
        listener.onRepeatModeChanged(mode);
        if (playState != 2 && mediaPlayer != null) {
            mediaPlayer.setLooping(false);
        }
    }

    @Override
    public final void previous() {
        Music music = null;
        playState = 6;
        progressHandler.removeCallbacks(progressRunnable);
        List<Music> songs = playlist;
        if (songs != null && songs.size() != 0) {
            int size = songs.size();
            int pos = getCurrentIndex();
            if (pos == -1) {
                pos = 0;
            }
            switch (repeatMode) {
                case 0:
                    music = songs.get(pos == 0 ? size - 1 : pos - 1);
                    break;
                case 1:
                    music = songs.get((new Random()).nextInt(size));
                    break;
                case 2:
                case 3:
                    music = songs.get(pos == 0 ? size - 1 : pos - 1);
                    break;
            }
        }
        currentSong = null;
        playSong(music);
    }

    @Override
    public final boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }


    @Override
    public final int getDuration() {
        int duration = 0;
        if (mediaPlayer != null && playState != 1 && playState != 6 && playState != 0) {
            duration = mediaPlayer.getDuration();
        } else if (currentSong != null) {
            String durationText = currentSong.duration;
            duration = Integer.parseInt(TextUtils.isEmpty(durationText) ? "0" : durationText);
        }
        return duration;
    }

    @Override
    public final int getPosition() {
        return mediaPlayer == null || playState == 0 ? savedPosition : mediaPlayer.getCurrentPosition();
    }

    @Override
    public final int getPlaylistId() {
        return playlistId;
    }

    @Override
    public final List<Music> getPlaylist() {
        return playlist;
    }

    @Override
    public final Music getCurrentSong() {
        return currentSong;
    }

    @Override
    public final int getCurrentIndex() {
        // Returns -1 with no list, no song, or a song not found by equals.
        return playlist != null && currentSong != null ? playlist.indexOf(currentSong) : -1;
    }

    @Override
    public final int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public final Equalizer getEqualizer() {
        return equalizer;
    }

    @Override
    public final int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        listener.onBufferingUpdate(percent, getDuration());
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (repeatMode != 2) {
            mp.setLooping(false);
            playedToEnd = true;
            next();
        } else {
            mp.setLooping(true);
            mp.start();
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        new StringBuilder("Media player error: what=").append(what).append(", extra=").append(extra);
        ToastUtils.showToast(service, service.getString(R.string.music_play_error));
        stop(true);
        return true;
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        playState = 2;
        applyPlayerState();

        if (currentSong != null && TextUtils.isEmpty(currentSong.duration)) {
            currentSong.duration = mp.getDuration() + "";
            if (currentSong.online && TextUtils.isEmpty(currentSong.lrc)) {
                loadLyrics();
            }
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        savedPosition = mp.getCurrentPosition();
        if (playState == 3) {
            mediaPlayer.start();
            playState = 4;
            progressHandler.post(progressRunnable);
        }
        listener.onStateChanged(playState);
        listener.onProgress(savedPosition, getDuration());
    }

    @Override
    public final int getPlayState() {
        return playState;
    }

    @Override
    public final List<Sentence> getLyrics() {
        return lyrics;
    }

    private void loadCover() {
        // Nothing happens if NowPlaying already holds this artist. Otherwise the shared state and
        // bitmaps are cleared, and the cover is decoded from a local path on a new thread, or
        // fetched by CoverHandler if the network is up. Either result goes to CoverApplier on
        // mainHandler after 300 ms. With no path and no network the cover stays cleared.
        Music song = currentSong;
        if (NowPlaying.getInstance().isCurrentArtist(song.artist)) {
            return;
        }
        NowPlaying.getInstance().clear();
        listener.onCoverLoaded(null);
        NowPlaying.getInstance().recycleBitmaps();
        final ArtistPhoto photo = new ArtistPhoto(song.artist);
        if (TextUtils.isEmpty(photo.path)) {
            if (!AppUtils.isNetworkAvailable(service)) {
                return;
            }
            CoverHandler handler = new CoverHandler(photo);
            handler.load(new ResponseParser.ResultCallback() {
                @Override
                public void onResult(Object result) {
                    ArtistPhoto loaded = (ArtistPhoto) result;
                    mainHandler.postDelayed(new CoverApplier(MusicPlayer.this, loaded), 300L);
                }
            }, photo.url);

        } else {
            new Thread(new Runnable() {
                public void run() {
                    photo.cover = BitmapFactory.decodeFile(photo.path);
                    photo.coverMini = BitmapThumbnail.createSquareThumbnail(photo.cover);
                    mainHandler.postDelayed(new CoverApplier(MusicPlayer.this, photo), 300L);
                }
            }).start();
        }

    }

    private void loadLyrics() {
        // Lyrics are null during the search. The result is kept only if its musicId matches the
        // song current when it arrives. In state 0 the progress is sent again, so listeners get
        // savedPosition together with the lyrics.
        lyrics = null;
        listener.onLyricsLoaded(null);
        LyricSearcher searcher = new LyricSearcher(new LyricSearcher.LyricCallback() {

            @Override
            public void onResult(final Music music, final List<Sentence> lyrics) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (lyrics != null && currentSong != null && music != null && music.musicId.equals(currentSong.musicId)) {
                            MusicPlayer.this.lyrics = lyrics;
                            listener.onLyricsLoaded(lyrics);
                            if (playState == 0) {
                                listener.onProgress(getPosition(), getDuration());
                            }
                        }
                    }
                });
            }
        });
        searcher.load(service, currentSong);
    }

    private void releaseMediaPlayer() {
        // The field is nulled so playSong builds a new player and the getters treat it as absent.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void applyPlayerState() {
        // Does nothing while the player is playing. It starts at once when the player already sits
        // at savedPosition; otherwise it seeks there in state 3 and onSeekComplete starts play.
        // Example: a fresh prepare at 0 starts directly, while a restored 42000 seeks first.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            if (savedPosition == mediaPlayer.getCurrentPosition()) {
                mediaPlayer.start();
                playState = 4;
                progressHandler.post(progressRunnable);
            } else {
                playState = 3;
                mediaPlayer.seekTo(savedPosition);
            }
            listener.onStateChanged(playState);
        }
    }

    /**
     * Posted when play starts in applyPlayerState and onSeekComplete. It reposts itself every 200
     * ms until stop, pause, next or previous removes it.
     */
    private final class ProgressUpdater implements Runnable {
        private ProgressUpdater() {
        }

        @Override
        public final void run() {
            listener.onProgress(getPosition(), getDuration());
            progressHandler.postDelayed(progressRunnable, 200L);
        }
    }
}
