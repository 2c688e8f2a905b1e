/*
 * A text view that recolours its selection highlight and its left and right selection handles with
 * the theme colour after each text change.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cytevia.music.util.ThemeUtils;

public class ColorTextView extends TextView {
    public ColorTextView(Context context) {
        super(context);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Each setText queues its own runnable, so rapid updates repeat the tinting; the work runs
        // on the view's message queue after the current call.
        post(new Runnable() {
            @Override
            public void run() {
                setHighlightColor(ThemeUtils.getThemeColor(getContext()));
                ThemeUtils.tintTextViewField(ColorTextView.this, "mSelectHandleLeft", "mTextSelectHandleLeftRes");
                ThemeUtils.tintTextViewField(ColorTextView.this, "mSelectHandleRight", "mTextSelectHandleRightRes");
            }
        });
    }
}
