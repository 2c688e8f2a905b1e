/*
 * Resolves the app's folders on shared external storage, and reads and writes lyric text, artist
 * bitmaps and the device icon file under them. All paths are fixed strings, built once when the
 * class loads from the external storage root plus the app, lyric and artist folder names. Writers
 * call ensureDir before opening a file so the folder exists, while findLyricFile only checks for
 * the file and returns null when it is absent. I/O errors are printed and swallowed, so callers
 * see null results or files that are not there, not exceptions.
 */
package com.cytevia.music.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件存储,读取
 */
public final class FileStorage {
    // 根目录
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    // 应用目录
    public static final String appDirName = "GreenMusic" + File.separator;
    // 歌词目录
    public static final String lyricDirName = "lyric" + File.separator;
    // 歌手图片目录
    public static final String artistDirName = "artist" + File.separator;
    // 应用文件路径
    public static final String appDir = rootPath + appDirName;
    // 歌词文件路径
    public static final String lyricDir = rootPath + appDirName + lyricDirName;
    // 歌手图片路径
    public static final String artistDir = rootPath + appDirName + artistDirName;
    // 本机图标主路径
    public static final String iconPath = appDir + "icon.jpg";
    // 本机图标临时路径
    public static final String tempIconPath = appDir + "temp_icon.jpg";
    // 本机图标路径跟路径
    public static final String iconBasePath = appDir + "icon";

    /**
     * Wraps the temporary icon path in a content URI that can be handed to other apps.
     */
    public static Uri getTempIconUri(Context context) {
        return getFileUri(context, tempIconPath);
    }

    /**
     * FileProvider builds the URI from the authority packageName + ".provider", which has to match
     * a provider declared for this app. It throws IllegalArgumentException for a path outside the
     * folders that provider exposes.
     */
    public static Uri getFileUri(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }

    /**
     * 获取本机图标跟路径, 判断本机图片没更换
     */
    public static String getIconBasePath() {
        // The app folder is created first so the rename below has a directory to land in.
        ensureDir(appDir, "");
        File file = new File(iconPath);
        // A file at iconPath marks a newly chosen icon and is moved to iconBasePath. The returned
        // path always names that base file, whether or not a rename happened.
        if (file.exists()) {
            // 新图标改名为图标路径
            file.renameTo(new File(iconBasePath));
        }
        return iconBasePath;
    }

    /**
     * 从文件里读取文本内容
     */
    public static String readTextFile(String path) {
        // Stays null for an empty path, or when opening or reading fails.
        String result = null;
        if (TextUtils.isEmpty(path)) {
            return result;
        }
        FileInputStream is = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(path);
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder builder = new StringBuilder();
            // readLine strips line endings and each line gets "\n" back, so a file with any lines
            // yields text ending in a newline, and an empty file yields "".
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            result = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the stream beneath it, and FileInputStream.close() on
            // an already closed stream does nothing.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 把位图保存到文件
     */
    public static void saveBitmap(Bitmap bitmap, String name) {
        // A null bitmap writes nothing.
        if (bitmap != null) {
            String path = ensureDir(artistDir, name);
            File file = new File(path, name);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // Always stored as JPEG at the highest quality setting; the name is used as given,
                // so its extension does not change the format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存文本内容到文件
     */
    public static void writeTextFile(String content, String name) {
        // Null or empty content creates no file, so an existing lyric file of the same name stays
        // as it was.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ensureDir(FileStorage.lyricDir, "");
        BufferedWriter writer = null;
        try {
            // Writes UTF-8 to lyricDir + name and replaces any earlier content of that file.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FileStorage.lyricDir + name), "utf-8"));
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 查找歌词文件
     */
    public static String findLyricFile(String name) {
        String path = null;
        if (!TextUtils.isEmpty(name)) {
            // Looks only directly inside lyricDir and returns the path when the file exists;
            // otherwise, and for an empty name, it returns null.
            File file = new File(lyricDir, name);
            if (file.exists()) {
                path = file.getPath();
            }
        }
        return path;
    }

    /**
     * 确认目录是否存在，不存在则创建, 最后返回该目录路径
     */
    private static String ensureDir(String path, String name) {
        // mkdirs also creates any missing parent folders; its result is not checked, so the path
        // is returned whether or not creation succeeded.
        File file = new File(path, name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }
}
