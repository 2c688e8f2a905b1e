/*
 * Base class for playback tests. Before launch it removes the active network and grants
 * RECORD_AUDIO, and after launch it binds the service. Subclasses use its helpers to tap views
 * with a short looper run, start a song from My music, and read titles, the mini player's state
 * and the service's notification.
 */
package com.cytevia.music.playback;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.LaunchedApp;
import com.cytevia.music.R;

/** The app started from the launcher on a device with the sample music; the service bound. */
public abstract class PlaybackTest extends LaunchedApp {

    @Override
    protected void beforeLaunch() {
        // No network: lyrics and artist photos come from no server.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Granted before launch so the app starts with the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Override
    protected void afterLaunch() {
        bindService();
    }

    void tap(int id) {
        main.findViewById(id).performClick();
        run(100);
    }

    /** Opens My music and taps the row of the song list. */
    void playRow(int row) {
        // Opens My music on every call, unlike OnlineTest.playLocal, so it is called once per
        // test.
        tap(R.id.my_music_wrap);
        run(500);
        ListView list = main.findViewById(R.id.local_listview);
        // The row index also serves as position and id; run(300) lets the service start the song.
        list.performItemClick(list.getChildAt(row), row, row);
        run(300);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The mini player shows pause (state playing). */
    boolean showsPlaying() {
        View mini = main.findViewById(R.id.mini_play_pause);
        // The play/pause view carries a tag under its own id; a missing tag reads as not playing.
        return Boolean.TRUE.equals(mini.getTag(R.id.mini_play_pause));
    }

    String songAt(int row) {
        // Titles come from the service's playlist, so indexes such as (at + 1) % 3 name the next
        // song.
        return service.getPlaylist().get(row).title;
    }

    android.app.Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification the service posts under id 273.
        return shadowOf(nm).getNotification(273);
    }
}
