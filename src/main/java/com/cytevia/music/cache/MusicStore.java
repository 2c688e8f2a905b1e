/*
 * Process-wide entry point that holds one MusicDao and one PlaylistDao so their in-memory caches
 * are shared, and adds scanning, folder grouping, playlist creation and deletion on top of them.
 * scanMusic reads audio from the platform MediaStore, derives each song's id from size and
 * duration, seeds the play queue if none exists, stores the songs through MusicDao.insertAll and
 * then prunes rows the current settings exclude. Deleting a song clears the music row, the cached
 * entry and its playlist links. createPlaylist checks names only against the cached playlist list,
 * so that list must be loaded for the check to see stored playlists.
 */
package com.cytevia.music.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cytevia.music.R;
import com.cytevia.music.cache.filter.MusicFilter;
import com.cytevia.music.model.MusicFolder;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.Playlist;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.AppUtils;
import com.cytevia.music.util.CustomFolders;
import com.cytevia.music.util.QueueStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 描述：管理所有数据
 */

public final class MusicStore {
    private static MusicStore instance;

    public MusicDao musicDao = new MusicDao();
    public PlaylistDao playlistDao = new PlaylistDao();
    private PlaylistDetailsDao playlistDetailsDao = new PlaylistDetailsDao();

    private MusicStore() {
    }

    /**
     * Created on first call; the DAOs it holds, and their caches, live as long as this instance.
     */
    public static MusicStore getInstance() {
        if (instance == null) {
            instance = new MusicStore();
        }
        return instance;
    }

    /**
     * Delegates with a one-element list; the result counts songs written, not new rows.
     */
    public static int addToPlaylist(Context context, String playlistId, Music music) {
        List<Music> musics = new ArrayList<>(1);
        musics.add(music);
        return PlaylistDetailsDao.addMusicsToPlaylist(context, playlistId, musics);
    }

    /**
     * Returns musics.size() on success, which also counts songs that only replaced an existing
     * link.
     */
    public static int addAllToPlaylist(Context context, String playlistId, List<Music> musics) {
        return PlaylistDetailsDao.addMusicsToPlaylist(context, playlistId, musics);
    }

    /**
     * 删除在播放列表详情中关联的歌曲信息
     * @param context Context
     * @param id 歌曲id
     * @return 删除数目
     */
    public static int deleteByMusicId(Context context, String id) {
        // Removes the song's links from every playlist; the music row itself is left alone.
        SQLiteDatabase db = MusicDbHelper.getDatabase(context);
        int result = db.delete(MusicDbHelper.TABLE_PLAYLIST_DETAILS,
                MusicDbHelper.PLAYLISTDETAILS_COLUMN_MUSICID + " = ?",
                new String[]{id});
        return result;
    }

    /**
     * Groups the music table by its stored folder column and counts the songs in each group. Keys
     * are folder paths; returns null for a null context.
     */
    public static HashMap<String, MusicFolder> getFolders(Context context) {
        HashMap<String, MusicFolder> map = null;
        if (context != null) {
            String[] columns = new String[]{MusicDbHelper.MUSIC_COLUMN_FOLDER,
                    "count(folder) as count"};
            SQLiteDatabase db = MusicDbHelper.getDatabase(context);
            Cursor cursor = db.query(MusicDbHelper.TABLE_MUSIC, columns, null, null,
                    MusicDbHelper.MUSIC_COLUMN_FOLDER, null, null);
            if (cursor != null) {
                map = new HashMap<>();
                MusicFolder folder;
                while (cursor.moveToNext()) {
                    folder = new MusicFolder();
                    folder.path = cursor.getString(cursor
                            .getColumnIndex(MusicDbHelper.MUSIC_COLUMN_FOLDER));
                    // Rows with an empty folder get a name but are not put in the map, so they are
                    // left out of the result.
                    if (TextUtils.isEmpty(folder.path)) {
                        folder.name = "";
                    } else if (folder.path.lastIndexOf("/") != -1) {
                        folder.name = folder.path.substring(folder.path.lastIndexOf("/") + 1);
                        map.put(folder.path, folder);
                    } else {
                        folder.path = "\u5728\u7ebf\u6b4c\u66f2";
                        folder.name = context.getString(R.string.online_music);
                        map.put(folder.path, folder);
                    }
                    // The count is set after the object is put in the map, which still reaches the
                    // result because the map holds the same object.
                    folder.count = cursor.getInt(cursor.getColumnIndex("count"));
                }
                cursor.close();
            }
        }
        return map;
    }

