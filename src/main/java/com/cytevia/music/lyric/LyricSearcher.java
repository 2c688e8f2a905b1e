/*
 * Gets lyrics for one song through fallbacks and reports them through one callback: a saved file
 * read on a new thread, null without a network, the online song's own lyric address, or a keyword
 * search whose first hit is downloaded. Downloaded text is saved and parsed on a new thread. Those
 * threads read music and lyricPath when they run, so a load made before they run changes which
 * song and file they use.
 */
package com.cytevia.music.lyric;

import android.content.Context;
import android.text.TextUtils;

import com.cytevia.music.model.LyricCandidate;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.Sentence;
import com.cytevia.music.network.LyricCandidateParser;
import com.cytevia.music.network.LyricsParser;
import com.cytevia.music.network.PlainTextParser;
import com.cytevia.music.network.ResponseParser;
import com.cytevia.music.util.AppUtils;
import com.cytevia.music.util.FileStorage;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;

/**
 * Finds candidates by keyword and duration, downloads the first one's lyrics, saves them and
 * reports the parsed list through callback.
 */
public final class LyricSearcher {
    /**
     * The title alone, used as the fallback search keyword and to stop retrying once it has been
     * tried.
     */
    public String defaultKeyword;
    /**
     * File name title-artist.lrc, used both to find a saved file and to write a downloaded one.
     */
    public String lyricPath;
    public String songKey;

    public interface LyricCallback {
        void onResult(Music music, List<Sentence> lyrics);
    }
    public LyricCallback callback;

    public LyricSearcher(LyricCallback callback) {
        this.callback = callback;
    }

    /**
     * Empty or whitespace-only text becomes <unknown>; other text is returned as is, untrimmed.
     */
    public static String nonBlankOrUnknown(String data) {
        return (TextUtils.isEmpty(data) || data.trim().equals(""))?"<unknown>":data;
    }

    /**
     * Non-null downloaded text goes to SaveLyricTask on its own thread; an empty but non-null text
     * is still saved, and parse then reports null for it.
     */
    public final void requestLyric(ResponseParser<String, String> parser, final String dataUrl) {
        parser.load(new ResponseParser.ResultCallback() {
            @Override
            public void onResult(Object result) {
                String lyrics = (String) result;
                if (null != lyrics) {
                    (new Thread(new SaveLyricTask(LyricSearcher.this, lyrics))).start();
                } else if (null != callback){
                    callback.onResult(music, null);
                }
            }
        }, dataUrl);
    }

    public Music music;

    /**
     * Reports the lyrics of the song: from its saved file, else from the online song's own lyric
     * address, else searched by artist and title when a network is there; null otherwise.
     */
    public final void load(Context context, Music song) {
        // Set first: searchLyric reads music.duration and every task reports this song.
        music = song;
        lyricPath = song.title + "-" + song.artist + ".lrc";
        String path = FileStorage.findLyricFile(lyricPath);
        if (path != null) {
            new Thread(new LoadLyricTask(this, path)).start();
        } else if (!AppUtils.isNetworkAvailable(context)) {
            if (null != callback) {
                callback.onResult(music, null);
            }
        } else if (song.online && !TextUtils.isEmpty(song.lrc)) {
            requestLyric(new PlainTextParser(), song.lrc);
        } else {
            defaultKeyword = nonBlankOrUnknown(song.title);
            // The first keyword is artist then title, e.g. <unknown> Hello when the artist is
            // blank.
            searchLyric(nonBlankOrUnknown(song.artist) + " " + defaultKeyword);
        }
    }

    public final void searchLyric(final String keyword) {
        LyricCandidateParser candidateParser = new LyricCandidateParser();
        //解析回调
        ResponseParser.ResultCallback resultCallback = new ResponseParser.ResultCallback() {
            @Override
            public void onResult(Object object) {
                List<LyricCandidate> candidates = (List<LyricCandidate>) object;
                // With no hits, a search by artist and title is retried once with the title alone;
                // a failed title search ends with null.
                if (null != candidates && candidates.size() > 0) {
                    ResponseParser<String, String> parser = new LyricsParser();
                    String lyricUrl = candidates.get(0).downloadUrl;
                    requestLyric(parser, lyricUrl);
                } else if (!keyword.equals(defaultKeyword)) {
                    //用默认关键字进行搜索
                    searchLyric(defaultKeyword);
                } else if (null != callback){//回调结果
                    callback.onResult(music, null);
                }
            }
        };
        candidateParser.maxCount = 1;
        // music.duration is a String, so MessageFormat inserts it verbatim with no number
        // grouping.
        candidateParser.load(resultCallback, MessageFormat.format(
                "http://lyrics.kugou.com/search?ver=1&man=yes&client=pc&keyword={0}&duration={1}",
                URLEncoder.encode(keyword), music.duration));
    }
}
