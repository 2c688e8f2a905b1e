/*
 * Adapts a FileSaver and its FileCallback to the request callback. Parsing writes the body to the
 * saver's path on the request thread, progress passes straight through, and both outcomes end in
 * onResult.
 */
package com.cytevia.music.network;

import com.cytevia.music.net.Box;
import com.cytevia.music.net.HttpResult;

import java.io.File;

public final class FileLoadCallback implements Box.Callback {
    final FileSaver saver;
    final FileSaver.FileCallback callback;

    public FileLoadCallback(FileSaver saver, FileSaver.FileCallback callback) {
        this.saver = saver;
        this.callback = callback;
    }

    @Override
    public final Object parse(HttpResult result) {
        return saver.parseBody(saver.decodeResponse(result).value);
    }

    @Override
    public final void onProgress(int current, int total) {
        callback.onProgress(current, total);
    }

    @Override
    public final void onError(Exception e) {
        // The exception is dropped, and null tells the caller that no file was saved.
        callback.onResult(null);
    }

    @Override
    public final void onSuccess(Object o) {
        callback.onResult((File) o);
    }
}
