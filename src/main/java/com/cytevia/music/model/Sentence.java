/*
 * One timed lyric line, with start and duration in milliseconds as LyricParser fills them; the
 * last line of a parse keeps duration 0.
 */
package com.cytevia.music.model;

import java.io.Serializable;

public final class Sentence implements Serializable {
    public int startTime;
    public int duration;
    public String lyric;

    @Override
    public String toString() {
        return "Sentence{" +
                "startTime=" + startTime +
                ", duration=" + duration +
                ", lyric='" + lyric + '\'' +
                '}';
    }
}
