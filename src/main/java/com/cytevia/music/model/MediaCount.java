/*
 * Holder of three int counters, zero until set, whose toString prints all of them.
 */
package com.cytevia.music.model;

/**
 * 用于统计数量而封装的Java Bean
 */
public final class MediaCount {
    public int count;
    public int favouriteCount;
    public int playlistCount;

    @Override
    public String toString() {
        return "MediaCount{" +
                "count=" + count +
                ", favouriteCount=" + favouriteCount +
                ", playlistCount=" + playlistCount +
                '}';
    }
}
