/*
 * Opens the theme screen through the third drawer row and touches its colour picker. The picked
 * colour must show only on that screen's action bar until confirmed. The confirm button stores the
 * colour, finishes the screen, and re-tints the main screen's action bar and music count, which
 * stayed open underneath.
 */
package com.cytevia.music.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.ThemeSelectActivity;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.view.ColorPicker;

import org.junit.Test;

public class ThemeTest extends DrawerBase {

    /**
     * Assumes the action bar background is a ColorDrawable; any other drawable makes the cast
     * fail.
     */
    static int barColour(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.actionbar).getBackground()).getColor();
    }

    @Test
    public void pickedColourPreviewsAndOkRetintsEveryOpenScreen() {
        int old = AppSettings.getThemeColor(app);
        ThemeSelectActivity theme = start(ThemeSelectActivity.class, tapDrawerRow(2));
        ColorPicker picker = theme.findViewById(R.id.colorPickerView);
        // The touch lands at a quarter of the width across and half the width down; for a width of
        // 400 that is (100, 200).
        float half = picker.getWidth() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, half / 2, half, 0));
        int picked = picker.getColor();
        assertNotEquals(old, picked);
        assertEquals(picked, barColour(theme));
        // The main screen keeps the old colour while the choice is only previewed.
        assertEquals(old, barColour(main));

        theme.findViewById(R.id.nav_right).performClick();
        // Lets the finish and the colour change reach the main screen before it is checked.
        run(50);
        assertTrue(theme.isFinishing());
        assertEquals(picked, AppSettings.getThemeColor(app));
        assertEquals(picked, barColour(main));
        assertEquals(picked, ((TextView) main.findViewById(R.id.music_num)).getCurrentTextColor());
    }
}
