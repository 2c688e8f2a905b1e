/*
 * A switch that reapplies the theme tint through ThemeUtils after every call that sets its checked
 * state, even a call that leaves the state unchanged.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.cytevia.music.util.ThemeUtils;

public class ColorSwitch extends SwitchCompat {
    public ColorSwitch(Context context) {
        super(context);
    }

    public ColorSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        ThemeUtils.tintSwitch(this);
    }
}
