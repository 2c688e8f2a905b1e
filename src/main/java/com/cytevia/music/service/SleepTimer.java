/*
 * Holds the running countdown and the listener that SleepCountDownTimer reports ticks and expiry
 * to.
 */
package com.cytevia.music.service;

import android.os.CountDownTimer;

public final class SleepTimer {
    public CountDownTimer timer;
    public SleepTimerListener listener;

    public interface SleepTimerListener {
        void onReset();

        void onTimeUpdate(String restTime);

        void onFinished();
    }
}
