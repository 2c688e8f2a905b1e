/*
 * Reads a saved lyric file on the thread that runs it, parses the text and reports the sentences,
 * or null, with whatever song the searcher holds at run time.
 */
package com.cytevia.music.lyric;

import com.cytevia.music.util.FileStorage;

public final class LoadLyricTask implements Runnable {
    final LyricSearcher searcher;
    final String path;

    public LoadLyricTask(LyricSearcher searcher, String path) {
        this.searcher = searcher;
        this.path   = path;
    }

    @Override
    public void run() {
        String lyric = FileStorage.readTextFile(path);
        if (null != searcher.callback) {
            searcher.callback.onResult(searcher.music, LyricParser.parse(lyric));
        }
    }
}
