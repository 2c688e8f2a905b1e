/*
 * A checkbox that reapplies the theme tint through ThemeUtils every time its checked state is set.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.cytevia.music.util.ThemeUtils;

public class ColorCheckBox extends AppCompatCheckBox {
    public ColorCheckBox(Context context) {
        super(context);
    }

    public ColorCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // The tint runs on every call, including calls that leave the state unchanged.
        super.setChecked(checked);
        ThemeUtils.tintCheckBox(getContext(), this);
    }
}
