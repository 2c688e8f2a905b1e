/*
 * Shows the current lyric line and the one after it in two text rows, moved along by the music
 * service's progress updates. onViewCreated makes a service client and connects; once it is ready,
 * the lyric listener is registered, and on the view's queue the lyrics are loaded and the current
 * line is drawn if panel 1 is showing. updateLine redraws only when the play time leaves the last
 * found line's window. The started flag, set by any draw and cleared in onStop, decides whether
 * progress callbacks draw at all.
 */
package com.cytevia.music.panel;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.lyric.LyricSearchPosition;
import com.cytevia.music.model.Sentence;
import com.cytevia.music.service.MusicServiceClient;
import com.cytevia.music.service.PlayerListenerAdapter;

import java.util.List;

/**
 * 歌词面板双行歌词
 *
 * @see PanelFragment
 */
public final class LyricDoubleLineFragment extends PanelFragment {

    private TextView firstLineView;
    private TextView secondLineView;

    /**
     * Holds the last search's hit index and its [time, nextTime) window; reset whenever new lyrics
     * arrive.
     */
    private LyricSearchPosition lyricSearch;
    private List<Sentence> lyricLines;

    private boolean started;
    private View rootView;

    private MusicServiceClient musicService;

    MusicServiceClient.ConnectionCallback serviceListener = new MusicServiceClient.ConnectionCallback() {
        @Override
        public void onReady() {
            musicService.addListener(lyricListener);
            // Posted to the root view so the text views are touched on the UI thread, whatever
            // thread onReady is called on.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    lyricListener.onLyricsLoaded(musicService.getLyrics());
                    if (isTabActive(1)) {
                        updateLine(musicService.getPosition());
                    }
                }
            });
        }
    };

    PlayerListenerAdapter lyricListener = new PlayerListenerAdapter() {

        @Override
        public void onProgress(int position, int duration) {
            if (started) {
                updateLine(position);
            }
        }

        @Override
        public void onLyricsLoaded(List<Sentence> lyrics) {
            // Both rows are cleared so text from the previous song never shows beside the new
            // lyrics.
            firstLineView.setText("");
            secondLineView.setText("");
            lyricLines = lyrics;
            // The old line's time window no longer applies, so the next position searches anew.
            lyricSearch.reset();
        }
    };

    /**
     * Marks the panel started so onProgress keeps it current. The text changes only when the play time
     * leaves the [time, nextTime) window of the last line found.
     */
    private void updateLine(final int time) {
        if (!started) {
            started = true;
        }
        if (lyricLines != null && lyricLines.size() > 0) {
            if (time < lyricSearch.time || time >= lyricSearch.nextTime) {
                lyricSearch.search(lyricLines, time);
                int position = lyricSearch.hitPos;
                TextView focus, other;
                if (position % 2 == 0) {
                    focus = firstLineView;
                    other = secondLineView;
                } else {
                    focus = secondLineView;
                    other = firstLineView;
                }
                focus.setText(lyricLines.get(position).lyric);
                focus.setTextColor(Color.YELLOW);

                // The last line has no follower, so the other row is blanked.
                other.setText(position < lyricLines.size() - 1 ? lyricLines.get(position + 1).lyric : "");
                other.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.lyric_double_line_panel, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        firstLineView = (TextView) view.findViewById(R.id.lyric_first_line);
        secondLineView = (TextView) view.findViewById(R.id.lyric_second_line);
        lyricSearch = new LyricSearchPosition();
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
        // updates until then.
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
