/*
 * Opens the app's SQLite database through one shared helper and connection, and defines the table
 * and column names the DAOs use. The schema has a music table, a playlist table and a
 * playlistDetails table linking playlists to music ids, and every table keys its rows by a text
 * _ID. An upgrade from any version below 10 drops all three tables and recreates them, so stored
 * songs and playlists do not survive that path.
 */
package com.cytevia.music.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * 描述：SQLiteOpenHelper
 */

public final class MusicDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "music_stroe";
    /**
     * Raising this value makes the platform call onUpgrade the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 10;

    /**
     * The helper and the writable database are cached in statics, so every caller in the process
     * shares one connection.
     */
    private static MusicDbHelper instance;
    private static SQLiteDatabase database;

    /**
     * Reuses the platform BaseColumns name "_id".
     */
    public static final String _ID = BaseColumns._ID;
    public static final String DATE_ADDED = "date_added";
    public static final String DATE_MODIFIED = "date_modified";

    public static final String TABLE_MUSIC = "music";
    public static final String MUSIC_COLUMN_TITLE = "title";
    public static final String MUSIC_COLUMN_DATA = "data";
    public static final String MUSIC_COLUMN_DURATION = "duration";
    public static final String MUSIC_COLUMN_ALBUM = "album";
    public static final String MUSIC_COLUMN_ARTIST = "artist";
    public static final String MUSIC_COLUMN_FAVOURITE = "favourite";
    public static final String MUSIC_COLUMN_FOLDER = "folder";
    public static final String MUSIC_COLUMN_SIZE = "size";

    public static final String TABLE_PLAYLIST = "playlist";
    public static final String PLAYLIST_COLUMN_NAME = "name";
    public static final String PLAYLIST_COLUMN_ICON = "icon";
    public static final String TABLE_PLAYLIST_DETAILS = "playlistDetails";
    public static final String PLAYLISTDETAILS_COLUMN_PLAYLISTID = "playlistId";
    public static final String PLAYLISTDETAILS_COLUMN_MUSICID = "musicId";

    private MusicDbHelper(Context context) {
        // Passing the application context means the long-lived static helper keeps no reference to
        // the caller's own context.
        super(context.getApplicationContext(), DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    /**
     * Creates the helper on first use and opens the writable database once; later calls return the
     * cached handle and ignore their context.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            if (instance == null) {
                instance = new MusicDbHelper(context);
            }
            database = instance.getWritableDatabase();
        }
        return database;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Ids are TEXT primary keys, which the DAOs' REPLACE statements rely on to overwrite a row
        // with the same id instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_MUSIC + " (" +
                _ID + " TEXT PRIMARY KEY" +
                ", " + MUSIC_COLUMN_TITLE + " TEXT" +
                ", " + MUSIC_COLUMN_ARTIST + " TEXT" +
                ", " + MUSIC_COLUMN_ALBUM + " INTEGER" +
                ", " + MUSIC_COLUMN_FOLDER + " TEXT" +
                ", " + MUSIC_COLUMN_DATA + " TEXT" +
                ", " + MUSIC_COLUMN_DURATION + " TEXT" +
                ", " + MUSIC_COLUMN_FAVOURITE + " INTEGER" +
                ", " + MUSIC_COLUMN_SIZE + " INTEGER" +
                ", " + DATE_ADDED + " INTEGER" +
                ", " + DATE_MODIFIED + " INTEGER" +
                ");");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " (" +
                _ID + " TEXT PRIMARY KEY" +
                ", " + PLAYLIST_COLUMN_NAME + " TEXT" +
                ", " + PLAYLIST_COLUMN_ICON + " TEXT" +
                ", " + DATE_ADDED + " INTEGER" +
                ", " + DATE_MODIFIED + " INTEGER" +
                ", item_order INTEGER" +
                ");");
        // A details row id is the playlist id followed by the music id (see PlaylistDetailsDao),
        // so a song appears at most once per playlist.
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_DETAILS + " (" +
                _ID + " TEXT PRIMARY KEY " +
                ", " + PLAYLISTDETAILS_COLUMN_PLAYLISTID + " TEXT" +
                ", " + PLAYLISTDETAILS_COLUMN_MUSICID + " TEXT" +
                ", " + DATE_ADDED + " INTEGER" +
                ", " + DATE_MODIFIED + " INTEGER" +
                ", item_order INTEGER" +
                ");");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions below 9 gain the playlist tables here; the version-10 step that follows then
        // drops and recreates all tables anyway.
        if (oldVersion < 9) {
            db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " (" +
                    _ID + " TEXT PRIMARY KEY" +
                    ", " + PLAYLIST_COLUMN_NAME + " TEXT" +
                    ", " + PLAYLIST_COLUMN_ICON + " TEXT" +
                    ", " + DATE_ADDED + " INTEGER" +
                    ", " + DATE_MODIFIED + " INTEGER" +
                    ", item_order INTEGER" +
                    ");");
            db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_DETAILS + " (" +
                    _ID + " TEXT PRIMARY KEY " +
                    ", " + PLAYLISTDETAILS_COLUMN_PLAYLISTID + " TEXT" +
                    ", " + PLAYLISTDETAILS_COLUMN_MUSICID + " TEXT" +
                    ", " + DATE_ADDED + " INTEGER" +
                    ", " + DATE_MODIFIED + " INTEGER" +
                    ", item_order INTEGER" +
                    ");");
        }
        // Every old version below 10 ends with a full drop and onCreate, so after upgrading, the
        // schema comes from onCreate alone.
        if (oldVersion < 10) {
            String drop = "DROP TABLE IF EXISTS ";
            db.execSQL(drop + TABLE_MUSIC);
            db.execSQL(drop + TABLE_PLAYLIST);
            db.execSQL(drop + TABLE_PLAYLIST_DETAILS);
            onCreate(db);
        }
    }

}
