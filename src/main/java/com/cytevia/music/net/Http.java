/*
 * Starts each GET on its own new RequestThread, which reports to the given callback.
 */
package com.cytevia.music.net;

public final class Http {

    public static void get(String url, Box.Callback callback) {
        new RequestThread<>(url, callback).start();
    }
}
