/*
 * Persists the play queue and the current queue item with Java serialization, one object per file
 * in the app's private storage. The save methods replace the whole file on each call and do
 * nothing for null. The read methods return null when a file is missing or cannot be deserialized,
 * because every exception is swallowed. Music objects therefore need to be Serializable; if they
 * are not, saving fails silently.
 */
package com.cytevia.music.util;

import android.content.Context;

import com.cytevia.music.model.Music;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 保存播放列表与队列列表
 */
public final class QueueStorage {

    private static final String queueFileName = "queue";
    private static final String queueItemFileName = "queue_item";

    public static List<Music> readQueue(Context context) {
        List<Music> playList = null;
        FileInputStream file = null;
        try {
            file = context.openFileInput(queueFileName);
            ObjectInputStream ois = new ObjectInputStream(file);
            // The cast is unchecked: only the list itself is verified here, so an element that is
            // not a Music fails later, where the caller reads it.
            playList = (List<Music>) ois.readObject();
            // Closing the object stream also closes file; the finally block covers the paths where
            // an exception skipped this line.
            ois.close();
        } catch (Exception ignored) {
        } finally {
            close(file);
        }
        return playList;
    }

    public static Music readQueueItem(Context context) {
        Music music = null;
        FileInputStream file = null;
        try {
            file = context.openFileInput(queueItemFileName);
            ObjectInputStream ois = new ObjectInputStream(file);
            music = (Music) ois.readObject();
            ois.close();
        } catch (Exception ignored) {
        } finally {
            close(file);
        }
        return music;
    }

    public static void saveQueue(Context context, List<Music> playList) {
        if (playList == null) {
            return;
        }
        FileOutputStream file = null;
        try {
            // MODE_PRIVATE replaces any earlier contents of the file, not appends to them.
            file = context.openFileOutput(queueFileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(file);
            oos.writeObject(playList);
            oos.close();
        } catch (Exception ignored) {
        } finally {
            close(file);
        }
    }

    public static void saveQueueItem(Context context, Music music) {
        // A null item is ignored, so the previously saved item stays in place.
        if (music == null) {
            return;
        }
        FileOutputStream file = null;
        try {
            file = context.openFileOutput(queueItemFileName, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(file);
            out.writeObject(music);
            out.close();
        } catch (Exception ignored) {
        } finally {
            close(file);
        }
    }

    /**
     * Closes the file under an object stream, also when reading or writing failed; closing it
     * twice does no harm.
     */
    private static void close(Closeable file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }

}
