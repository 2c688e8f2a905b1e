/*
 * Base for two-step response handling. decodeResponse turns the HTTP result into a raw value, and
 * parseBody turns that value into the typed result. load connects both to a request whose outcome
 * reaches one ResultCallback.
 */
package com.cytevia.music.network;

import com.cytevia.music.net.Box;
import com.cytevia.music.net.Http;
import com.cytevia.music.net.HttpResult;

public abstract class ResponseParser<T, R> {

    public final void load(final ResultCallback<R> callback, String url) {
        Http.get(url, new Box.Callback<R>() {
            @Override
            public R parse(HttpResult result) {
                // Runs on the request thread; a null return here makes the request report an
                // error.
                return parseBody(decodeResponse(result).value);
            }

            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onError(Exception e) {
                // Errors, non-200 codes and null parses all arrive as onResult(null).
                callback.onResult(null);
            }

            @Override
            public void onSuccess(R result) {
                callback.onResult(result);
            }
        });
    }

    abstract Box<T> decodeResponse(HttpResult result);

    abstract R parseBody(T rawBody);

    public interface ResultCallback<R> {

        void onResult(R result);
    }
}
