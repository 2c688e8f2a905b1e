/*
 * A small volume slider pinned near the top centre of the screen that reads and sets the volume
 * through VolumeController. Every progress change, whether from the user or from code, writes the
 * volume. The volume keys resync the slider, so it follows changes made outside the dialog.
 */
package com.cytevia.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.cytevia.music.R;
import com.cytevia.music.service.VolumeController;
import com.cytevia.music.util.AppUtils;
import com.cytevia.music.util.ThemeUtils;

public final class VolumeDialog extends Dialog {

    private VolumeController volumeManager;
    private AppCompatSeekBar volumeSeekBar;

    public VolumeDialog(Context context) {
        super(context, R.style.MediaMenuStyle);

        // A fresh LayoutParams replaces the window's attributes, placing it 55dp below the top
        // edge at horizontal centre.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.y = AppUtils.dpToPx(getContext(), 55);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        getWindow().setAttributes(params);

        setContentView(R.layout.dialog_music_menu);

        volumeManager = new VolumeController(getContext());
        volumeSeekBar = (AppCompatSeekBar) findViewById(R.id.volume_seekbar);
        // The slider's range matches the music stream's steps, so one unit of progress is one
        // volume step.
        volumeSeekBar.setMax(volumeManager.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so the setProgress calls in the constructor and in
                // onKeyDown also call setVolume.
                volumeManager.setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeManager.setVolume(seekBar.getProgress());
            }
        });
        // This runs after the listener is attached, so the first sync writes the current volume
        // back once.
        volumeSeekBar.setProgress(volumeManager.getVolume());
        tintSeekBar();
    }

    public void tintSeekBar() {
        // Drawable getThumb() on SeekBar exists only from Jelly Bean on. Older versions tint just
        // the progress track.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            volumeSeekBar.getThumb().setColorFilter(
                    ThemeUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
        }
        volumeSeekBar.getProgressDrawable().setColorFilter(
                ThemeUtils.getThemeColor(getContext()), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up and down copy the volume read at this moment into the slider. Every key still
        // goes on to the base handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volumeSeekBar.setProgress(volumeManager.getVolume());
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
