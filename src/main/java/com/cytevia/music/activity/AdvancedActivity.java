/*
 * Shows two switches, one for status-bar immersion and one for navigation-bar tinting. Each toggle
 * writes a boolean through AppSettings and then sends a broadcast action. A switch whose feature
 * cannot apply is greyed out and gets no listener, so its stored value is never changed from here.
 */
package com.cytevia.music.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.NavigationBarUtils;
import com.cytevia.music.view.ColorSwitch;

/**
 * 设置 : 高级设置界面<br>
 */
public class AdvancedActivity extends BaseActivity {

    /**
     * Only disables the switch and greys its text; the checked state stays as the layout set it.
     */
    private static void disableSwitch(ColorSwitch swi) {
        swi.setEnabled(false);
        swi.setTextColor(Color.LTGRAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);

        TextView returnBack = (TextView) findViewById(R.id.return_back);
        returnBack.setText(getString(R.string.about_advanced));
        returnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ColorSwitch immersive = (ColorSwitch) findViewById(R.id.advanced_immersive);
        ColorSwitch tintNavBar = (ColorSwitch) findViewById(R.id.advanced_tint_navigation);

        // Immersive status bars are offered only on KitKat and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            immersive.setChecked(AppSettings.isStatusImmersive(this));
            immersive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.putBooleanSetting(AdvancedActivity.this, "status_immersive", isChecked);

                    // The setting is saved before the broadcast goes out, so a receiver that reads
                    // AppSettings in response sees the new value.
                    Intent intent = new Intent("com.cytevia.music.THEME_CHANGE");
                    sendBroadcast(intent);
                }
            });
        } else disableSwitch(immersive);

        // A reported navigation-bar height of zero or less disables the tint switch and leaves it
        // unchecked by this code.
        if (NavigationBarUtils.getNavigationBarSize(this).y <= 0)
            disableSwitch(tintNavBar);
        else {
            tintNavBar.setChecked(AppSettings.isTintNavigation(this));
            tintNavBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.putBooleanSetting(AdvancedActivity.this, "tint_navigation", isChecked);

                    Intent intent = new Intent("com.cytevia.music.NAVIGATION_CHANGE");
                    sendBroadcast(intent);
                }
            });
        }
    }
}
