/*
 * Performs one HTTP GET on a background thread and hands every callback call to the main thread
 * through a Handler. run reads the body in 2 KB chunks and posts the running progress after each
 * chunk. It then closes the streams and posts a ResultPoster. ResultPoster runs parse when it is
 * built, still on the request thread, and picks onSuccess or onError on the main thread.
 */
package com.cytevia.music.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class RequestThread<R> extends Thread {
    private String url;
    Box.Callback<R> callback;
    private Handler handler;

    RequestThread(String url, Box.Callback<R> callback) {
        this.url = url;
        this.callback = callback;
        // Bound to the main looper, so onProgress, onError and onSuccess all run on the main
        // thread and never on this one.
        handler = new Handler(Looper.getMainLooper());
    }


    @Override
    public final void run() {
        ByteArrayOutputStream bos = null;
        InputStream is = null;
        HttpURLConnection connection = null;
        byte[] result = null;
        Exception exception = null;
        // Stays -1 if the failure comes before a status code is read, which leads the poster to
        // onError.
        int code = -1;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setReadTimeout(30 * 1000);
            connection.setConnectTimeout(15 * 1000);
            connection.setRequestMethod("GET");
            code = connection.getResponseCode();

            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2 * 1024];
            int len;
            int length = 0;
            is = connection.getInputStream();
            // HttpURLConnection returns -1 when the length is unknown, and that value is passed on
            // as total.
            final int contentLength = connection.getContentLength();

            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
                length += len;
                // The posted Runnable needs a fixed copy of the running total; for example, reads
                // of 2048, 2048 and 904 bytes report 2048, 4096 and 5000.
                final int size = length;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(size, contentLength);
                    }
                });
            }
            result = bos.toByteArray();
        } catch (Exception e) {
            exception = e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // a result is delivered exactly once, also when the request failed
            HttpResult httpResult = new HttpResult(code, result, exception);
            // Goes through the same handler after every progress post, so the callback sees all
            // progress before the outcome.
            handler.post(new ResultPoster(httpResult));
        }
    }

    private final class ResultPoster implements Runnable {
        private HttpResult result;
        private R parsed;

        ResultPoster(HttpResult result) {
            this.result = result;
            // parse is skipped when there is no body, which leaves parsed null and forces onError.
            if (result.body != null)
                parsed = callback.parse(result);
        }

        @Override
        public final void run() {
            // The exception passed on is null when the status was 200 but parse returned null.
            if (result.code != HttpURLConnection.HTTP_OK || parsed == null) {
                callback.onError(result.error);
            } else {
                callback.onSuccess(parsed);
            }
        }
    }
}
