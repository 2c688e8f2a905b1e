package com.cytevia.music.network;

import android.graphics.Bitmap;

import com.cytevia.music.model.ArtistPhoto;
import com.cytevia.music.util.BitmapThumbnail;
import com.cytevia.music.util.FileStorage;

public final class CoverHandler extends BitmapParser {
    private ArtistPhoto photo;

    public CoverHandler(ArtistPhoto photo) {
        this.photo = photo;
    }

    @Override
    final Object parseBody(Object bitmap) {
        if (bitmap != null) {
            photo.cover = (Bitmap) bitmap;
            photo.coverMini = BitmapThumbnail.createSquareThumbnail((Bitmap) bitmap);
            // Stored under photo.name.
            FileStorage.saveBitmap((Bitmap) bitmap, photo.name);
        }
        // photo is returned even without a bitmap, so the caller gets success with the cover fields
        // unchanged.
        return photo;
    }
}
