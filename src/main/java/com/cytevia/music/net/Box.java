/*
 * Holds one mutable value, and declares the callback contract for a request: parse, progress,
 * error and success.
 */
package com.cytevia.music.net;

public final class Box<T> {
    public T value;

    public Box(T value) { this.value = value; }

    public interface Callback<R> {
        R parse(HttpResult result);
        void onProgress(int current, int total);
        void onError(Exception e);
        void onSuccess(R result);
    }
}
