/*
 * Lets the user edit the service's Equalizer with up to five vertical seek bars. Once
 * MusicServiceClient reports ready, each bar is tied to one band, and moving a bar writes that
 * band's level straight to the equalizer. Save stores the current levels as a comma-separated
 * setting, and reset moves every tied bar back to centre. The service is bound in onCreate and
 * unbound in onDestroy.
 */
package com.cytevia.music.activity;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.service.MusicServiceClient;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.view.VerticalSeekBar;

/**
 * 播放控制-音效 -自定义界面<br>
 */
public class CustomEffect extends BaseActivity
        implements View.OnClickListener {
    private MusicServiceClient serviceClient;
    private Equalizer equalizer;
    /**
     * Fixed at five bars, so any band past the fifth is never shown.
     */
    private VerticalSeekBar[] bandSeekBars = new VerticalSeekBar[5];
    /**
     * The number of bars actually tied to bands. It stays 0 until onReady sets it, so reset does
     * nothing before then.
     */
    int bandCount;

    /**
     * 将所有频段均衡调整为平缓状态
     */
    private void resetBandLevels() {
        // Progress 1500 is the centre of the 0 to 3000 range, which the listener turns into level
        // 0. setProgress fires onProgressChanged, so where a listener is attached the reset
        // reaches the equalizer without a separate call.
        for (int i = 0; i < bandCount; i++)
            bandSeekBars[i].setProgress(1500);
    }

    @Override
    public void onBackPressed() {
        // Back and the return button report RESULT_OK, but the preset button finishes without
        // setting a result.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.audio_effect_preset:
                finish();
                break;
            case R.id.audio_effect_save:
                // If reading any band throws, the catch below means nothing is written to
                // settings.
                try {
                    StringBuilder builder = new StringBuilder();
                    // Each level is read back from the equalizer rather than from the bars and is
                    // followed by a comma, so levels 300 and -200 become "300,-200,0".
                    for (short i = 0; i < bandCount; i++) {
                        builder.append(equalizer.getBandLevel(i)).append(",");
                    }
                    builder.append("0");
                    AppSettings.putStringSetting(this, "equalizer_band_levels", builder.toString());
                } catch (Exception e) {
                }
                break;
            case R.id.audio_effect_reset:
                resetBandLevels();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_effect_custom);

        bandSeekBars[0] = (VerticalSeekBar) findViewById(R.id.hz_60);
        bandSeekBars[1] = (VerticalSeekBar) findViewById(R.id.hz_230);
        bandSeekBars[2] = (VerticalSeekBar) findViewById(R.id.hz_910);
        bandSeekBars[3] = (VerticalSeekBar) findViewById(R.id.hz_3600);
        bandSeekBars[4] = (VerticalSeekBar) findViewById(R.id.hz_14000);

        TextView returnBack = (TextView) findViewById(R.id.return_back);
        returnBack.setOnClickListener(this);
        returnBack.setText(getResources().getString(R.string.audio_effect_custom));

        findViewById(R.id.audio_effect_preset).setOnClickListener(this);
        findViewById(R.id.audio_effect_save).setOnClickListener(this);
        findViewById(R.id.audio_effect_reset).setOnClickListener(this);

        serviceClient = new MusicServiceClient(this);
        serviceClient.connect(serviceCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceClient.unbindService();
    }

    MusicServiceClient.ConnectionCallback serviceCallback =
            new MusicServiceClient.ConnectionCallback() {

                @Override
                public void onReady() {
                    equalizer = serviceClient.getEqualizer();
                    try {
                        // min caps the count at five bars when the device reports more bands.
                        bandCount = Math.min(equalizer.getNumberOfBands(), bandSeekBars.length);
                        for (short i = 0; i < bandCount; i++) {
                            bandSeekBars[i].setMax(3000);
                            // Band level L maps to progress L + 1500, so a level of -300 shows as
                            // 1200. The listener is attached after setProgress, so this initial
                            // load does not write back to the equalizer.
                            bandSeekBars[i].setProgress(equalizer.getBandLevel(i) + 1500);
                            bandSeekBars[i].setOnSeekBarChangeListener(new BandSeekListener(i));
                        }
                    } catch (Exception e) {
                        // On any failure all five bars are centred and detached, so dragging them
                        // changes nothing.
                        for (short i = 0; i < 5; i++) {
                            bandSeekBars[i].setMax(3000);
                            bandSeekBars[i].setProgress(1500);
                            bandSeekBars[i].setOnSeekBarChangeListener(null);
                        }
                    }
                }
            };

    /**
     * 响应SeekBar的自定义监听器<br>
     */
    final class BandSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * The Equalizer band index that this bar controls.
         */
        short band;

        BandSeekListener(short band) {
            this.band = band;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // The inverse of the mapping in onReady: progress 1800 sets level 300. fromUser is
                // ignored, so moves made in code, such as a reset, are applied too.
                equalizer.setBandLevel(band, (short) (progress - 1500));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
