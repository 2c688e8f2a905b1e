package com.cytevia.music.network;

import android.graphics.Bitmap;

import com.cytevia.music.model.ArtistPhoto;
import com.cytevia.music.util.BitmapThumbnail;
import com.cytevia.music.util.FileStorage;

public final class CoverHandler extends BitmapParser {
    private ArtistPhoto song;

    public CoverHandler(ArtistPhoto song) {
        this.song = song;
    }

    @Override
    final Object parseBody(Object bitmap) {
        if (bitmap != null) {
            song.cover = (Bitmap) bitmap;
            song.coverMini = BitmapThumbnail.createSquareThumbnail((Bitmap) bitmap);
            // Stored under song.name.
            FileStorage.saveBitmap((Bitmap) bitmap, song.name);
        }
        // song is returned even without a bitmap, so the caller gets success with the cover fields
        // unchanged.
        return song;
    }
}
