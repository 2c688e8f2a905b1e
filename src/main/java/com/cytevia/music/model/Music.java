/*
 * Serializable, cloneable song record whose identity is musicId alone: equals and hashCode both
 * use only that field, and clone is a shallow field-by-field copy.
 */
package com.cytevia.music.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 音乐实体类
 */
public final class Music implements Serializable, Cloneable {
    public String  musicId;
    public int     songId;
    //是否是网络音乐
    public boolean online;
    public String  title;
    public String  artist;
    public String  album;
    /**
     * LyricSearcher fetches an online song's lyrics from this address when it is not empty.
     */
    public String  lrc;
    /**
     * Kept as text; LyricSearcher puts it unchanged into the lyric search query.
     */
    public String  duration;
    public String  data;
    //所在目录
    public String  folder;
    //收藏
    public int     favourite;
    public long    size;
    public long    dateAdded;
    public long    dateModified;

    /**
     * Cannot fail because the class implements Cloneable, hence the AssertionError.
     */
    private Music copy() {
        try {
            return (Music) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public boolean equals(Object obj) {
        // Distinct objects are equal only when both carry the same non-null musicId; a song with a
        // null musicId equals only itself.
        if (this != obj) {
            if (obj instanceof Music) {
                Music temp = (Music) obj;
                return musicId != null && musicId.equals(temp.musicId);
            }
            return false;
        }
        return true;
    }

    /**
     * Null and empty musicId both hash to 0.
     */
    @Override
    public int hashCode() {
        // From musicId, the one field equals compares.
        return TextUtils.isEmpty(musicId) ? 0 : musicId.hashCode();
    }

    @Override
    public String toString() {
        return "Music{" +
                "id='" + musicId + '\'' +
                ", songId=" + songId +
                ", online=" + online +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", lrc='" + lrc + '\'' +
                ", duration='" + duration + '\'' +
                ", data='" + data + '\'' +
                ", folder='" + folder + '\'' +
                ", favourite=" + favourite +
                ", size=" + size +
                ", dateAdded=" + dateAdded +
                ", dateModified=" + dateModified +
                '}';
    }
}
