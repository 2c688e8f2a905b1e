/*
 * Reads the version code, name, download url, size, md5 and message notes from a JSON body into an
 * AudioInfo. Any JSONException returns null instead of a partly filled object, and the request
 * reports that as an error.
 */
package com.cytevia.music.network;

import com.cytevia.music.model.AudioInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionParser extends StringParser {

    private static AudioInfo parseVersion(String result) {
        AudioInfo info = new AudioInfo();
        try {
            JSONObject object = new JSONObject(result);
            info.versionCode = object.getInt("versionCode");
            info.versionName = object.getString("versionName");
            info.url = object.getString("url");
            info.size = object.getInt("size");
            info.md5 = object.getString("md5");
            // Notes are split on the literal "||"; for example, "a||b" gives the two notes "a" and
            // "b".
            info.notes = object.getString("message").split("\\|\\|");
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    final Object parseBody(Object rawBody) {
        return parseVersion((String) rawBody);
    }
}
