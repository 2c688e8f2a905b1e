/*
 * Turns a bitmap into a fixed-size square thumbnail by cropping it and then scaling it.
 */
package com.cytevia.music.util;

import android.graphics.Bitmap;

/**
 * 生成缩略图
 */
public final class BitmapThumbnail {

    private static final int size = 240;

    /**
     * Crops the top-left square of the shorter side, then scales it unfiltered to 240×240: a
     * 300×200 bitmap keeps its left 200×200 pixels. Null input returns null.
     */
    public static Bitmap createSquareThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int minSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // 先裁剪成正方形
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, minSize, minSize);
        return Bitmap.createScaledBitmap(bitmap, size, size, false);
    }
}
