/*
 * Builds an artist photo's local file path, a derived mini path and an online image address from
 * the artist name; the two bitmaps are not set here.
 */
package com.cytevia.music.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.cytevia.music.util.FileStorage;
import com.cytevia.music.util.LocaleFormat;

import java.io.File;

/**
 * 艺术家照片封装对象
 */
public final class ArtistPhoto {
    public String name;
    public String path;
    public String miniPath;
    public String url;
    public Bitmap cover, coverMini;

    public ArtistPhoto(String name) {
        this.name = name;
        if (TextUtils.isEmpty(name)) {
            this.name = "";
        }

        if (!TextUtils.isEmpty(name)) {
            // The photo is looked for at artistDir/name/name; path stays null when that file is
            // missing or the name is empty.
            File photoFile = new File(FileStorage.artistDir + File.separator + name, name);
            this.path = photoFile.exists() ? photoFile.getPath() : null;
        }
        this.miniPath = this.path + "_mini";
        // 在线艺术家照片地址
        this.url      = LocaleFormat.format("http://artist-cdn.example/artist/%s/1.jpg", Uri.encode(name));
    }
}
