/*
 * Keeps the local music table and an in-memory map of songs keyed by id in step. queryMusic reads
 * rows by a filter, builds Music objects, counts favourites into favouriteCount and, only for the
 * unfiltered MUSIC filter, fills musicMap. insertAll calls it first so that rows already in the
 * table keep their stored title, album, artist and favourite flag when they are replaced. update
 * rewrites a row and, when the id derived from size and duration differs, moves the map entry and
 * the playlist links to the new id. getSummary reads favouriteCount right after its own MUSIC
 * query, so that call order matters.
 */
package com.cytevia.music.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cytevia.music.R;
import com.cytevia.music.cache.filter.MusicFilter;
import com.cytevia.music.model.MediaCount;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.MusicFolder;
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
 * 描述：音乐列表处理业务类
 */

public final class MusicDao {
    /**保存所有音乐*/
    HashMap<String, Music> musicMap = new HashMap<>();

    /**收藏的歌曲数目，每次查询时更新该字段*/
    private int favouriteCount;

    public MusicDao() {
    }

    /**
     * Returns def when value is null or empty, so bound columns never receive null; e.g. a null
     * album becomes "".
     */
    private static String valueOrDefault(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    /**
     * Deletes rows that the current scan settings now exclude: rows under the size threshold and
     * rows whose folder is marked hidden in the custom folder settings. Conditions are joined with
     * OR, so a row matching any one of them is removed.
     */
    public static void removeCustomScanMusic(Context context) {
        if (context != null) {
            SQLiteDatabase db = MusicDbHelper.getDatabase(context);
            StringBuilder b = new StringBuilder();
            // With small-music scanning enabled, files under 102400 bytes (100 KB) are removed;
            // otherwise only sizes of zero or below are removed. This mirrors the size filter in
            // MusicStore.scanMusic.
            if (AppSettings.isScanSmallMusic(context)) {
                b.append("size < 102400");//小于100K
            } else {
                b.append("size <= 0");
            }
            for (MusicFolder folder : CustomFolders.loadCustomFolders(context).values()) {
                if (folder.hidden) {
                    // Folder paths are escaped before being quoted inline, since this clause is
                    // built as text rather than bound arguments.
                    b.append(" OR folder = '")
                            .append(AppUtils.escapeSql(folder.path))
                            .append("'");
                }
            }
            // The builder always holds a size condition here, so the delete runs whenever context
            // is non-null.
            if (b.length() > 0) {
                db.delete(MusicDbHelper.TABLE_MUSIC, b.toString(),
                        null);
            }
        }
    }

    /**
     * Wraps the single song in a one-element set and delegates to insertAll; returns 1 on success
     * and 0 when context or music is null.
     */
    public final int insert(Context context, Music music) {
        int result = 0;
        if (context != null && music != null) {
            Set<Music> musics = new HashSet<>(1);
            musics.add(music);
            result = insertAll(context, musics);
        }
        return result;
    }

    /**
     * Writes every song in one transaction with REPLACE, so an existing row with the same id is
     * overwritten rather than duplicated. Returns the set size, not the number of rows that
     * actually changed.
     */
    public final int insertAll(Context context, Set<Music> musics) {
        int result = 0;
        if (context != null && musics != null && musics.size() != 0) {
            //初始化MusicMap
            queryMusic(context, "", MusicFilter.MUSIC);
            SQLiteDatabase db = MusicDbHelper.getDatabase(context);
            db.beginTransaction();
            // One compiled statement is reused for all rows; the eleven placeholders follow the
            // column order written here, which the bind indexes below must match.
            SQLiteStatement stat = db.compileStatement("replace into " +
                    "music(" +
                    MusicDbHelper._ID +
                    ',' +
                    MusicDbHelper.MUSIC_COLUMN_TITLE +
                    ',' +
                    MusicDbHelper.MUSIC_COLUMN_ALBUM +
                    ',' +
                    MusicDbHelper.MUSIC_COLUMN_ARTIST +
                    ',' +
                    MusicDbHelper.MUSIC_COLUMN_FAVOURITE +
                    ',' +
                    MusicDbHelper.MUSIC_COLUMN_FOLDER +
                    ',' +
                    MusicDbHelper.MUSIC_COLUMN_DATA +
                    ',' +
                    MusicDbHelper.MUSIC_COLUMN_DURATION +
                    ',' +
                    MusicDbHelper.MUSIC_COLUMN_SIZE +
                    ',' +
                    MusicDbHelper.DATE_ADDED +
                    ',' +
                    MusicDbHelper.DATE_MODIFIED +
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            Music tmp;
            try {
                for (Music m : musics) {
                    stat.bindString(1, m.musicId);
                    // For a known id, metadata and the favourite flag come from the stored copy,
                    // while folder, path, duration, size and dates come from the incoming song, so
                    // a rescan refreshes file details without losing those values.
                    tmp = musicMap.get(m.musicId);
                    if (tmp != null) {
                        stat.bindString(2, valueOrDefault(tmp.title, ""));
                        stat.bindString(3, valueOrDefault(tmp.album, ""));
                        stat.bindString(4, valueOrDefault(tmp.artist, ""));
                        stat.bindLong(5, tmp.favourite);
                    } else {
                        stat.bindString(2, valueOrDefault(m.title, ""));
                        stat.bindString(3, valueOrDefault(m.album, ""));
                        stat.bindString(4, valueOrDefault(m.artist, ""));
                        stat.bindLong(5, m.favourite);
                    }
                    // Songs without a folder are stored under a fixed placeholder folder value,
                    // the same key MusicStore.getFolders uses for paths without a slash.
                    stat.bindString(6, valueOrDefault(m.folder, "\u5728\u7ebf\u6b4c\u66f2"));
                    stat.bindString(7, valueOrDefault(m.data, ""));
                    stat.bindString(8, valueOrDefault(m.duration, ""));
                    stat.bindLong(9, m.size);
                    stat.bindLong(10, m.dateAdded);
                    stat.bindLong(11, m.dateModified);
                    stat.execute();
                    // Clearing bindings stops the values of one song from carrying over to the
                    // next.
                    stat.clearBindings();
                }
                // Only this call commits; an exception in the loop skips it, so endTransaction in
                // the finally block rolls back, and the statement is closed either way.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                stat.close();
            }
            result = musics.size();
        }
        return result;
    }

    /**
     * get music by query type
     */
    public final List<Music> queryMusic(final Context context,
                                        final String key,
                                        MusicFilter queryType) {
        // Returns null when context is null or the cursor is null, and an empty list when no rows
        // match.
        List<Music> list = null;
        if (context != null) {
            String[] columns = {MusicDbHelper._ID,
                    MusicDbHelper.MUSIC_COLUMN_TITLE,
                    MusicDbHelper.MUSIC_COLUMN_DATA,
                    MusicDbHelper.MUSIC_COLUMN_DURATION,
                    MusicDbHelper.MUSIC_COLUMN_FOLDER,
                    MusicDbHelper.MUSIC_COLUMN_FAVOURITE,
                    MusicDbHelper.MUSIC_COLUMN_ALBUM,
                    MusicDbHelper.MUSIC_COLUMN_ARTIST,
                    MusicDbHelper.MUSIC_COLUMN_SIZE,
                    MusicDbHelper.DATE_ADDED,
                    MusicDbHelper.DATE_MODIFIED};
            StringBuilder b = new StringBuilder();
            //构造sql
            switch (queryType) {
                case ARTIST:
                    b.append(MusicDbHelper.MUSIC_COLUMN_ARTIST)
                            .append(" = '")
                            .append(AppUtils.escapeSql(key))
                            .append("'");
                    break;
                case ALBUM:
                    b.append(MusicDbHelper.MUSIC_COLUMN_ALBUM)
                            .append(" = '")
                            .append(AppUtils.escapeSql(key))
                            .append("'");
                    break;
                case FOLDER:
                    b.append(MusicDbHelper.MUSIC_COLUMN_FOLDER)
                            .append(" = '")
                            .append(AppUtils.escapeSql(key))
                            .append("'");
                    break;
                case FAVOURITE:
                    // FAVOURITE expects a numeric key; Integer.valueOf throws
                    // NumberFormatException for a null or non-numeric key.
                    b.append(MusicDbHelper.MUSIC_COLUMN_FAVOURITE)
                            .append(" = ")
                            .append(Integer.valueOf(key));
                    break;
            }
            // The sort column comes from settings; only date_added is sorted newest first, e.g.
            // "date_added" becomes "date_added desc".
            String orderBy = AppSettings.getMusicOrderName(context);
            if (MusicDbHelper.DATE_ADDED.equals(orderBy)) {
                orderBy = orderBy + " desc";
            }
            SQLiteDatabase db = MusicDbHelper.getDatabase(context);
            Cursor cursor = db.query(MusicDbHelper.TABLE_MUSIC, columns,
                    b.toString(), null, null, null, orderBy);
            if (cursor != null) {
                list = new ArrayList<>();
                Music music;
                // favouriteCount is reset on every query and counts rows with favourite equal to 1
                // among the rows this query returns, so after a FOLDER query it covers only that
                // folder.
                favouriteCount = 0;
                while (cursor.moveToNext()) {
                    music = new Music();
                    music.musicId = cursor.getString(cursor
                            .getColumnIndex(MusicDbHelper._ID));
                    music.title = cursor.getString(cursor
                            .getColumnIndex(MusicDbHelper.MUSIC_COLUMN_TITLE));
                    music.artist = cursor.getString(cursor
                            .getColumnIndex(MusicDbHelper.MUSIC_COLUMN_ARTIST));
                    music.album = cursor.getString(cursor
                            .getColumnIndex(MusicDbHelper.MUSIC_COLUMN_ALBUM));
                    music.favourite = cursor.getInt(cursor
                            .getColumnIndex(MusicDbHelper.MUSIC_COLUMN_FAVOURITE));
                    if (music.favourite == 1) {
                        favouriteCount++;
                    }
                    music.data = cursor.getString(cursor
                            .getColumnIndex(MusicDbHelper.MUSIC_COLUMN_DATA));
                    // Folder is derived from the path rather than read from the folder column:
                    // "/sdcard/Music/a.mp3" gives "/sdcard/Music", and a path without a separator
                    // gets the localized online-music label. An empty path leaves folder null.
                    if (!TextUtils.isEmpty(music.data)) {
                        int index = music.data.lastIndexOf(File.separator);
                        if (index != -1) {
                            music.folder = music.data.substring(0, index);
                        } else {
                            music.folder = context.getString(R.string.online_music);
                        }
                    }
                    music.duration = cursor.getString(cursor
                            .getColumnIndex(MusicDbHelper.MUSIC_COLUMN_DURATION));
                    music.size = cursor.getLong(cursor
                            .getColumnIndex(MusicDbHelper.MUSIC_COLUMN_SIZE));
                    music.dateAdded = cursor.getLong(cursor
                            .getColumnIndex(MusicDbHelper.DATE_ADDED));
                    music.dateModified = cursor.getLong(cursor
                            .getColumnIndex(MusicDbHelper.DATE_MODIFIED));
                    list.add(music);
                    // Only the unfiltered query feeds the cache, so after a MUSIC query musicMap
                    // holds every row; this loop adds or overwrites entries but removes none.
                    if (queryType == MusicFilter.MUSIC) {
                        musicMap.put(music.musicId, music);
                    }
                }
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Updates the row matched by the song's current id and may change that id. Returns the number
     * of updated rows, which is 0 when nothing matched or an exception was swallowed;
     * MusicStore.addMusic falls back to insert on 0.
     */
    public final int update(Context context, Music music) {
        int result = 0;
        if (context != null && music != null) {
            SQLiteDatabase db = MusicDbHelper.getDatabase(context);
            ContentValues values = new ContentValues();
            // The new id joins size and duration as text, e.g. size 3456789 and duration "215000"
            // give "3456789215000", the same rule MusicStore.scanMusic uses when a duration is
            // present.
            String newId = music.size + music.duration;//由大小和时长生成的新id
            values.put(MusicDbHelper._ID, newId);
            values.put(MusicDbHelper.MUSIC_COLUMN_TITLE, music.title);
            values.put(MusicDbHelper.MUSIC_COLUMN_ALBUM, music.album);
            values.put(MusicDbHelper.MUSIC_COLUMN_ARTIST, music.artist);
            values.put(MusicDbHelper.MUSIC_COLUMN_FAVOURITE, music.favourite);
            values.put(MusicDbHelper.MUSIC_COLUMN_FOLDER, music.folder);
            values.put(MusicDbHelper.MUSIC_COLUMN_DATA, music.data);
            values.put(MusicDbHelper.MUSIC_COLUMN_DURATION, music.duration);
            values.put(MusicDbHelper.MUSIC_COLUMN_SIZE, music.size);
            values.put(MusicDbHelper.DATE_ADDED, music.dateAdded);
            values.put(MusicDbHelper.DATE_MODIFIED, music.dateModified);
            try {
                result = db.update(MusicDbHelper.TABLE_MUSIC, values,
                        MusicDbHelper._ID + " = ?", new String[]{music.musicId});
                // When the id changes, the old map entry is dropped and the playlist links are
                // rewritten before the object takes the new id, because replaceMusicId needs the
                // old id to find those rows.
                if (!newId.equals(music.musicId)) {//媒体文件id发生变化
                    musicMap.remove(music.musicId);
                    PlaylistDetailsDao.replaceMusicId(context, music.musicId, newId);//更新媒体文件所属播放列表的关联关系
                    music.musicId = newId;
                }
                // The entry is written even when the id is unchanged or no row matched, so after
                // any update that does not throw, the cache holds this object.
                musicMap.put(newId, music);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Runs a full MUSIC query so that the favouriteCount read below belongs to this same query.
     * Returns an empty MediaCount when there are no songs.
     */
    public final MediaCount getSummary(Context context) {
        List<Music> musics = queryMusic(context, null, MusicFilter.MUSIC);
        MediaCount mediaSummary = new MediaCount();
        if (musics != null && musics.size() > 0) {
            mediaSummary.count = musics.size();
            mediaSummary.favouriteCount = favouriteCount;
            //保存播放列表
            if (QueueStorage.readQueue(context) == null) {
                List<Music> list = new ArrayList<>(musics);
                QueueStorage.saveQueue(context, list);
                QueueStorage.saveQueueItem(context, list.get(0));
            }
        }
        return mediaSummary;
    }
}
