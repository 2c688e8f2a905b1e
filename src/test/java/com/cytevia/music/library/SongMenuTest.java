/*
 * Runs each entry of a song row's menu on the library's songs page: adding to a new or existing
 * playlist, sharing through a content URI, and setting system sounds after asking for
 * write-settings access. It also covers editing tags that are written back into the audio file,
 * deleting a record with or without its file, and removing a song from just one playlist.
 */
package com.cytevia.music.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cytevia.music.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** The menu of a song row. */
public class SongMenuTest extends LibraryTest {

    /**
     * Opens row's overflow menu and picks the entry with this id.
     */
    void menu(int row, int item) {
        tapIn(songs(), row, R.id.local_music_more);
        pick(item);
    }

    @Test
    public void addToANewPlaylistOrAnExistingOne() {
        tap(R.id.my_music_wrap);
        // Entry 0 of the add-to dialog creates the playlist Road with song 0.
        menu(0, R.id.action_add_to);
        choose(0);
        name("Road");
        toast(R.string.add_music_success);
        menu(1, R.id.action_add_to);
        // The dialog now lists the create entry and Road, and choosing Road adds song 1 to it.
        assertEquals(2, dialog().getListView().getCount());
        choose(1);
        tap(R.id.local_return_back);
        assertEquals("1", me(R.id.playlist_num));
        tap(R.id.my_music_list_wrap);
        // Road holds the two songs added.
        assertEquals("2 首歌曲", text(songs().getChildAt(0), R.id.local_playlist_num));
    }

    @Test
    public void shareHandsOutTheFileThroughTheAppsProvider() {
        tap(R.id.my_music_wrap);
        menu(0, R.id.action_share);
        // The started activity is a chooser, and the actual send intent travels in its
        // EXTRA_INTENT extra.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        File file = new File(song(0).data);
        // Querying the shared URI must report the same name and size as the file on disk.
        try (Cursor c = main.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** The media file a system sound setting names. */
    String soundFile(String setting) {
        // The setting holds a media URI string, and its _data column gives the file path.
        String uri = Settings.System.getString(main.getContentResolver(), setting);
        try (Cursor c = main.getContentResolver().query(Uri.parse(uri), new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void setAsRingtoneNotificationOrBoth() {
        tap(R.id.my_music_wrap);
        // without leave to change system settings the app asks for it first
        AppOpsManager ops = main.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(0, R.id.action_bell);
        // Without leave, the bell entry starts the manage-write-settings screen.
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        // Returning cancelled makes the app show a message dialog, which the check matches against
        // its text.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(text(dialog().getWindow().getDecorView(), android.R.id.message).contains("铃声"));
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Row i is set with dialog choice i; choice 2, covering every sound, is checked here
        // through the ringtone.
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.RINGTONE};
        for (int i = 0; i < 3; i++) {
            menu(i, R.id.action_bell);
            choose(i);
            toast(R.string.setting_success);
            assertEquals(song(i).data, soundFile(settings[i]));
        }
        // all sounds: the notification sound and the alarm name the song as well
        assertEquals(song(2).data, soundFile(Settings.System.NOTIFICATION_SOUND));
        assertEquals(song(2).data, soundFile(Settings.System.ALARM_ALERT));
    }

    @Test
    public void propertiesEditTheTagsInTheFile() throws Exception {
        tap(R.id.my_music_wrap);
        menu(0, R.id.action_property);
        assertEquals("Harbor Lights", text(dialog().getWindow().getDecorView(), R.id.music_info_title));
        // The properties dialog shows the fixture's title and its size rounded to KB.
        assertEquals("126 KB", text(dialog().getWindow().getDecorView(), R.id.music_info_size));
        // The positive button opens the editable dialog whose fields are filled in next.
        press(DialogInterface.BUTTON_POSITIVE);
        // longer tags than the file has room for: the file grows
        ((EditText) dialog().findViewById(R.id.music_info_title)).setText("Harbor Lights (Live at the Old Pier)");
        ((EditText) dialog().findViewById(R.id.music_info_artist)).setText("The Lantern Four and the Harbor Strings");
        ((EditText) dialog().findViewById(R.id.music_info_album)).setText("Night Shift: Songs from the Old Pier");
        press(DialogInterface.BUTTON_POSITIVE);
        toast(R.string.music_info_modify_success);
        assertEquals("Harbor Lights (Live at the Old Pier)", titles(songs()).get(0));
        File file = new File(song(0).data);
        // The title is read back from the file itself with jaudiotagger.
        assertEquals("Harbor Lights (Live at the Old Pier)", AudioFileIO.read(file).getTag().getFirst(FieldKey.TITLE));

        // the song keeps one record when it is favourited after the edit
        tapIn(songs(), 0, R.id.local_music_favourite);
        tap(R.id.local_return_back);
        // The counts stay at three songs and one favourite, so the edited song was not stored
        // twice.
        assertEquals("3", me(R.id.music_num));
        assertEquals("1", me(R.id.favourite_num));
    }

    @Test
    public void deleteTheRecordWithOrWithoutTheFile() {
        tap(R.id.my_music_wrap);
        // After the first delete, row 0 becomes the next song, which is removed together with its
        // file because the box is checked.
        File kept = new File(song(0).data);
        menu(0, R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        toast(R.string.music_info_delete_success);
        File gone = new File(song(0).data);
        menu(0, R.id.action_delete);
        ((CheckBox) dialog().findViewById(R.id.alert_delete_check)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Quiet Orchard"), titles(songs()));
        // The record-only delete leaves its file in place.
        assertTrue(kept.exists());
        assertFalse(gone.exists());
        menu(0, R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(screen());
        // the emptied library is scanned again and finds the two files left
        assertEquals("2", me(R.id.music_num));
    }

    @Test
    public void removeFromThisPlaylistOnly() {
        tap(R.id.my_music_wrap);
        // Song 0 goes into two new playlists, Road and then Sea.
        for (String name : new String[]{"Road", "Sea"}) {
            menu(0, R.id.action_add_to);
            choose(0);
            name(name);
        }
        tap(R.id.local_return_back);
        tap(R.id.my_music_list_wrap);
        // The first playlist is Road, and removing the song there leaves it empty.
        tapRow(songs(), 0);
        menu(0, R.id.action_remove);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, titles(songs()).size());
        tap(R.id.return_back);
        // Sea still counts the song, and the library keeps all three songs.
        assertEquals("0 首歌曲", text(songs().getChildAt(0), R.id.local_playlist_num));
        assertEquals("1 首歌曲", text(songs().getChildAt(1), R.id.local_playlist_num));
        assertEquals("3", me(R.id.music_num));
    }
}
