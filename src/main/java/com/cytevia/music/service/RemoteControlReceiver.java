/*
 * Turns media-button broadcasts into the NOTIFY_* actions handled by NotificationController. Only
 * key releases count. The next, previous and play/pause keys map straight to one broadcast each.
 * The headset hook key toggles playback at once and counts further presses in a 750 ms window to
 * send next or previous.
 */
package com.cytevia.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class RemoteControlReceiver extends BroadcastReceiver {

    /**
     * Static so the pending timer and press count carry over between onReceive calls, even when
     * each broadcast gets a fresh receiver instance. Volatile, as the timer's thread reads and
     * resets what the main thread counts.
     */
    private static volatile Timer timer;
    /**
     * Presses counted in the current window, from 0 to 3; the timer resets it to 0.
     */
    private static volatile int clickCount;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) return;

            // Each press arrives as a down event and an up event; acting on ACTION_UP alone counts
            // it once.
            if (event.getAction() != KeyEvent.ACTION_UP) return;
            final int keyCode = event.getKeyCode();
            // Carries only an action, so sendBroadcast reaches any receiver registered for it; the
            // timer task reuses and relabels this same Intent.
            final Intent temp = new Intent();
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    // First press toggles playback; presses within 750 ms are counted:
                    // two presses mean next, three mean previous.
                    if (clickCount == 0) {
                        clickCount++;
                        temp.setAction("NOTIFY_PLAY_PAUSE");
                        context.sendBroadcast(temp);
                        if (timer == null) timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Cancelling and clearing the timer lets the next first press
                                // start a fresh one.
                                timer.cancel();
                                timer = null;
                                // Example: presses at 0, 200 and 400 ms send NOTIFY_PLAY_PAUSE at
                                // once, and at 750 ms clickCount is 3, so NOTIFY_PRE follows.
                                if (clickCount == 2) {
                                    temp.setAction("NOTIFY_NEXT");
                                    context.sendBroadcast(temp);
                                } else if (clickCount == 3) {
                                    temp.setAction("NOTIFY_PRE");
                                    context.sendBroadcast(temp);
                                }
                                clickCount = 0;
                            }
                        }, 750L);
                    } else if (clickCount == 1) {
                        clickCount++;
                    } else if (clickCount == 2) {
                        clickCount++;
                    }
                    // A fourth or later press within the window changes nothing.
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    temp.setAction("NOTIFY_PRE");
                    context.sendBroadcast(temp);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    temp.setAction("NOTIFY_NEXT");
                    context.sendBroadcast(temp);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    temp.setAction("NOTIFY_PLAY_PAUSE");
                    context.sendBroadcast(temp);
                    break;
            }
        }
    }
}
