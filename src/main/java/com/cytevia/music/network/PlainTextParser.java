/*
 * Returns the decoded body text unchanged as the result.
 */
package com.cytevia.music.network;

public class PlainTextParser extends StringParser<String> {

    @Override
    String parseBody(String rawBody) {
        return rawBody;
    }
}
