/*
 * Theme colour picker. Each picker change previews the colour on the three bars and records it. OK
 * stores the colour and broadcasts THEME_CHANGE so every BaseActivity repaints its bars, while the
 * back title leaves without saving. The picked colour is carried through activity recreation in
 * the saved state bundle.
 */
package com.cytevia.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.ThemeUtils;
import com.cytevia.music.view.ColorPicker;

public class ThemeSelectActivity extends BaseActivity {
    /**
     * 0 (transparent, which the picker never gives) means no colour picked in this visit. OK then
     * just closes without saving.
     */
    int selectedColor = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorselect_layout);

        TextView title = (TextView) findViewById(R.id.return_back);
        title.setText(R.string.select_color);
        title.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ThemeSelectActivity.this.finish();
            }
        });

        TextView right = (TextView) findViewById(R.id.nav_right);
        right.setText(R.string.action_ok);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // The cache reset and the stored colour both happen before the broadcast, so the
                // tints that receivers reapply run after the new value is in place.
                if (ThemeSelectActivity.this.selectedColor != 0) {
                    ThemeUtils.resetCache();
                    AppSettings.putIntSetting(ThemeSelectActivity.this, "theme_color", ThemeSelectActivity.this.selectedColor);
                    ThemeSelectActivity.this.sendBroadcast(new Intent("com.cytevia.music.THEME_CHANGE"));
                }
                ThemeSelectActivity.this.finish();
            }
        });

        ColorPicker colorPicker = (ColorPicker) findViewById(R.id.colorPickerView);
        // The picker starts at the stored theme colour, but selectedColor stays 0 until the user
        // actually changes it.
        colorPicker.setColor(AppSettings.getThemeColor(this));
        colorPicker.setOnColorChangedListener(new ColorPicker.ColorChangedListener() {
            public final void onColorChanged(int color) {
                ThemeSelectActivity.this.previewThemeColor(color);
            }
        });

        // setContentView has already painted the bars with the stored theme, so a restored pick
        // has to be previewed again to show the colour chosen before recreation.
        if (savedInstanceState != null) {
            selectedColor = savedInstanceState.getInt("selected_color", 0);
            if (selectedColor != 0) {
                previewThemeColor(selectedColor);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 0 is saved too, so a restore with nothing picked stays unpicked.
        outState.putInt("selected_color", selectedColor);
    }

    /**
     * The preview only recolours this screen's bars; other activities keep the old theme until OK
     * broadcasts. The status bar gets the withOverlay variant of the colour, and the other two
     * bars get the colour itself.
     */
    final void previewThemeColor(int color) {
        this.selectedColor = color;
        ThemeUtils.setViewBackground(findViewById(R.id.navigationBar), color);
        ThemeUtils.setViewBackground(findViewById(R.id.actionbar), color);
        ThemeUtils.setViewBackground(findViewById(R.id.statusbar), ThemeUtils.withOverlay(color));
    }
}
