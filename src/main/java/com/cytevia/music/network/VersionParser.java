package com.cytevia.music.network;

import com.cytevia.music.model.AudioInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionParser extends StringParser {

    private static AudioInfo parseVersion(String result) {
        AudioInfo info = new AudioInfo();
        try {
            JSONObject object = new JSONObject(result);
            info.type = object.getInt("versionCode");
            info.title = object.getString("versionName");
            info.album = object.getString("url");
            info.sampleRate = object.getInt("size");
            info.codec = object.getString("md5");
            // Splits on the literal "||"; "a||b||" gives [a, b] because trailing empty strings are
            // dropped.
            info.tags = object.getString("message").split("\\|\\|");
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any missing or mistyped field discards the whole info; the null reaches the caller as
        // failure.
        return null;
    }

    @Override
    final Object parseBody(Object rawBody) {
        return parseVersion((String) rawBody);
    }
}
