/*
 * Checks the audio effects screen reached from drawer row 1. Its tabs switch the pager, a tapped
 * equalizer preset is stored and applied to the player, and the custom screen shows, saves and
 * resets band levels. Playback is started first so that a player with an equalizer exists. The
 * custom screen is opened for a result from grid cell 8, and the grid refreshes its check marks
 * only when that result is handed back.
 */
package com.cytevia.music.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.cytevia.music.R;
import com.cytevia.music.activity.AudioEffect;
import com.cytevia.music.activity.CustomEffect;
import com.cytevia.music.util.AppSettings;

import org.junit.Test;

public class AudioEffectTest extends DrawerBase {
    /**
     * Seek bar ids for the five bands in band order; bar() reads a band's progress by its index
     * into this array.
     */
    static final int[] BARS = {R.id.hz_60, R.id.hz_230, R.id.hz_910, R.id.hz_3600, R.id.hz_14000};

    AudioEffect effects;
    GridView grid;

    /** Plays the current song (the player's equalizer comes with it) and opens the audio effects. */
    void openEffects() {
        main.findViewById(R.id.mini_play_pause).performClick();
        run(50);
        effects = start(AudioEffect.class, tapDrawerRow(1));
        grid = effects.findViewById(R.id.equalizer_gridview);
    }

    /** Taps the custom cell; returns the screen it opens and the intent it was started with. */
    Intent openCustom() {
        // Cell 8 is the custom entry, and the intent comes from startActivityForResult, so it can
        // later be passed back through receiveResult.
        grid.performItemClick(grid.getChildAt(8), 8, 8);
        return shadowOf(effects).getNextStartedActivityForResult().intent;
    }

    static int bar(Activity custom, int band) {
        return ((SeekBar) custom.findViewById(BARS[band])).getProgress();
    }

    @Test
    public void tappedPresetIsStoredAndReachesThePlayer() {
        openEffects();
        ViewPager pager = effects.findViewById(R.id.audio_effect_viewpager);
        effects.findViewById(R.id.audio_effect_tabitem_enhance).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(effects.findViewById(R.id.audio_effect_tabitem_enhance).isSelected());
        effects.findViewById(R.id.audio_effect_tabitem_equalizer).performClick();
        assertEquals(0, pager.getCurrentItem());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        run(50);
        assertEquals(2, AppSettings.getEqualizerCheckedIndex(app));
        // The custom screen shows the player's live band levels: those of preset 2.
        CustomEffect custom = start(CustomEffect.class, openCustom());
        int[] pop = {-100, 200, 500, 100, -200};
        for (int band = 0; band < 5; band++) {
            // Each bar shows 1500 plus the band level, so a level of -100 shows as 1400 and a
            // level of 0 as 1500.
            assertEquals(1500 + pop[band], bar(custom, band));
        }
    }

    @Test
    public void customBandsMoveLiveAreSavedAsPreset8AndReset() {
        openEffects();
        // Robolectric's equalizer reads no band that was never set: a preset sets them all.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        run(50);
        Intent started = openCustom();
        CustomEffect custom = start(CustomEffect.class, started);
        ((SeekBar) custom.findViewById(BARS[0])).setProgress(2100);
        custom.findViewById(R.id.audio_effect_save).performClick();
        // Progress 2100 is saved as level 600 for the first band, since 2100 - 1500 = 600, in the
        // comma-separated list under equalizer_band_levels.
        assertEquals("600,300,-100,300,500,0", app.getSharedPreferences("setting", 0).getString("equalizer_band_levels", ""));
        custom.findViewById(R.id.return_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(custom).getResultCode());
        // The grid redraws its check marks (off the rock cell) only when the result arrives.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.equalizer_checked).getVisibility());
        shadowOf(effects).receiveResult(started, Activity.RESULT_OK, null);
        run(50);
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.equalizer_checked).getVisibility());
        // Saving made the custom cell, index 8, the checked one.
        assertEquals(8, AppSettings.getEqualizerCheckedIndex(app));

        custom = start(CustomEffect.class, openCustom());
        assertEquals(2100, bar(custom, 0));
        custom.findViewById(R.id.audio_effect_reset).performClick();
        // Reset puts band 0 back at level 0, shown as 1500, and a fresh custom screen shows 1500
        // too, so the reset is stored and not only displayed.
        assertEquals(1500, bar(custom, 0));
        assertEquals(1500, bar(start(CustomEffect.class, openCustom()), 0));
    }
}
