/*
 * Loads playlists with their song counts into a shared list and answers name lookups against that
 * list. loadPlaylists clears and refills the same list object, so callers holding the returned
 * reference see later reloads; containsPlaylistName reads only this cache, never the database.
 */
package com.cytevia.music.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytevia.music.model.Playlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述：播放列表业务类
 */

public final class PlaylistDao {
    /**
     * Shared cache; MusicStore.createPlaylist also adds new playlists to it directly.
     */
    public List<Playlist> playlists = new ArrayList<>();

    public PlaylistDao() {
        super();
    }

    /**
     * The left join keeps playlists without songs, and counting the details column gives 0 for
     * them because the joined column is null; a playlist with two linked songs gets size 2.
     */
    public final List<Playlist> loadPlaylists(Context context) {
        //查询播放列表并且统计每个列表下的歌曲数目
        String sql = "select " + MusicDbHelper.TABLE_PLAYLIST + "." + "*" + ", " + "count(" +
                MusicDbHelper.TABLE_PLAYLIST_DETAILS + "." + MusicDbHelper.PLAYLISTDETAILS_COLUMN_PLAYLISTID +
                ") as size from " +
                MusicDbHelper.TABLE_PLAYLIST + " left join " + MusicDbHelper.TABLE_PLAYLIST_DETAILS +
                " on " + MusicDbHelper.TABLE_PLAYLIST + "." + MusicDbHelper._ID +
                " = " + MusicDbHelper.TABLE_PLAYLIST_DETAILS + "." +
                MusicDbHelper.PLAYLISTDETAILS_COLUMN_PLAYLISTID + " group by " +
                MusicDbHelper.TABLE_PLAYLIST + "." + MusicDbHelper._ID;
        SQLiteDatabase db = MusicDbHelper.getDatabase(context);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            // The list is cleared only once the cursor exists, so a null cursor leaves the
            // previous contents in place.
            playlists.clear();
            Playlist playlist;
            while (cursor.moveToNext()) {
                playlist = new Playlist();
                playlist.playlistId = cursor.getString(cursor
                        .getColumnIndex(MusicDbHelper._ID));
                playlist.size = cursor.getInt(cursor.getColumnIndex("size"));
                playlist.name = cursor.getString(cursor
                        .getColumnIndex(MusicDbHelper.PLAYLIST_COLUMN_NAME));
                playlist.icon = cursor.getString(cursor
                        .getColumnIndex(MusicDbHelper.PLAYLIST_COLUMN_ICON));
                playlist.dateAdded = cursor.getLong(cursor
                        .getColumnIndex(MusicDbHelper.DATE_ADDED));
                playlist.dateModified = cursor.getLong(cursor
                        .getColumnIndex(MusicDbHelper.DATE_MODIFIED));
                playlists.add(playlist);
            }
            // Sorting uses Playlist's natural ordering.
            Collections.sort(playlists);
            cursor.close();
        }
        return playlists;
    }

    /**
     * Case-insensitive linear scan of the cache; a null name throws NullPointerException.
     */
    public final boolean containsPlaylistName(String name) {
        int length = playlists.size();
        for (int i = 0; i < length; i++) {
            if (name.equalsIgnoreCase(playlists.get(i).name)) {
                return true;
            }
        }
        return false;
    }

}
