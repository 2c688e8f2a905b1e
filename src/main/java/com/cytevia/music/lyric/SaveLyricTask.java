/*
 * Writes downloaded lyric text to the searcher's lyricPath, then parses it and reports it with the
 * searcher's current song; writing first lets a later load find the file.
 */
package com.cytevia.music.lyric;

import com.cytevia.music.util.FileStorage;

final class SaveLyricTask implements Runnable {
    final LyricSearcher searcher;
    final String lyric;

    SaveLyricTask(LyricSearcher searcher, String lyric) {
        this.searcher = searcher;
        this.lyric    = lyric;
    }

    @Override
    public void run() {
        FileStorage.writeTextFile(lyric, searcher.lyricPath);
        if (null != searcher.callback) {
            searcher.callback.onResult(searcher.music, LyricParser.parse(lyric));
        }
    }
}
