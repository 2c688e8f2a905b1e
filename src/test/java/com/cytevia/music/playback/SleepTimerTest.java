/*
 * Sets the sleep timer through the drawer's dialog and checks the drawer row's countdown, the
 * stored minutes, the toasts and what happens at the timer's end. Repeat-all mode keeps the music
 * going, and the activity is paused and stopped while the clock runs eleven minutes, so the timer
 * must act with no screen shown. The second test stores sleep_mode 1, which its name calls the
 * exit mode, and expects the app to finish, the process to be killed and the queue item to be
 * saved.
 */
package com.cytevia.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.QueueStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class SleepTimerTest extends PlaybackTest {

    @Before
    public void realTimer() {
        // Set before each test and cleared after it, so the property reaches no other test class
        // in this JVM.
        System.setProperty("robolectric.useRealCountDownTimer", "true");
    }

    @After
    public void shadowTimer() {
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    /** Picks an item of the drawer's sleep timer dialog: 0 cancels, 1 is ten minutes. */
    void sleepTimer(int item) {
        ListView nav = main.findViewById(R.id.nav_list);
        nav.performItemClick(nav.getChildAt(3), 3, 3);
        run(100);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(item), item, item);
        run(100);
    }

    String sleepRow() {
        ListView list = main.findViewById(R.id.nav_list);
        // A fresh row view from the adapter, so the value text is read without waiting for the
        // list to lay out again.
        return ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.nav_menu_value)).getText().toString();
    }

    /** Play mode repeat all, so the music plays on to the timer's end. */
    void playOn() {
        for (int i = 0; i < 3; i++) {
            tap(R.id.play_play_mode);
        }
    }

    @Test
    public void theTimerCountsDownOnTheDrawerRowPausesAtItsEndAndACancelledOneDoesNothing() {
        playRow(0);
        playOn();
        sleepTimer(1);
        assertEquals(10, app.getSharedPreferences("setting", 0).getInt("timing_play_time", -1));
        assertEquals(main.getString(R.string.timing_tip, 10), ShadowToast.getTextOfLatestToast());
        run(5000);
        // The row counts down from 10:00, so a few seconds in it must start with 09:5.
        assertTrue(sleepRow(), sleepRow().startsWith("09:5"));
        sleepTimer(0);
        assertEquals(main.getString(R.string.timing_cancel_tip), ShadowToast.getTextOfLatestToast());
        controller.pause().stop();
        run(11 * 60_000);
        controller.start().resume();
        assertTrue(service.isPlaying());
        assertEquals("", sleepRow());
        // A cancelled timer puts -1 back in timing_play_time.
        assertEquals(-1, app.getSharedPreferences("setting", 0).getInt("timing_play_time", 0));

        sleepTimer(1);
        controller.pause().stop();
        run(11 * 60_000);
        assertFalse(service.isPlaying());
        assertFalse(showsPlaying());
        assertEquals(main.getString(R.string.timing_finish_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheExitSleepModeTheAppEndsAndKeepsItsPlace() {
        AppSettings.putIntSetting(app, "sleep_mode", 1);
        playRow(1);
        playOn();
        sleepTimer(1);
        controller.pause().stop();
        run(11 * 60_000);
        assertTrue(main.isFinishing());
        assertFalse(service.isPlaying());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(service.getCurrentSong(), QueueStorage.readQueueItem(app));
    }
}
