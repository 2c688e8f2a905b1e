/*
 * Walks a file or directory tree, picks audio files by extension and optionally by size, and turns
 * each into a Music record with one shared MediaMetadataRetriever. scanDirectory recurses into
 * subfolders and hands each accepted file to parseMetadata. parseMetadata fills the record, adds
 * it to scannedFiles, notifies scanListener and asks the system media scanner to index the path.
 * Setting cancelled stops the walk at the next entry, and results gathered so far stay in
 * scannedFiles.
 */
package com.cytevia.music.service;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.cytevia.music.model.Music;
import com.cytevia.music.util.AppSettings;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.Set;

public final class MusicScanner {
    // 扫描完成的文件
    public Set<Music> scannedFiles;

    /**
     * Its application context is handed to MediaScannerConnection after each parsed file.
     */
    public Context context;
    // 媒体基本信息提取
    public MediaMetadataRetriever retriever;
    // 是否过滤掉小音频文件
    boolean skipSmallFiles;
    public ScanListener scanListener;
    /**
     * Checked before each directory and before each entry, so setting it mid-scan stops the walk
     * once the file in progress is done; nothing here resets it.
     */
    public boolean cancelled;

    public MusicScanner(Context context) {
        this.context = context;
        scannedFiles = new HashSet<>();
        retriever = new MediaMetadataRetriever();
        // When the setting is true, the filter below also requires files larger than 102400 bytes.
        skipSmallFiles = AppSettings.isScanSmallMusic(context);
    }

    public final void scanDirectory(File directory) {
        if (cancelled) {
            return;
        } else {
            File[] list = null;
            // A plain file passed in directly is parsed without the extension or size checks.
            if (!directory.isDirectory()) {
                list = new File[]{directory};
            } else {
                list = directory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // 子文件夹交给递归处理
                        if (pathname.isDirectory()) { return true; }
                        String path = pathname.getName().toLowerCase();
                        if (skipSmallFiles) {
                            // Example: a 90000-byte song.mp3 is rejected in this branch and a
                            // 200000-byte one is kept; matching ignores case because the name was
                            // lowercased.
                            return pathname.length() > 102400L
                                    && (path.endsWith(".mp3") || path.endsWith(".flac")
                                            || path.endsWith(".ape") || path.endsWith(".midi")
                                            || path.endsWith(".wav") || path.endsWith(".aac")
                                            || path.endsWith(".mp4") || path.endsWith(".m4a"));
                        }
                        return (path.endsWith(".mp3") || path.endsWith(".flac")
                                || path.endsWith(".ape") || path.endsWith(".midi")
                                || path.endsWith(".wav") || path.endsWith(".aac")
                                || path.endsWith(".mp4") || path.endsWith(".m4a"));
                    }
                });
            }

            // listFiles returns null for a folder it cannot read, and an empty folder leaves
            // nothing to parse.
            if (list == null || list.length <= 0) { return; }

            for (File file : list) {
                // 递归
                // cancel时快速停止
                if (cancelled) {
                    break;
                } else {
                    if (file.isDirectory()) {
                        scanDirectory(file);
                    } else {
                        parseMetadata(file);
                    }
                }
            }
        }
    }

    /**
     * Returns the filled record, or null when any step throws; the exception is printed and the
     * walk goes on with the next file.
     */
    public final Music parseMetadata(File file) {
        Music music = null;
        try {
            music = new Music();
            // The retriever is reused, so each call must replace the previous file's source before
            // any key is read.
            retriever.setDataSource(file.getAbsolutePath());
            music.duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            music.size = file.length();
            // 文件可能会没有长度信息
            if (TextUtils.isEmpty(music.duration)) {
                music.duration = "";
                music.musicId = "" + music.size;
            } else {
                // The id is the size and duration joined as text, e.g. size 5000000 and duration
                // "215000" give "5000000215000"; without a duration it is the size alone.
                music.musicId = music.size + music.duration;
            }

            music.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            // Falls back to the file name minus its last extension, so "song.live.mp3" becomes
            // "song.live"; a name with no dot leaves the title as extracted.
            if (TextUtils.isEmpty(music.title) && file.getName().lastIndexOf(".") != -1) {
                music.title = file.getName().substring(0, file.getName().lastIndexOf("."));
            }
            music.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (TextUtils.isEmpty(music.artist)) {
                music.artist = "<unknown>";
            }
            music.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            if (TextUtils.isEmpty(music.album)) {
                music.album = "<unknown>";
            }
            music.data = file.getAbsolutePath();
            music.folder = file.getParent();
            if (TextUtils.isEmpty(music.folder)) {
                music.folder = "";
            }
            music.dateModified = file.lastModified();
            // dateAdded is the scan time, not a file timestamp.
            music.dateAdded = System.currentTimeMillis();
            // Added before the listener and the media scan run, so an exception from either leaves
            // the entry in the set while the method returns null.
            scannedFiles.add(music);
            if (scanListener != null) {
                scanListener.onFileScanned(file);
            }
            // 刷新媒体库
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { file.getAbsolutePath() },
                    null, null);
        } catch (Exception e) {
            e.printStackTrace();
            music = null;
        }
        return music;
    }

    /**
     * Called once per successfully parsed file, on whatever thread is running scanDirectory or
     * parseMetadata.
     */
    public interface ScanListener {
        void onFileScanned(File file);
    }
}
