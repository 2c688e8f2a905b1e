/*
 * Turns the response body into a String using the platform default charset, for subclasses to
 * parse.
 */
package com.cytevia.music.network;

import com.cytevia.music.net.Box;
import com.cytevia.music.net.HttpResult;

public abstract class StringParser<R> extends ResponseParser<String, R> {

    @Override
    final Box<String> decodeResponse(HttpResult result) {
        return new Box<>(new String(result.body));
    }
}
