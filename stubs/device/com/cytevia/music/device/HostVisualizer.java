/*
 * Stands in for the device's audio output capture behind Visualizer: while enabled it delivers
 * captures at the requested rate, and what it captures is the sound of the app's player, a tone
 * whose pitch rises with the play position (silence when nothing plays), as 8-bit waveform
 * samples and their FFT.
 */
package com.cytevia.music.device;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class HostVisualizer extends ShadowVisualizer implements ShadowVisualizer.VisualizerSource {
    private static final int RATE = 44100;
    private int periodMs = 50;
    private boolean released;

    public HostVisualizer() {
        setSource(this);
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        // This stub always gives 20000, whatever the device, while the Android Visualizer gets its
        // maximum capture rate from the device's audio framework.
        return 20000;
    }

    @Implementation
    @Override
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        periodMs = rate > 0 ? 1000000 / rate : periodMs;
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    @Implementation
    @Override
    protected int native_setEnabled(boolean enabled) {
        boolean was = native_getEnabled();
        int result = super.native_setEnabled(enabled);
        if (enabled && !was) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!released && native_getEnabled()) {
                        triggerDataCapture();
                        handler.postDelayed(this, periodMs);
                    }
                }
            }, periodMs);
        }
        return result;
    }

    @Implementation
    @Override
    protected void native_release() {
        released = true;
        super.native_release();
    }

    @Override
    public int getSamplingRate() {
        return RATE * 1000;
    }

    /** What the output plays now, around 100 of 128 at full scale. */
    private double[] sound(int n) {
        double[] x = new double[n];
        MediaPlayer player = Device.player;
        try {
            if (player == null || !player.isPlaying()) {
                return x;
            }
            double t = player.getCurrentPosition() / 1000.0;
            double pitch = 220 * Math.pow(2, (t % 8) / 4);
            for (int i = 0; i < n; i++) {
                double s = t + (double) i / RATE;
                x[i] = 80 * Math.sin(2 * Math.PI * pitch * s) + 20 * Math.sin(4 * Math.PI * pitch * s);
            }
        } catch (IllegalStateException e) {
            // A released player plays nothing.
        }
        return x;
    }

    @Override
    public int getWaveForm(byte[] bytes) {
        double[] x = sound(bytes.length);
        for (int i = 0; i < x.length; i++) {
            bytes[i] = (byte) (128 + Math.round(x[i]));
        }
        return Visualizer.SUCCESS;
    }

    /** bytes[0] and bytes[1]: real parts of bin 0 and n/2; then real and imaginary of bins 1..n/2-1. */
    @Override
    public int getFft(byte[] bytes) {
        int n = bytes.length;
        double[] x = sound(n);
        for (int k = 0; k <= n / 2; k++) {
            double re = 0;
            double im = 0;
            for (int i = 0; i < n; i++) {
                re += x[i] * Math.cos(2 * Math.PI * k * i / n);
                im -= x[i] * Math.sin(2 * Math.PI * k * i / n);
            }
            byte r = (byte) Math.max(-128, Math.min(127, Math.round(re * 2 / n)));
            if (k == 0 || k == n / 2) {
                bytes[k == 0 ? 0 : 1] = r;
            } else {
                bytes[2 * k] = r;
                bytes[2 * k + 1] = (byte) Math.max(-128, Math.min(127, Math.round(im * 2 / n)));
            }
        }
        return Visualizer.SUCCESS;
    }
}
