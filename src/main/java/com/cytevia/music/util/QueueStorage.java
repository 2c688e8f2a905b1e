package com.cytevia.music.util;

import android.content.Context;

import com.cytevia.music.model.Music;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 保存播放列表与队列列表
 */
public final class QueueStorage {

    private static final String queueFileName = "queue";
    private static final String queueItemFileName = "queue_item";

    /**
     * Returns null on any failure. That includes a missing file on first run and a stored object
     * whose class no longer matches.
     */
    public static List<Music> readQueue(Context context) {
        List<Music> playList = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(context.openFileInput(queueFileName));
            playList = (List<Music>) ois.readObject();
            ois.close();
        } catch (Exception e) {
            new StringBuilder("readQueue failure ").append(e.getMessage());
        }
        return playList;
    }

    /**
     * Same as readQueue: null when the file is missing or cannot be read.
     */
    public static Music readQueueItem(Context context) {
        Music music = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(context.openFileInput(queueItemFileName));
            music = (Music) ois.readObject();
            ois.close();
        } catch (Exception e) {
            new StringBuilder("readQueueItem failure ").append(e.getMessage());
        }
        return music;
    }

    /**
     * A null list is ignored, so the previous queue file stays; otherwise the whole file is
     * overwritten.
     */
    public static void saveQueue(Context context, List<Music> playList) {
        if (playList == null) {
            return;
        }
        try {
            ObjectOutputStream oos = new ObjectOutputStream(
                    context.openFileOutput(queueFileName, Context.MODE_PRIVATE));
            oos.writeObject(playList);
            oos.close();
        } catch (Exception e) {
            new StringBuilder("saveQueue failure ").append(e.getMessage());
        }
    }

    /**
     * Music must be serializable for writeObject. A null item leaves the last saved one in place.
     */
    public static void saveQueueItem(Context context, Music music) {
        if (music == null) {
            return;
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(
                    context.openFileOutput(queueItemFileName, Context.MODE_PRIVATE));
            out.writeObject(music);
            out.close();
        } catch (Exception e) {
            new StringBuilder("saveQueueItem failure ").append(e.getMessage());
        }
    }

}
