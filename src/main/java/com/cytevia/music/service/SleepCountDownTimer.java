/*
 * Counts down a sleep period in one-second ticks. It forwards each remaining time as formatted
 * text, and the final expiry, to the listener held by the owning SleepTimer.
 */
package com.cytevia.music.service;

import android.os.CountDownTimer;

import com.cytevia.music.util.DurationFormat;

/**
 * 基于CountDownTimer实现的播放睡眠定时器
 *
 */
public final class SleepCountDownTimer extends CountDownTimer {
    final SleepTimer sleepTimer;

    /**
     *
     * @param sleepTimer
     *            所属的睡眠定时器
     * @param millisInFuture
     *            倒计时时长
     */
    public SleepCountDownTimer(SleepTimer sleepTimer, long millisInFuture) {
        super(millisInFuture, 1000);
        this.sleepTimer = sleepTimer;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The listener is read from the SleepTimer at every tick, so it can be swapped or cleared
        // while the countdown runs.
        if (sleepTimer.listener != null) {
            sleepTimer.listener.onTimeUpdate(DurationFormat.formatDuration((int) millisUntilFinished));
        }
    }

    @Override
    public void onFinish() {
        if (sleepTimer.listener != null) {
            sleepTimer.listener.onFinished();
        }
    }
}
