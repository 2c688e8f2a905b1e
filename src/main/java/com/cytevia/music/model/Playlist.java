/*
 * Serializable playlist record ordered by dateAdded and identified by playlistId; compareTo
 * returns 0 for any two playlists with the same dateAdded even when their ids differ.
 */
package com.cytevia.music.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 播放列表
 */
public final class Playlist implements Serializable, Comparable {

    public String playlistId;
    public String name;
    public String  icon;
    public int     size;
    public long    dateAdded;
    public long    dateModified;

    @Override
    public int compareTo(Object o) {
        // Any argument that is not a Playlist throws ClassCastException.
        Playlist temp = (Playlist) o;
        // Compares rather than subtracts, so long dates never overflow; e.g. dateAdded 5 against 9
        // gives -1, putting the older first in an ascending sort.
        return this.dateAdded > temp.dateAdded ? 1 : this.dateAdded < temp.dateAdded ? -1 : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Playlist) {
            Playlist temp = (Playlist) obj;
            return playlistId != null && playlistId.equals(temp.playlistId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return TextUtils.isEmpty(playlistId) ? 0 : playlistId.hashCode();
    }

    @Override
    public String toString() {
        return "Playlist{" +
                "id='" + playlistId + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", size=" + size +
                ", dateAdded=" + dateAdded +
                ", dateModified=" + dateModified +
                '}';
    }
}
