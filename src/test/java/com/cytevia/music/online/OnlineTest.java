package com.cytevia.music.online;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cytevia.music.AppState;
import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.device.Device;
import com.cytevia.music.model.Music;
import com.cytevia.music.server.ServerStandIn;
import com.cytevia.music.service.MusicServiceClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app started from the launcher with the sample music, the server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnlineTest {
    Application app;
    MainActivity main;
    /** A second client of the running service, to read what the player does. */
    MusicServiceClient service;

    @Before
    public void startApp() throws Exception {
        AppState.reset();
        ServerStandIn.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        Device.install(app, Device.SAMPLE_MUSIC);
        Device.grantStorage(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        run(500);
        service = new MusicServiceClient(app);
        service.connect(null);
        run(0);
    }

    @After
    public void stopServer() {
        ServerStandIn.stop();
    }

    /** Stops the server; requests then reach a closed local port. */
    static void serverDown() {
        ServerStandIn.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while requests are answered, until done holds (10 s at most). */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            run(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        run(400);
        assertTrue(done.getAsBoolean());
    }

    /** Opens My music (once) and taps the row of the local song with this title. */
    void playLocal(String title) {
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
        throw new AssertionError(title);
    }
}
