/*
 * Starts the app the way the launcher does, on a device holding the sample music, and checks that
 * the Me tab's song counter reads 3 once storage is allowed. Every AsyncTask is routed to a paused
 * executor, which holds its tasks until they are run explicitly, and each settle step is handed
 * that executor and a time span.
 */
package com.cytevia.music;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.cytevia.music.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppState.reset();
    }

    /** Launched from the launcher, allowed storage at the prompt: Me counts the scanned songs. */
    @Test
    public void launcherStartScansTheMusicIntoTheMeTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.install(app, Device.SAMPLE_MUSIC);
        PausedExecutorService background = new PausedExecutorService();
        // From here on, AsyncTask work queues on this executor instead of running at once, so
        // nothing in the background moves between the steps below unless a step drives it.
        ShadowPausedAsyncTask.overrideExecutor(background);

        Activity activity = AppStart.launch(app);
        AppStart.settle(background, Duration.ofMillis(200));
        AppStart.allowStorage(activity);
        AppStart.settle(background, Duration.ofMillis(100));

        background.shutdown();
        assertEquals("3", ((TextView) activity.findViewById(R.id.music_num)).getText().toString());
    }
}