    /**
     * 扫描本地歌曲
     */
    public final int scanMusic(final Context context) {
        Set<Music> musics = null;
        if (context != null) {
            String[] columns = {"title", "_data", "album", "artist", "mime_type", "_size", "duration",
                    "date_added", "date_modified"};
            StringBuilder b = new StringBuilder();
            // The size threshold mirrors MusicDao.removeCustomScanMusic: with small-music scanning
            // on, only files above 102400 bytes are read.
            if (AppSettings.isScanSmallMusic(context)) {
                b.append("_size > 102400");//大于100K
            } else {
                b.append("_size > 0");
            }
            for (MusicFolder folder : CustomFolders.loadCustomFolders(context).values()) {
                // Each hidden custom folder adds a NOT LIKE prefix test on the file path, so files
                // whose path starts with that folder's path are skipped.
                if (folder.hidden) {
                    b.append(" AND _data NOT LIKE '")
                            .append(AppUtils.escapeSql(folder.path))
                            .append("%'");
                }
            }
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The cursor is ordered by artist_key, but rows are collected into a HashSet, which
            // keeps no order.
            Cursor cursor = context.getContentResolver().query(uri, columns, b.toString(), null, "artist_key");
            if (cursor != null) {
                musics = new HashSet<>();
                Music music;
                while (cursor.moveToNext()) {
                    music = new Music();
                    music.duration = cursor.getString(cursor.getColumnIndex("duration"));
                    music.size = cursor.getLong(cursor.getColumnIndex("_size"));
                    //歌曲id由大小和时长组成
                    if (TextUtils.isEmpty(music.duration)) {
                        music.musicId = "" + music.size;
                    } else {
                        music.musicId = music.size + music.duration;
                    }
                    music.title = cursor.getString(cursor.getColumnIndex("title"));
                    music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                    music.album = cursor.getString(cursor.getColumnIndex("album"));
                    music.data = cursor.getString(cursor.getColumnIndex("_data"));
                    if (!TextUtils.isEmpty(music.data)) {
                        int index = music.data.lastIndexOf(File.separator);
                        if (index != -1) {
                            music.folder = music.data.substring(0, index);
                        }
                    }
                    music.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                    music.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    musics.add(music);
                    // Only unknown ids are added to the map, so objects already cached, with any
                    // values set on them, are kept.
                    if (!musicDao.musicMap.containsKey(music.musicId)) {
                        musicDao.musicMap.put(music.musicId, music);
                    }
                }
                cursor.close();
            }
        }
        int count = 0;
        if (musics != null && musics.size() != 0) {
            // If no queue is saved, every scanned song becomes the queue in HashSet order, and its
            // first element becomes the current item.
            if (QueueStorage.readQueue(context) == null) {
                List<Music> list = new ArrayList<>(musics);
                //保存播放列表
                QueueStorage.saveQueue(context, list);
                QueueStorage.saveQueueItem(context, list.get(0));
            }
            // Insert runs before the prune, so the prune also removes older rows that the current
            // settings now exclude. The method returns the number of scanned songs, or 0 when none
            // were found.
            musicDao.insertAll(context, musics);
            MusicDao.removeCustomScanMusic(context);
            count = musics.size();
        }
        return count;
    }

    /**
     * Returns -2 when a cached playlist already has the same name ignoring case; otherwise the row
     * id from insert, which is -1 on failure. Only a successful insert is added to the cache.
     */
    public final long createPlaylist(Context context, Playlist list) {
        long result;
        //已存在同名播放列表
        if (playlistDao.containsPlaylistName(list.name)) {
            result = -2L;
        } else {
            SQLiteDatabase db = MusicDbHelper.getDatabase(context);
            ContentValues values = new ContentValues();
            values.put(MusicDbHelper._ID, list.playlistId);
            values.put(MusicDbHelper.PLAYLIST_COLUMN_NAME, list.name);
            values.put(MusicDbHelper.PLAYLIST_COLUMN_ICON, list.icon);
            values.put(MusicDbHelper.DATE_ADDED, list.dateAdded);
            values.put(MusicDbHelper.DATE_MODIFIED, list.dateModified);
            result = db.insert(MusicDbHelper.TABLE_PLAYLIST, null, values);
            if (result > 0L) {
                playlistDao.playlists.add(list);
            }
        }
        return result;
    }

    public final List<Music> queryMusic(Context context, String key, MusicFilter queryType) {
        return musicDao.queryMusic(context, key, queryType);
    }

    /**
     * Tries an update by the current id first and inserts only when no row matched.
     */
    public final void addMusic(Context context, Music music) {
        int result = musicDao.update(context, music);
        if (result == 0) {
            musicDao.insert(context, music);
        }
    }

    /**
     * Removes the row, the cached entry and every playlist link for the id; a null context or
     * empty id does nothing.
     */
    public final void deleteMusic(Context context, String id) {
        if (context != null && !TextUtils.isEmpty(id)) {
            MusicDbHelper.getDatabase(context).delete(MusicDbHelper.TABLE_MUSIC,
                    MusicDbHelper._ID + " = ?", new String[]{id});
            musicDao.musicMap.remove(id);
            deleteByMusicId(context, id);
        }
    }

    public final List<Playlist> getPlaylists(Context context) {
        return playlistDao.loadPlaylists(context);
    }

    /**
     * Returns the cached list when it is non-empty, otherwise loads it from the database, so an
     * empty cache always causes a reload.
     */
    public final List<Playlist> getPlaylistsOrLoad(Context context) {
        return playlistDao.playlists.size() > 0 ? playlistDao.playlists : playlistDao.loadPlaylists(context);
    }

}
