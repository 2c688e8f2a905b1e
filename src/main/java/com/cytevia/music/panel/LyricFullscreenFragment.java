/*
 * Shows lyrics in a full-screen LyricView kept in step with playback by the music service. After
 * connecting, the lyric listener is registered, and on the view's queue the lyrics are handed to
 * the view and the current line is shown if panel 2 is showing. Progress callbacks then move the
 * view while started is set. Tapping a line seeks the player to that line's time, and a double tap
 * asks the host activity for the volume dialog.
 */
package com.cytevia.music.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.model.Sentence;
import com.cytevia.music.service.MusicServiceClient;
import com.cytevia.music.service.PlayerListenerAdapter;
import com.cytevia.music.view.LyricView;

import java.util.List;

/**
 * 歌词面板全屏
 *
 * @see PanelFragment
 * @see LyricView
 */
public final class LyricFullscreenFragment extends PanelFragment {

    private LyricView lyricView;
    private boolean started;

    private MusicServiceClient musicService;

    MusicServiceClient.ConnectionCallback serviceListener = new MusicServiceClient.ConnectionCallback() {
        @Override
        public void onReady() {
            musicService.addListener(lyricListener);
            lyricView.post(new Runnable() {
                @Override
                public void run() {
                    lyricListener.onLyricsLoaded(musicService.getLyrics());
                    if (isTabActive(2)) {
                        updateLine(musicService.getPosition());
                    }
                }
            });
        }
    };

    /**
     * Lyrics go straight to the LyricView, which keeps the sentences and the search helper that
     * updateLine reads.
     */
    PlayerListenerAdapter lyricListener = new PlayerListenerAdapter() {

        @Override
        public void onProgress(int position, int duration) {
            if (started) {
                updateLine(position);
            }
        }

        @Override
        public void onLyricsLoaded(List<Sentence> lyrics) {
            lyricView.setLyricSentences(lyrics);
        }
    };

    /**
     * Does nothing until lyrics are loaded. It also does nothing while the play time stays inside
     * the current line's [time, nextTime) window.
     */
    private void updateLine(int time) {
        if (!started) {
            started = true;
        }
        if (lyricView.lyricSentences != null && lyricView.lyricSentences.size() > 0
                && (time < lyricView.lyricHelper.time || time >= lyricView.lyricHelper.nextTime)) {
            // The view's own lyricHelper does the search, so the window checked above is the one
            // the last seek left there.
            lyricView.playTime = time;
            lyricView.lyricHelper.search(lyricView.lyricSentences, time);
            lyricView.seekToLine(lyricView.lyricHelper.hitPos, false);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.lyric_fullscreen_panel, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lyricView = (LyricView) view.findViewById(R.id.full_lyric_view);
        lyricView.setOnLyricListener(new LyricView.LyricListener() {
            @Override
            public void onLineSelected(int time) {
                // Seeks playback to the time the view reports for the chosen line.
                musicService.seekTo(time);
            }

            // The host activity must be a MainActivity; any other host makes the cast in this
            // handler throw.
            @Override
            public void onDoubleTap() {
                ((MainActivity) getActivity()).showVolumeDialog();
            }
        });
        // A client is made and connected each time the view is created; onDestroy removes the
        // listener and unbinds it.
        musicService = new MusicServiceClient(getContext());
        musicService.connect(serviceListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        musicService.removeListener(lyricListener);
        musicService.unbindService();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Draws once on start if nothing has drawn yet. onStop() clears started, which stops onProgress
        // updates until the next draw.
        if (musicService != null && !started) {
            updateLine(musicService.getPosition());
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (started) {
            started = false;
        }
    }
}
