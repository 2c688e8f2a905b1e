/*
 * Checks LyricParser.parse on LRC text. The first test expects timed lines sorted by start time,
 * one sentence per time tag, and durations taken from the next start, with the leading line and
 * the empty line left out. The second expects null for too few timed lines or for empty input.
 */
package com.cytevia.music.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cytevia.music.model.Sentence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LyricParserTest {

    private static final String LRC = "[ti:晴天]\n[ar:歌手]\n"
            + "[00:00.50]酷狗音乐 提供\n"
            + "[00:12.00]第二句\n"
            + "[00:05.10][00:20.00]重复的一句\n"
            + "[00:25.00]\n"
            + "[00:30.25]最后一句\n";

    @Test
    public void parsesTimedLinesInTimeOrderWithDurations() {
        List<Sentence> lyrics = LyricParser.parse(LRC);
        // The first line names the lyric source and is dropped; the line with two tags gives two.
        assertEquals(4, lyrics.size());
        // The tags sort to 5.10 s, 12.00 s, 20.00 s and 30.25 s, so the first sentence comes from
        // the second tag of the repeated line.
        assertEquals(5100, lyrics.get(0).startTime);
        assertEquals("重复的一句", lyrics.get(0).lyric);
        // Duration is the next start minus this one: 12000 - 5100 = 6900.
        assertEquals(6900, lyrics.get(0).duration);
        assertEquals("第二句", lyrics.get(1).lyric);
        assertEquals(20000, lyrics.get(2).startTime);
        assertEquals(30250, lyrics.get(3).startTime);
        // The last sentence has no next start, so its duration is 0.
        assertEquals(0, lyrics.get(3).duration);
    }

    @Test
    public void fewerThanFiveTimedLinesOrNoTextGiveNothing() {
        // Four timed lines are expected to give null, while the constant above, with six time
        // tags, parses.
        assertNull(LyricParser.parse("[00:01.00]a\n[00:02.00]b\n[00:03.00]c\n[00:04.00]d\n"));
        assertNull(LyricParser.parse(""));
    }
}
