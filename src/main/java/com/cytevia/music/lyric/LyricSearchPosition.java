/*
 * Finds, by binary search over sentences sorted by start time, the one playing at a given time and
 * the start of the one after it. search clears every field first, then fills hitPos and nextTime;
 * an empty or null list leaves all four at zero.
 */
package com.cytevia.music.lyric;

import com.cytevia.music.model.Sentence;

import java.util.List;

/*
 * 通过折半查找法（二分查找）快速查找Lyric的进度
 */
public final class LyricSearchPosition {
    /**
     * hitPos is the index whose start is at or before time with the next start after it; nextTime
     * is Integer.MAX_VALUE past the last sentence; searchTimes counts loop passes.
     */
    public int hitPos, time, nextTime, searchTimes;

    public final void reset() {
        hitPos       = 0;
        time         = 0;
        nextTime     = 0;
        searchTimes  = 0;
    }

    /*
     * 通过折半查找将查询时间降低到O(logN)
     */
    public final void search(List<Sentence> lyrics, int time) {
        reset();
        if (null == lyrics || lyrics.size() <= 0) {
            return;
        }

        this.time = time;
        int begin = 0, end = lyrics.size() - 1, mid;
        do {
            searchTimes ++;
            // Example: starts 0, 1000, 3000, 5000 and time 3500 probe index 1 then 2, ending with
            // hitPos 2, nextTime 5000, searchTimes 2.
            mid = (begin + end) >>> 1;
            if (time < lyrics.get(mid).startTime) {
                if (mid - 1 >= 0 && time >= lyrics.get(mid - 1).startTime) {
                    // 缓存当前位置
                    hitPos = mid - 1;
                    // 记录下一条歌词的时间
                    nextTime = lyrics.get(mid).startTime;
                    return;
                } else if (0 == mid) {
                    // A time before the first start still reports index 0.
                    hitPos = mid;
                    if (mid < lyrics.size() - 1) {
                        nextTime = lyrics.get(mid + 1).startTime;
                    } else {
                        nextTime = Integer.MAX_VALUE;
                    }
                    return ;
                }
                end = mid - 1;
            } else {
                if (mid < lyrics.size() - 1 && time < lyrics.get(mid + 1).startTime) {
                    hitPos = mid;
                    nextTime = lyrics.get(mid + 1).startTime;
                    return ;
                } else if (mid == lyrics.size() - 1) {
                    hitPos = mid;
                    nextTime = Integer.MAX_VALUE;
                    return ;
                }
                begin = mid + 1;
            }
        } while (begin <= end);
    }

    @Override
    public String toString() {
        return "{" +
                "hitPos=" + hitPos +
                ", time=" + time +
                ", nextTime=" + nextTime +
                ", searchTimes=" + searchTimes +
                '}';
    }
}
