/*
 * An edit field that recolours its selection highlight, cursor, selection handles and background
 * with the ThemeUtils theme colour whenever its background is set.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.cytevia.music.util.ThemeUtils;

public class ColorEditText extends AppCompatEditText {
    public ColorEditText(Context context) {
        super(context);
    }

    public ColorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBackground(final Drawable background) {
        super.setBackground(background);
        // Posting puts the tinting on the view's message queue, so it runs after the current call
        // has finished rather than inside setBackground.
        post(new Runnable() {
            @Override
            public void run() {
                setHighlightColor(ThemeUtils.getThemeColor(getContext()));
                ThemeUtils.tintCursor(ColorEditText.this);
                ThemeUtils.tintTextViewField(ColorEditText.this, "mSelectHandleLeft", "mTextSelectHandleLeftRes");
                ThemeUtils.tintTextViewField(ColorEditText.this, "mSelectHandleRight", "mTextSelectHandleRightRes");
                ThemeUtils.tintTextViewField(ColorEditText.this, "mSelectHandleCenter", "mTextSelectHandleRes");
                // In View, setBackgroundDrawable does not route back through this setBackground
                // override, so setting the tinted drawable does not queue another round.
                setBackgroundDrawable(ThemeUtils.tintDrawable(getContext(), getBackground()));
            }
        });
    }
}
