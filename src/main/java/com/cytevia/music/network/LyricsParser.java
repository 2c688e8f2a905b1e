/*
 * Reads the "content" string from a JSON body and returns ContentDecoder's decoding of it; any
 * failure returns null, which the request reports as an error.
 */
package com.cytevia.music.network;

import com.cytevia.music.util.ContentDecoder;

import org.json.JSONObject;

public final class LyricsParser extends PlainTextParser {
    @Override
    final String parseBody(String rawBody) {
        try {
            JSONObject object = new JSONObject(rawBody);
            return ContentDecoder.decode(object.getString("content"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
