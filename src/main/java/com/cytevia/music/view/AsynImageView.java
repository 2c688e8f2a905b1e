/*
 * An ImageView that adds no drawing of its own. It carries shared Universal Image Loader display
 * options and a helper that turns a local path into a URI the loader accepts.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class AsynImageView extends ImageView {

  private static final DisplayImageOptions defaultOptions;
  /**
   * Built like defaultOptions, plus a CircleBitmapDisplayer for the round header image.
   */
  public static final DisplayImageOptions displayOptions;

  static {
    // Both option sets cache images in memory and on disk and scale them to the exact target size.
    // They decode as RGB_565, which drops alpha and takes two bytes per pixel.
    DisplayImageOptions.Builder defaultBuilder = new DisplayImageOptions.Builder();
    defaultBuilder.cacheInMemory(true);
    defaultBuilder.cacheOnDisk(true);
    defaultBuilder.imageScaleType(ImageScaleType.EXACTLY);
    defaultOptions = defaultBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();
    DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
    displayBuilder.cacheInMemory(true);
    displayBuilder.cacheOnDisk(true);
    displayBuilder.imageScaleType(ImageScaleType.EXACTLY);
    displayBuilder.bitmapConfig(Bitmap.Config.RGB_565);
    displayBuilder.displayer(new CircleBitmapDisplayer());
    displayOptions = displayBuilder.build();
  }

  public AsynImageView(Context context) {
    super(context);
  }

  public AsynImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AsynImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public static String toFileUri(String data) {
    return ImageDownloader.Scheme.FILE.wrap(data);
  }
}
