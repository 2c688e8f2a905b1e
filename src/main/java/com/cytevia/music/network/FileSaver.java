/*
 * Downloads a URL and writes the body bytes to a file path, reporting progress and then the saved
 * File, or null, through a FileCallback. loadFile stores the path and starts the request.
 * FileLoadCallback later calls decodeResponse and parseBody on the request thread.
 */
package com.cytevia.music.network;

import android.text.TextUtils;

import com.cytevia.music.net.Box;
import com.cytevia.music.net.Http;
import com.cytevia.music.net.HttpResult;

import java.io.File;
import java.io.FileOutputStream;

public final class FileSaver extends ResponseParser<byte[], File> {
    public String path;

    /**
     * Downloads url into the file at path, reporting progress and the saved file to callback.
     */
    public final void loadFile(String path, String url, FileCallback callback) {
        // parseBody reads this shared field later on the request thread, so a loadFile call made
        // before an earlier one finishes also changes where the earlier download is written.
        this.path = path;
        Http.get(url, new FileLoadCallback(this, callback));
    }

    @Override
    final Box<byte[]> decodeResponse(HttpResult result) {
        return result.body != null ? new Box<>(result.body) : new Box<byte[]>(null);
    }

    @Override
    final File parseBody(byte[] rawBody) {
        File file = null;
        // With no body, or a null or empty path, nothing is written, and the null result makes the
        // request report onError.
        if (rawBody != null && !TextUtils.isEmpty(path)) {
            try {
                file = new File(path);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(rawBody);
                } finally {
                    // Closing in finally releases the stream even when write throws.
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including failure to open the file, returns null, so the caller
                // gets onResult(null).
                file = null;
            }
        }
        return file;
    }

    public interface FileCallback extends ResultCallback<File> {
        void onProgress(int current, int total);
    }
}
