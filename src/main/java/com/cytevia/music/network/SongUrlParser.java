/*
 * Extracts file_link from the first entry of the "url" array under "songurl" in a JSON body.
 * Missing keys, an empty array or bad JSON give null, which the request reports as an error.
 */
package com.cytevia.music.network;

import org.json.JSONException;
import org.json.JSONObject;

public final class SongUrlParser extends StringParser {

    private static String parseSongUrl(String result) {
        String songUrl = null;
        try {
            songUrl = new JSONObject(result).getJSONObject("songurl").
                    getJSONArray("url").getJSONObject(0).getString("file_link");
        } catch (JSONException ignored) {
        }
        return songUrl;
    }

    @Override
    final Object parseBody(Object rawBody) {
        return parseSongUrl((String) rawBody);
    }
}
