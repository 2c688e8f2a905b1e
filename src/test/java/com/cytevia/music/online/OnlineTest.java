/*
 * Base class for tests that need a server. ServerStandIn starts before the app launches, so
 * requests made at startup reach it, and it is stopped after each test. The service is bound after
 * launch. Tests start songs with playLocal and wait on background replies with await, which
 * alternates looper runs with real sleeps.
 */
package com.cytevia.music.online;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cytevia.music.LaunchedApp;
import com.cytevia.music.R;
import com.cytevia.music.model.Music;
import com.cytevia.music.server.ServerStandIn;

import org.junit.After;

import java.util.function.BooleanSupplier;

/** The app started from the launcher with the sample music, the server stand-in running. */
public abstract class OnlineTest extends LaunchedApp {

    /**
     * Runs before launch, because launch-time requests such as the update check need the server
     * already up.
     */
    @Override
    protected void beforeLaunch() throws Exception {
        ServerStandIn.start();
    }

    @Override
    protected void afterLaunch() {
        bindService();
    }

    @After
    public void stopServer() {
        ServerStandIn.stop();
    }

    /** Stops the server; requests then reach a closed local port. */
    static void serverDown() {
        ServerStandIn.stop();
        noServer();
    }

    /** Runs the main looper while requests are answered, until done holds (10 s at most). */
    static void await(BooleanSupplier done) {
        // The deadline is wall-clock time because replies are produced on real threads, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            run(50);
            try {
                // The short real sleep gives background threads time to answer before the next
                // looper run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final run after success, or after the deadline, lets posted follow-up work settle; the
        // condition is then checked again, so a timeout fails here.
        run(400);
        assertTrue(done.getAsBoolean());
    }

    /** Opens My music (once) and taps the row of the local song with this title. */
    void playLocal(String title) {
        // The local list exists only once My music is open, so the tap happens only on the first
        // call.
        if (main.findViewById(R.id.local_listview) == null) {
            main.findViewById(R.id.my_music_wrap).performClick();
            run(500);
        }
        ListView list = main.findViewById(R.id.local_listview);
        for (int row = 0; row < list.getCount(); row++) {
            if (((Music) list.getItemAtPosition(row)).title.equals(title)) {
                list.performItemClick(list.getChildAt(row), row, row);
                run(300);
                return;
            }
        }
        // No row has that title: the test fails with the title as its message.
        throw new AssertionError(title);
    }
}
