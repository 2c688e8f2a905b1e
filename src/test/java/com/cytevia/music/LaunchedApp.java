/*
 * Base for tests that need the app running. Before each test it clears static state, blocks
 * network access, makes AsyncTasks run inline, installs the sample music with storage granted, and
 * launches MainActivity. Subclasses prepare the device in beforeLaunch and inspect it in
 * afterLaunch. They can also relaunch, bind a second service client, or advance the main looper
 * with run.
 */
package com.cytevia.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.device.Device;
import com.cytevia.music.service.MusicServiceClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Starts the app as the launcher does, on a device with the sample music and storage granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    /** A second client of the running service, to read what the player does (see bindService). */
    protected MusicServiceClient service;

    @Before
    public void startApp() throws Exception {
        // The reset comes first, so nothing cached by an earlier test still refers to that test's
        // discarded application.
        AppState.reset();
        noServer();
        // Runnable::run executes each background body on the submitting thread as soon as it is
        // submitted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Runs before the music is installed and the app starts, so anything a subclass prepares
        // here is seen by both.
        beforeLaunch();
        Device.install(app, Device.SAMPLE_MUSIC);
        Device.grantStorage(app);
        launch();
    }

    /** Sets up what the test classes want on the device before the app starts. */
    protected void beforeLaunch() throws Exception {
    }

    /** Runs after each launch, once the app's start has run. */
    protected void afterLaunch() {
    }

    /** Starts the app from the launcher intent and lets its start run. */
    protected void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        main = controller.get();
        // 500 ms covers the lists' 300 ms delayed load.
        run(500);
        afterLaunch();
    }

    protected void bindService() {
        service = new MusicServiceClient(app);
        service.connect(null);
        // run(0) executes what is already queued, such as the connection's callbacks, without
        // moving the clock.
        run(0);
    }

    /** Any request the app makes goes to a closed local port. */
    protected static void noServer() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
    }

    /** Lets the app's posted and delayed work of the next ms run (lists load 300 ms after they show). */
    protected static void run(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task that falls due,
        // in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static AlertDialog dialog() {
        // Null if no dialog has been shown; the cast fails if the latest dialog is not a
        // support-library AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
