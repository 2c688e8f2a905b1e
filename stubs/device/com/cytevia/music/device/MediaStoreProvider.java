/*
 * Stands in for the system media store (authority "media"), audio table only: before each call it
 * scans the external storage like the media scanner, one row per audio file with the title,
 * artist, album and duration of its tags, and runs the caller's selection and order on those rows
 * in SQLite.
 */
package com.cytevia.music.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;
    /** The files scanned so far and their modification times: a changed file is scanned again. */
    private final Map<String, Long> scanned = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, title_key TEXT, artist TEXT, artist_key TEXT,"
                + " album TEXT, album_key TEXT, mime_type TEXT, _size INTEGER, duration INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, is_music INTEGER DEFAULT 1,"
                + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                + " is_alarm INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public synchronized void shutdown() {
        db.close();
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return audio(uri) ? db.query("audio", projection, where(uri, selection), args, null, null, order) : null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!audio(uri) || uri.getPathSegments().size() > 3) {
            return null;
        }
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        ContentValues row = data != null && new File(data).isFile() ? row(new File(data)) : new ContentValues();
        row.putAll(values);
        long id = db.insert("audio", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        return audio(uri) ? db.update("audio", values, where(uri, selection), args) : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        return audio(uri) ? db.delete("audio", where(uri, selection), args) : 0;
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives the directory type even for a URI that ends in a row id, while the
        // system media store answers such a URI with the type of that one item.
        return audio(uri) ? "vnd.android.cursor.dir/audio" : null;
    }

    /** content://media/{volume}/audio/media[/id]; scans first, as the store is kept current. */
    private boolean audio(Uri uri) {
        List<String> s = uri.getPathSegments();
        // Any volume name in the first segment leads to the same single table here, while the
        // system media store keeps its volumes apart and rejects a volume name it does not know.
        boolean audio = s.size() >= 3 && "audio".equals(s.get(1)) && "media".equals(s.get(2));
        if (audio) {
            scan();
        }
        return audio;
    }

    private static String where(Uri uri, String selection) {
        List<String> s = uri.getPathSegments();
        return s.size() > 3 ? DatabaseUtils.concatenateWhere(selection, "_id = " + Long.parseLong(s.get(3))) : selection;
    }

    /** Adds the audio files new or changed on the storage and drops the rows whose file is gone. */
    private void scan() {
        try (Cursor c = db.query("audio", new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(1) == null || !new File(c.getString(1)).exists()) {
                    db.delete("audio", "_id = ?", new String[]{c.getString(0)});
                }
            }
        }
        walk(Device.externalDir());
    }

    private void walk(File dir) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                walk(f);
            } else if (Device.mimeType(f) != null
                    && !Long.valueOf(f.lastModified()).equals(scanned.put(f.getAbsolutePath(), f.lastModified()))) {
                db.insertWithOnConflict("audio", null, row(f), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    private static ContentValues row(File f) {
        Device.Tags t = Device.register(f);
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", f.getName());
        v.put("title", t.title);
        v.put("title_key", MediaStore.Audio.keyFor(t.title));
        v.put("artist", t.artist);
        v.put("artist_key", MediaStore.Audio.keyFor(t.artist));
        v.put("album", t.album);
        v.put("album_key", MediaStore.Audio.keyFor(t.album));
        v.put("mime_type", t.mimeType);
        v.put("_size", f.length());
        v.put("duration", t.duration > 0 ? Integer.valueOf(t.duration) : null);
        v.put("date_added", System.currentTimeMillis() / 1000);
        v.put("date_modified", f.lastModified() / 1000);
        return v;
    }
}
