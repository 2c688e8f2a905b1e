/*
 * Turns LRC-style lyric text into Sentence objects sorted by start time with durations filled in,
 * and splits sentences too wide for a given Paint. parse wraps the text in a stream for
 * parseStream, which pulls every bracketed time tag from each line, converts it through
 * parseTimestamp and pairs it with the line's text. Sorting and duration filling run only after
 * all lines are read. splitLongLines works on such a list afterwards, in place, keeping each split
 * pair's durations summing to the original.
 */
package com.cytevia.music.lyric;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.cytevia.music.model.Sentence;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LyricParser {

    /**
     * 通过比较Sentence对象startTime来排序
     */
    private final static class TimeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            Sentence a = (Sentence) o1;
            Sentence b = (Sentence) o2;
            // Compares instead of subtracting; equal starts give 0, and Collections.sort is
            // stable, so sentences sharing a time keep their file order.
            return a.startTime < b.startTime?-1:((a.startTime==b.startTime)?0:1);
        }
    }

    /**
     * Returns null when fewer than five timed sentences are found, otherwise the list; on any
     * exception it prints it and returns whatever was collected so far, which may be unsorted and
     * without durations.
     */
    private static List<Sentence> parseStream(InputStream inputStream, String charsetName) {
        List<Sentence> lyrics = new ArrayList<>();
        String lineText = "";
        int startTime;
        try {
            //匹配中括号括住的时间标签，如 [01:23.45]
            Pattern pattern=Pattern.compile("\\[([0-9:\\.]+)\\]");
            BufferedReader bufferedReader=new BufferedReader(
                    new InputStreamReader(inputStream, charsetName));
            Matcher matcher;
            Sentence currSentence;
            while ((lineText = bufferedReader.readLine())!=null){
                // A line with several tags, such as [00:10.00][00:20.00]Hello, yields one sentence
                // per tag, each with the text Hello.
                matcher=pattern.matcher(lineText);
                //将该行中所有的歌词时间取出
                while (matcher.find()){
                    currSentence = new Sentence();
                    String startMatch = matcher.group();
                    // Strips the brackets, so [01:23.45] becomes 01:23.45.
                    startTime = parseTimestamp(startMatch.substring(1, startMatch.length() - 1));
                    // A tag that does not parse is skipped, but the other tags of the line are
                    // still tried.
                    if (startTime == -1) {
                        continue;
                    }

                    // A line ending in ']' adds no sentence at all, because the break leaves on
                    // its first parsable tag.
                    if(lineText.endsWith("]")){
                        //如果这一行只有时间，没有歌词
                        break;
                    } else {
                        // The text is whatever follows the last ']' of the line, so it is the same
                        // for every tag of that line.
                        String lyricText=lineText.substring(lineText.lastIndexOf("]")+1);
                        currSentence.startTime = startTime;
                        currSentence.lyric=lyricText.trim();
                        lyrics.add(currSentence);
                    }
                }
            }
            bufferedReader.close();
            //如果歌词行数少于5行那么不要了
            if (lyrics.size() < 5) {
                return null;
            }

            // sort by startTime asc
            Collections.sort(lyrics, new TimeComparator());
            // set duration each other
            for (int i = 0; i < lyrics.size() - 1; i++) {
                // Each duration is the gap to the next start, e.g. starts 1000 and 4000 give 3000;
                // the last sentence keeps the default 0.
                Sentence sentence = lyrics.get(i);
                sentence.duration = lyrics.get(i + 1).startTime - sentence.startTime;
            }
            // remove  酷狗, yy, qq music
            String firstLrc = lyrics.get(0).lyric.toLowerCase();
            // Only the first sentence is checked, lower-cased so 'QQ' matches too; after a removal
            // the list may hold just four sentences.
            if (!TextUtils.isEmpty(firstLrc)) {
                if (firstLrc.contains("酷狗") || firstLrc.contains("yy") || firstLrc.contains("qq")) {
                    lyrics.remove(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lyrics;
    }

    /**
     * Empty or null text gives null; getBytes uses the platform default charset, which on Android
     * is UTF-8, matching the decoder.
     */
    public static List<Sentence> parse(String lyric) {
        return TextUtils.isEmpty(lyric) ? null :
                parseStream(new ByteArrayInputStream(lyric.getBytes()), "utf-8");
    }

    /**
     * Splits each sentence wider than desiredWidth in two, again and again until each part fits or
     * cannot be split; the list is changed in place. Null list or paint, or a width of 0 or less
     * (not laid out yet), returns the input unchanged.
     */
    public static List<Sentence> splitLongLines(List<Sentence> lyrics, int desiredWidth, Paint paint) {
        if (null == lyrics || null == paint || desiredWidth <= 0) {
            return lyrics;
        }
        Rect rect = new Rect();
        for (int i = 0; i < lyrics.size(); i++) {
            // measure the text width
            String text = lyrics.get(i).lyric;
            paint.getTextBounds(text, 0, text.length(), rect);
            // the text is too long
            if (rect.width() > desiredWidth) {
                // Scans back from the middle for a space, comma or period; once the index drops
                // below 4 it splits at the middle instead, and a text of one character or none
                // (mid 0) is never split.
                int mid = text.length() >>> 1, start = mid;
                while (start > 0) {
                    char ch = text.charAt(start);
                    if (ch == ' ' || ch == ',' || ch == '.' || start < 4) {
                        if (start < 4) {
                            start = mid;
                        }
                        // split sentence
                        Sentence origin = lyrics.get(i);
                        String splitSentence = origin.lyric;
                        int startTime = origin.startTime;
                        // Worked case: 'hello world foo' (15 chars, duration 3000) has mid 7 and
                        // finds the space at 5, giving 'hello' for 5/15*3000 = 1000 ms and 'world
                        // foo' from start+1000 for 2000 ms.
                        int duration1 = (int) ((start + 0f) / splitSentence.length() * origin.duration);


                        String text1 = splitSentence.substring(0, start).trim();
                        // The breaking character starts the second part; trim drops a space but a
                        // comma or period stays.
                        String text2 = splitSentence.substring(start).trim();

                        Sentence sentence1 = new Sentence();
                        sentence1.startTime    = startTime;
                        sentence1.lyric        = text1;
                        sentence1.duration     = duration1;

                        Sentence sentence2 = new Sentence();
                        sentence2.startTime    = startTime + sentence1.duration;
                        sentence2.lyric        = text2;
                        // Taken as the remainder so the two durations always add up to the
                        // original.
                        sentence2.duration     = origin.duration - sentence1.duration;

                        lyrics.remove(i);
                        lyrics.add(i, sentence1);
                        lyrics.add(i + 1, sentence2);
                        // Stepping back re-measures the first part at the same index; both parts
                        // are strictly shorter, so repeated splitting ends.
                        i--;
                        break;
                    }
                    start--;
                }
            }
        }
        return lyrics;
    }

    /**
     * Accepts mm:ss, mm:ss.xx or mm:ss:xx and returns milliseconds, treating the last field as
     * hundredths; any other shape or a non-numeric part gives -1.
     */
    private static int parseTimestamp(String timeText) {
        int minute = 0, second = 0, millisecond = 0;
        try {
            String[] time = timeText.split(":");
            if (time.length == 2) {
                minute = Integer.parseInt(time[0]);
                String[] time1 = time[1].split("\\.");
                second = Integer.parseInt(time1[0]);
                if (time1.length == 2) {
                    millisecond = Integer.parseInt(time1[1]);
                }
            } else if (time.length == 3) {
                minute = Integer.parseInt(time[0]);
                second = Integer.parseInt(time[1]);
                millisecond = Integer.parseInt(time[2]);
            } else {
                return -1;
            }

            // Example: 01:23.45 gives 60000 + 23000 + 450 = 83450.
            return minute * 60 * 1000 + second * 1000 + millisecond * 10;
        } catch (Exception e){
            // 时间解析失败时返回 -1
        }
        return -1;
    }
}
