/*
 * Decodes the response body as a Bitmap for subclasses to turn into a result. A missing body, or
 * bytes that BitmapFactory cannot decode, give a Box holding null.
 */
package com.cytevia.music.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cytevia.music.net.Box;
import com.cytevia.music.net.HttpResult;

abstract class BitmapParser<R> extends ResponseParser<Bitmap, R> {

    @Override
    final Box<Bitmap> decodeResponse(HttpResult result) {
        return result.body != null ? new Box<>(BitmapFactory.decodeByteArray(result.body, 0, result.body.length)) : new Box<Bitmap>(null);
    }
}
