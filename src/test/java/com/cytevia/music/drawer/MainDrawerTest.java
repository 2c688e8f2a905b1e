/*
 * Covers leaving the app from the drawer and opening audio files from outside it. Exit must finish
 * the main screen and any open settings screen, and kill the process, once the main looper has run
 * for 300 ms. A view intent for a playable file plays it as a one-song queue and adds it to the
 * library, while a file the metadata reader rejects shows the unsupported-format toast.
 */
package com.cytevia.music.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.SettingsActivity;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.device.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class MainDrawerTest extends DrawerBase {

    @Test
    public void exitClosesEveryScreenAndEndsTheService() {
        Activity settings = start(SettingsActivity.class, tapDrawerRow(4));
        main.findViewById(R.id.menu_exit_btn).performClick();
        // Advances the main looper by 300 ms before checking, so work posted with a delay up to
        // that span has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void openedAudioFilePlaysAsAOneSongQueueAndIsStored() throws Exception {
        File song = ScanTest.addSong("Download", 120 * 1024);
        Device.register(song);
        // Delivered as a new intent to the running main screen, as when another app opens the
        // file.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/mpeg"));
        run(50);
        assertEquals(Device.register(song).title, ((TextView) main.findViewById(R.id.mini_title)).getText().toString());
        main.findViewById(R.id.play_navigate_playlist).performClick();
        ListView queue = ShadowDialog.getLatestDialog().findViewById(R.id.playlist_listview);
        // The queue list holds one row more than the songs in it, so a count of 2 means one song.
        assertEquals(1, queue.getAdapter().getCount() - 1);
        // The library count of 4 includes the opened file.
        assertEquals(4, MusicStore.getInstance().musicDao.getSummary(app).count);
    }

    @Test
    public void unreadableFileIsAnswered() throws Exception {
        File broken = new File(Device.externalDir(), "Download/broken.mp3");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        // What the device's metadata reader does with a file it cannot read.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()),
                new IllegalArgumentException("setDataSource failed"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(broken), "audio/mpeg"));
        run(50);
        assertEquals(main.getString(R.string.unsupport_music_format), ShadowToast.getTextOfLatestToast());
    }
}
