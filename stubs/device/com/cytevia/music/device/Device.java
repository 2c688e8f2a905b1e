/*
 * Stands in for the phone the app runs on: its external storage (one folder for the whole JVM,
 * emptied for each test, with the public folders such as Pictures in it), the system media store,
 * and the media info that the MediaPlayer and MediaMetadataRetriever would read from the files or
 * from the songs the player streams, all taken from their own tags.
 */
package com.cytevia.music.device;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    public static final File SAMPLE_MUSIC = new File("stubs/music");

    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"),
            "device-storage-" + ProcessHandle.current().pid());
    private static Application installed;
    private static MediaStoreProvider store;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(STORAGE)));
    }

    /** The player the app made last; the visualizer listens to it. */
    static MediaPlayer player;

    private Device() {
    }

    public static File externalDir() {
        return STORAGE;
    }

    /** Installs the stand-ins and copies the audio files of musicFolder into Music/. */
    public static void install(Application app, File musicFolder) {
        useStorage(true);
        if (installed != app) {
            installed = app;
            if (store != null) {
                store.shutdown();
            }
            store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
            ShadowMediaPlayer.setMediaInfoProvider(Device::mediaInfo);
        }
        // The device's network reaches this machine only; a server stand-in may set its own port.
        if (System.getProperty("http.proxyHost") == null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "9");
        }
        File[] files = musicFolder == null ? null : musicFolder.listFiles();
        if (files == null) {
            return;
        }
        File music = new File(STORAGE, Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        for (File f : files) {
            if (mimeType(f) != null) {
                try {
                    File to = new File(music, f.getName());
                    Files.copy(f.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    register(to);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void grantStorage(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Points the external storage at the JVM's one folder, mounted; empties it when asked or when
     * this test had not used it yet.
     */
    static void useStorage(boolean empty) {
        if (!STORAGE.equals(Environment.getExternalStorageDirectory())) {
            ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
            ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
            empty = true;
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (empty) {
            delete(STORAGE);
            STORAGE.mkdirs();
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Gives the player and the metadata reader the tags of an audio file; returns them. */
    public static Tags register(File file) {
        Tags t = new Tags(file);
        String path = file.getAbsolutePath();
        // A preparation delay of 0 makes Robolectric's player ready at once, where a device's
        // MediaPlayer spends time reading the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(t.duration, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, t.title);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, t.artist);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, t.album);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(t.duration));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, t.mimeType);
        return t;
    }

    /**
     * What the player reads from a source it has no info for yet: a local file's tags, or those of
     * a URL's song fetched through the JVM's proxy; null (no such media) when it cannot be read.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        try {
            File file = new File(path);
            // A URL is downloaded whole before the player gets its info, where a device's player
            // streams it while playing.
            if (path.startsWith("http:") || path.startsWith("https:")) {
                file = File.createTempFile("stream", ".mp3");
                file.deleteOnExit();
                try (InputStream in = new URL(path).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // Any existing file gets info, with duration 0 if Tags cannot read it as audio, so
            // this player accepts files that a device's MediaPlayer would reject with an error.
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo(new Tags(file).duration, 0) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The audio mime type of a file by its extension, or null when it is no audio file. */
    static String mimeType(File f) {
        String n = f.getName().toLowerCase();
        String ext = n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
            case "mp3": return "audio/mpeg";
            case "m4a": case "mp4": case "aac": return "audio/mp4";
            case "flac": return "audio/flac";
            case "ogg": return "audio/ogg";
            case "wav": return "audio/x-wav";
            case "wma": return "audio/x-ms-wma";
            case "ape": return "audio/x-ape";
            case "mid": case "midi": return "audio/midi";
            default: return null;
        }
    }

    /** What the media scanner reads from a file: its tags, or its name when it has none. */
    public static final class Tags {
        public final String title;
        public final String artist;
        public final String album;
        public final String mimeType;
        public final int duration;

        Tags(File file) {
            Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
            String name = file.getName();
            String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
            String artist = null;
            String album = null;
            int ms = 0;
            try {
                AudioFile audio = AudioFileIO.read(file);
                Tag tag = audio.getTag();
                if (tag != null) {
                    title = tag.getFirst(FieldKey.TITLE).isEmpty() ? title : tag.getFirst(FieldKey.TITLE);
                    artist = tag.getFirst(FieldKey.ARTIST);
                    album = tag.getFirst(FieldKey.ALBUM);
                }
                ms = (int) Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            } catch (Exception e) {
                // Not readable as audio: the name stands for the title, as on a device.
            }
            this.title = title;
            this.artist = artist == null || artist.isEmpty() ? "<unknown>" : artist;
            this.album = album == null || album.isEmpty() ? "<unknown>" : album;
            this.mimeType = mimeType(file);
            this.duration = ms;
        }
    }
}
