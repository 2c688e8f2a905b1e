/*
 * Maintains the rows linking playlists to music ids, where each row's own id is the playlist id
 * followed by the music id. addMusicsToPlaylist writes links with REPLACE in one transaction, and
 * replaceMusicId rewrites the links when a song's id changes, loading the playlist list through
 * MusicStore if its cache is empty.
 */
package com.cytevia.music.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cytevia.music.model.Music;
import com.cytevia.music.model.Playlist;

import java.util.List;

/**
 * 描述：播放列表详情业务类
 */

public final class PlaylistDetailsDao {

    /**
     * 当id改变的时候更新播放列表关系
     */
    public static int replaceMusicId(Context context, String musicId, String newId) {
        if (context == null) {
            return 0;
        }
        SQLiteDatabase db = MusicDbHelper.getDatabase(context);
        // The transaction starts before the statement is compiled; the finally block ends it and
        // closes the statement whether or not an update throws.
        db.beginTransaction();
        // Both the link id and the music id are rewritten, which keeps the
        // playlist-id-plus-music-id form, e.g. playlist "p1" and new id "4567" give "p14567".
        SQLiteStatement stat = db.compileStatement("update " +
                MusicDbHelper.TABLE_PLAYLIST_DETAILS +
                " set " +
                MusicDbHelper._ID +
                " = ?, " +
                MusicDbHelper.PLAYLISTDETAILS_COLUMN_MUSICID +
                " = ? where " +
                MusicDbHelper.PLAYLISTDETAILS_COLUMN_MUSICID +
                " = ? and " +
                MusicDbHelper.PLAYLISTDETAILS_COLUMN_PLAYLISTID +
                " = ?");
        // One update runs per playlist, each limited to that playlist's row for the old id; the
        // return value counts playlists tried, not rows changed.
        List<Playlist> playlists = MusicStore.getInstance().getPlaylistsOrLoad(context);
        try {
            for (Playlist list : playlists) {
                stat.bindString(1, list.playlistId + newId);
                stat.bindString(2, newId);
                stat.bindString(3, musicId);
                stat.bindString(4, list.playlistId);
                stat.execute();
                stat.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stat.close();
        }
        return playlists.size();
    }

    public static int addMusicsToPlaylist(Context context, String playlistId, List<Music> musics) {
        int result = 0;
        // Returns 0 for a null context or a null or empty list.
        if (context != null && musics != null && musics.size() > 0) {
            // All links written in one call share the same timestamp for both date columns.
            long currentTime = System.currentTimeMillis();
            SQLiteDatabase db = MusicDbHelper.getDatabase(context);
            db.beginTransaction();
            SQLiteStatement stat = db.compileStatement("replace into " +
                    MusicDbHelper.TABLE_PLAYLIST_DETAILS +
                    "(" +
                    MusicDbHelper._ID +
                    ',' +
                    MusicDbHelper.PLAYLISTDETAILS_COLUMN_PLAYLISTID +
                    ',' +
                    MusicDbHelper.PLAYLISTDETAILS_COLUMN_MUSICID +
                    ',' +
                    MusicDbHelper.DATE_ADDED +
                    ',' +
                    MusicDbHelper.DATE_MODIFIED +
                    ") VALUES (?, ?, ?, ?, ?)");
            try {
                for (Music m : musics) {
                    // The id combines playlist and music ids, so adding a song that is already in
                    // the playlist replaces its row and refreshes its dates instead of duplicating
                    // it.
                    stat.bindString(1, playlistId + m.musicId);
                    stat.bindString(2, playlistId);
                    stat.bindString(3, m.musicId);
                    stat.bindLong(4, currentTime);
                    stat.bindLong(5, currentTime);
                    stat.execute();
                    stat.clearBindings();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                stat.close();
            }
            result = musics.size();
        }
        return result;
    }

}
