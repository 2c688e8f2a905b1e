package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.a.a.b.a.d;
import com.a.a.b.c_2;

public class AsynImageView extends ImageView {

  private static final c_2 defaultOptions;
  /**
   * Built like defaultOptions, plus q set to a com.a.a.b.c.b instance.
   */
  public static final c_2 displayOptions;

  static {
    c_2.a_2 defaultBuilder = new c_2.a_2();
    defaultBuilder.h = true;
    defaultBuilder.i = true;
    defaultBuilder.j = d.e;
    // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888. It has no alpha channel.
    defaultOptions = defaultBuilder.a(Bitmap.Config.RGB_565).a();
    c_2.a_2 displayBuilder = new c_2.a_2();
    displayBuilder.h = true;
    displayBuilder.i = true;
    displayBuilder.j = d.e;
    c_2.a_2 configuredBuilder = displayBuilder.a(Bitmap.Config.RGB_565);
    configuredBuilder.q = new com.a.a.b.c.b();
    displayOptions = configuredBuilder.a();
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
    return com.a.a.b.d.b.a_2.FILE.b(data);
  }
}
