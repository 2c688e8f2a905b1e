package com.cytevia.music.playback;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.AppState;
import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.device.Device;
import com.cytevia.music.service.MusicServiceClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** The app started from the launcher on a device with the sample music; the service bound. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlaybackTest {
    Application app;
    MainActivity main;
    ActivityController<MainActivity> screen;
    /** A second client of the running service, to read what the player does. */
    MusicServiceClient service;

    @Before
    public void startApp() {
        AppState.reset();
        // Any request the app makes goes to a closed local port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // No network: lyrics and artist photos come from no server.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Device.install(app, Device.SAMPLE_MUSIC);
        Device.grantStorage(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        launch();
    }

    void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        screen = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        main = screen.get();
        run(500);
        service = new MusicServiceClient(app);
        service.connect(null);
        run(0);
    }

    static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void tap(int id) {
        main.findViewById(id).performClick();
        run(100);
    }

    /** Opens My music and taps the row of the song list. */
    void playRow(int row) {
        tap(R.id.my_music_wrap);
        run(500);
        ListView list = main.findViewById(R.id.local_listview);
        list.performItemClick(list.getChildAt(row), row, row);
        run(300);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The mini player shows pause (state playing). */
    boolean showsPlaying() {
        View mini = main.findViewById(R.id.mini_play_pause);
        return Boolean.TRUE.equals(mini.getTag(R.id.mini_play_pause));
    }

    String songAt(int row) {
        return service.getPlaylist().get(row).title;
    }

    android.app.Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(273);
    }
}
