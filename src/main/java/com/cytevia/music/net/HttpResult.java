/*
 * Carries one response's status code, body bytes and exception; the body or the exception may be
 * null.
 */
package com.cytevia.music.net;

public final class HttpResult {
    final int code;
    public final byte[] body;
    final Exception error;

    public HttpResult(int code, byte[] body, Exception error) {
        this.code = code;
        this.body = body;
        this.error = error;
    }
}
