/*
 * Creates, renames and deletes playlists on the playlists screen, and adds songs to one through
 * the song picker. The picker is reached either from a row menu or from a playlist's own page. The
 * picker is a separate activity, so pickSongs builds it from the intent the app started and hands
 * its result code back to the main screen.
 */
package com.cytevia.music.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.cytevia.music.R;
import com.cytevia.music.activity.PlaylistSelectMusicActivity;
import com.cytevia.music.local.PlaylistDetailFragment;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.Playlist;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The playlists screen, a playlist's page and the song picker. */
public class PlaylistTest extends LibraryTest {

    /**
     * Like titles, but the rows are read as Playlist.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((Playlist) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    /**
     * On the playlists screen nav_right opens the name dialog.
     */
    void create(String name) {
        tap(R.id.nav_right);
        name(name);
    }

    void rowMenu(int row, int item) {
        tapIn(songs(), row, R.id.local_playlist_more);
        pick(item);
    }

    /** Picks these songs in the picker the tap started, confirms, and hands its result back. */
    void pickSongs(int... rows) {
        // Consumes the started intent and builds the picker from it, since Robolectric does not
        // start it by itself.
        Intent request = shadowOf(main).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(PlaylistSelectMusicActivity.class, request).setup().get();
        ListView list = picker.findViewById(R.id.select_music_list);
        for (int row : rows) {
            tapRow(list, row);
        }
        tap(picker.findViewById(R.id.select_music_confirm));
        // Confirming must finish the picker before its result is read.
        assertTrue(picker.isFinishing());
        // Only the result code is delivered; the data intent is null.
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), null);
        run(500);
    }

    @Test
    public void createRenameAndDeletePlaylists() {
        tap(R.id.my_music_list_wrap);
        create("Road");
        create("Sea");
        assertEquals(Arrays.asList("Road", "Sea"), names(songs()));
        rowMenu(1, R.id.action_modify);
        // "road" differs from "Road" only in case and is still rejected with a toast, which leaves
        // both names unchanged.
        name("road");
        toast(R.string.existed_same_playlist);
        rowMenu(1, R.id.action_modify);
        name("Bay");
        assertEquals(Arrays.asList("Road", "Bay"), names(songs()));
        // Deleting row 0 after confirmation leaves only Bay, and the Me tab later counts one
        // playlist.
        rowMenu(0, R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        toast(R.string.music_info_delete_success);
        assertEquals(Arrays.asList("Bay"), names(songs()));
        tap(R.id.return_back);
        assertEquals("1", me(R.id.playlist_num));
    }

    @Test
    public void songsAddedFromTheMenuAndFromThePageShowOnThePage() {
        tap(R.id.my_music_list_wrap);
        create("Road");
        rowMenu(0, R.id.action_add);
        pickSongs(0, 2);
        // Picking rows 0 and 2 gives the first playlist row a count of 2.
        assertEquals("2 首歌曲", text(songs().getChildAt(0), R.id.local_playlist_num));
        tapRow(songs(), 0);
        assertTrue(screen() instanceof PlaylistDetailFragment);
        assertEquals(2, titles(songs()).size());
        // On a playlist's page nav_right opens the picker, and adding row 1 brings the page to
        // three songs.
        tap(R.id.nav_right);
        pickSongs(1);
        assertEquals(3, titles(songs()).size());

        // a favourite toggled here keeps the song's id (file size and duration)
        tapIn(songs(), 0, R.id.local_music_favourite);
        Music song = song(0);
        assertEquals(new File(song.data).length() + song.duration, song.musicId);
        tap(R.id.return_back);
        // Two backs return to the Me tab, where the library still counts three songs.
        tap(R.id.return_back);
        assertEquals("3", me(R.id.music_num));
    }
}
