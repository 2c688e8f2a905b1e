/*
 * Plain holder of a list row's cover, title, artist and more views and their container.
 */
package com.cytevia.music.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 优化ListView 而服务的ViewHolder
 */
public final class ViewHolder {
    public ImageView  coverView;
    public TextView   titleView, artistView;
    public ImageView  moreView;
    public LinearLayout container;
}
