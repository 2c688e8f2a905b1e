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

    /**
     * Same flow as the double-line panel, but this panel's tab is 2.
     */
    MusicServiceClient.ConnectionCallback serviceListener = new MusicServiceClient.ConnectionCallback() {
        @Override
        public void onReady() {
            musicService.addListener(lyricListener);
            lyricView.post(new Runnable() {
                @Override
                public void run() {
                    lyricListener.onLyricsLoaded(musicService.getLyrics());
                    if (isTabActive(2)) {
                        updateLine(musicService.getDuration());
                    }
                }
            });
        }
    };

    PlayerListenerAdapter lyricListener = new PlayerListenerAdapter() {

        @Override
        public void onSeek(int duration, int position) {
            if (started) {
                updateLine(duration);
            }
        }

        @Override
        public void onLyricsLoaded(List<Sentence> lyrics) {
            lyricView.setLyricSentences(lyrics);
        }
    };

    /**
     * Does nothing until lyrics are loaded. It also does nothing while duration stays inside the
     * current line's [time, nextTime) window.
     */
    private void updateLine(int duration) {
        if (!started) {
            started = true;
        }
        LyricView lyricView = this.lyricView;
        if (lyricView.lyricSentences != null && lyricView.lyricSentences.size() > 0
                && (duration < lyricView.lyricHelper.time || duration >= lyricView.lyricHelper.nextTime)) {
            lyricView.playTime = duration;
            lyricView.lyricHelper.search(lyricView.lyricSentences, duration);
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
            public void onLineSelected(int line) {
                musicService.setRepeatMode(line);
            }

            @Override
            public void onDoubleTap() {
                ((MainActivity) getActivity()).showPlayTip();
            }
        });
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
        // Draws once on start if nothing has drawn yet. onStop() clears started, which stops onSeek
        // updates until the next draw.
        if (musicService != null && !started) {
            updateLine(musicService.getDuration());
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
