/*
 * Exercises the music cache against the app's own database under Robolectric. It covers queries by
 * each filter and sort order, moving a song to a new id together with its playlist links,
 * duplicate playlist names, song equality, the transaction state after failed writes, and pruning
 * by size and by hidden folder. Each test starts from AppState.reset() and the shared MusicStore
 * instance. It fills rows through insert and reads them back with queryMusic or raw SQL, and
 * settings written with AppSettings change how later queries and pruning behave.
 */
package com.cytevia.music.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.cytevia.music.AppState;
import com.cytevia.music.cache.filter.MusicFilter;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.Playlist;
import com.cytevia.music.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicStoreTest {

    private Context context;
    private MusicStore store;

    @Before
    public void setUp() {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        store = MusicStore.getInstance();
    }

    /**
     * Builds a song whose folder is the path before its last slash and whose musicId is the size
     * followed by the duration as text; the path must contain a slash or substring throws.
     */
    private static Music song(String title, String artist, String album, String data, long size,
                              String duration, int favourite, long dateAdded) {
        Music m = new Music();
        m.title = title;
        m.artist = artist;
        m.album = album;
        m.data = data;
        m.folder = data.substring(0, data.lastIndexOf('/'));
        m.size = size;
        m.duration = duration;
        // long plus String concatenates: size 200000 and duration "1000" give "2000001000", and
        // this id is fixed here, not recomputed if size or duration change later.
        m.musicId = size + duration;
        m.favourite = favourite;
        m.dateAdded = dateAdded;
        return m;
    }

    private void insert(Music... musics) {
        // The songs go in as a set, so the order they are passed in says nothing about the order
        // queries return.
        store.musicDao.insertAll(context, new HashSet<>(Arrays.asList(musics)));
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music m : musics) {
            titles.add(m.title);
        }
        return titles;
    }

    @Test
    public void queryMusicSelectsByEachFilterInTheChosenOrder() {
        insert(song("b", "ann", "one", "/m/x/b.mp3", 200000, "1000", 1, 3),
                song("a", "bob", "one", "/m/y/a.mp3", 300000, "2000", 0, 1),
                song("c", "ann", "two", "/m/x/c.mp3", 400000, "3000", 1, 2));

        // With no order setting, rows come back by title, a, b, c, whatever their insert order.
        assertEquals(Arrays.asList("a", "b", "c"), titles(store.queryMusic(context, null, MusicFilter.MUSIC)));
        assertEquals(Arrays.asList("b", "c"), titles(store.queryMusic(context, "ann", MusicFilter.ARTIST)));
        assertEquals(Arrays.asList("a", "b"), titles(store.queryMusic(context, "one", MusicFilter.ALBUM)));
        assertEquals(Arrays.asList("b", "c"), titles(store.queryMusic(context, "/m/x", MusicFilter.FOLDER)));
        assertEquals(Arrays.asList("b", "c"), titles(store.queryMusic(context, "1", MusicFilter.FAVOURITE)));

        AppSettings.putStringSetting(context, "musicOrderName", "date_added");
        // Ordered by date_added, the result runs newest first: b (3), c (2), a (1).
        assertEquals(Arrays.asList("b", "c", "a"), titles(store.queryMusic(context, null, MusicFilter.MUSIC)));
        assertEquals(2, store.musicDao.getSummary(context).favouriteCount);
    }

    @Test
    public void updateMovesTheSongToItsNewIdWithItsPlaylistLinks() {
        Music m = song("a", "ann", "one", "/m/x/a.mp3", 200000, "1000", 0, 1);
        insert(m);
        Playlist list = new Playlist();
        list.playlistId = "p1";
        list.name = "mine";
        store.getPlaylists(context);
        assertTrue(store.createPlaylist(context, list) > 0);
        MusicStore.addToPlaylist(context, "p1", m);

        // The new size makes the expected id "210000" + "1000" = "2100001000", and the playlist
        // row's _id becomes the playlist id followed by it, "p12100001000".
        m.size = 210000;
        m.title = "renamed";
        assertEquals(1, store.musicDao.update(context, m));

        List<Music> all = store.queryMusic(context, null, MusicFilter.MUSIC);
        assertEquals(1, all.size());
        assertEquals("2100001000", all.get(0).musicId);
        assertEquals("renamed", all.get(0).title);
        Cursor c = MusicDbHelper.getDatabase(context).rawQuery(
                "select _id, musicId from playlistDetails where playlistId = ?", new String[]{"p1"});
        assertTrue(c.moveToFirst());
        assertEquals("p12100001000", c.getString(0));
        assertEquals("2100001000", c.getString(1));
        c.close();
    }

    @Test
    public void createPlaylistAnswersMinusTwoForANameTakenInAnyCase() {
        store.getPlaylists(context);
        Playlist first = new Playlist();
        first.playlistId = "p1";
        first.name = "Road";
        assertTrue(store.createPlaylist(context, first) > 0);
        Playlist same = new Playlist();
        same.playlistId = "p2";
        same.name = "ROAD";
        // A name equal to an existing one apart from letter case is refused with -2, and nothing
        // is added.
        assertEquals(-2L, store.createPlaylist(context, same));
        assertEquals(1, store.getPlaylists(context).size());
    }

    @Test
    public void playlistsOfOneDateKeepTheirOrderAndSongsOfOneIdHashAlike() {
        for (String name : new String[]{"first", "second"}) {
            Playlist list = new Playlist();
            list.playlistId = "p" + name;
            list.name = name;
            store.createPlaylist(context, list);
        }
        assertEquals("first", store.getPlaylists(context).get(0).name);
        assertEquals(0, store.getPlaylists(context).get(0).compareTo(store.getPlaylists(context).get(0)));

        // Both songs are built with an empty duration, so both get musicId "200000"; changing
        // played's duration afterwards leaves that id alone, and the set lookup still succeeds.
        Music played = song("a", "ann", "one", "/m/x/a.mp3", 200000, "", 0, 1);
        Music stored = song("a", "ann", "one", "/m/x/a.mp3", 200000, "", 0, 1);
        played.duration = "1000";
        assertTrue(new HashSet<>(Arrays.asList(stored)).contains(played));
    }

    /** A write that fails half way ends its transaction, so later writes are not held in it. */
    @Test
    public void aFailedWriteLeavesNoTransactionOpen() {
        Music m = song("a", "ann", "one", "/m/x/a.mp3", 200000, "1000", 0, 1);
        Music other = song("b", "ann", "one", "/m/x/b.mp3", 300000, "1000", 0, 1);
        insert(m, other);
        Playlist list = new Playlist();
        list.playlistId = "p1";
        list.name = "mine";
        store.getPlaylists(context);
        store.createPlaylist(context, list);
        MusicStore.addToPlaylist(context, "p1", m);
        MusicStore.addToPlaylist(context, "p1", other);
        Music noId = new Music();
        // Each write is expected to throw: inserting a song with no fields set, linking that song
        // to p1, and moving m's links onto other's id, which already has a row in p1.
        for (Runnable write : new Runnable[]{() -> insert(noId),
                () -> PlaylistDetailsDao.addMusicsToPlaylist(context, "p1", Arrays.asList(noId)),
                () -> PlaylistDetailsDao.replaceMusicId(context, m.musicId, other.musicId)}) {
            try {
                write.run();
            } catch (RuntimeException expected) {
                // the bad row or the taken id
            }
            // Checked after every write, so a transaction left open by any one of them is caught
            // before the next write runs.
            assertFalse(MusicDbHelper.getDatabase(context).inTransaction());
        }
    }

    @Test
    public void pruningDropsSmallFilesAndHiddenFolders() {
        File hidden = new File(context.getFilesDir(), "hidden");
        assertTrue(hidden.mkdirs());
        // The customFolder setting is a JSON list, and this entry marks the hidden directory as
        // not to be scanned.
        AppSettings.putStringSetting(context, "customFolder",
                "[{\"path\":\"" + hidden.getPath() + "\",\"unscan\":true}]");
        insert(song("small", "ann", "one", "/m/x/s.mp3", 1000, "1000", 0, 1),
                song("big", "ann", "one", "/m/x/b.mp3", 200000, "2000", 0, 1),
                song("hid", "ann", "one", hidden.getPath() + "/h.mp3", 300000, "3000", 0, 1));

        // With the default settings, this drops both the 1000-byte song and the song under the
        // unscanned folder, leaving only big.
        MusicDao.removeCustomScanMusic(context);
        assertEquals(Arrays.asList("big"), titles(store.queryMusic(context, null, MusicFilter.MUSIC)));

        AppSettings.putBooleanSetting(context, "scanSmallMusic", false);
        insert(song("small", "ann", "one", "/m/x/s.mp3", 1000, "1000", 0, 1));
        // With scanSmallMusic off, the re-inserted 1000-byte song survives pruning.
        MusicDao.removeCustomScanMusic(context);
        assertEquals(Arrays.asList("big", "small"), titles(store.queryMusic(context, null, MusicFilter.MUSIC)));
        // A null context makes queryMusic return null rather than a list.
        assertNull(store.queryMusic(null, null, MusicFilter.MUSIC));
    }
}
