/*
 * Turns a Base64 field into text by decoding it to bytes and reading them as UTF-8. Malformed
 * Base64 makes Base64.decode throw IllegalArgumentException.
 */
package com.cytevia.music.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Decodes the lyric server's content field: the LRC text as Base64 of its UTF-8 bytes.
 */
public final class ContentDecoder {

    private ContentDecoder() {
    }

    public static String decode(String content) throws UnsupportedEncodingException {
        return new String(Base64.decode(content, Base64.DEFAULT), "UTF-8");
    }
}
