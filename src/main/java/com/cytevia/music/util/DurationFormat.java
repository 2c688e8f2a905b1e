/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss from one hour up.
 */
package com.cytevia.music.util;

/**
 * 将int类型的值转换为音乐时间长度
 */
public final class DurationFormat {

    /**
     * Zero or negative input gives "00:00". For example, 125000 ms gives "02:05", and 3725000 ms
     * gives 1 h, 62−60 = 2 min and 5 s, so "01:02:05".
     */
    public static String formatDuration(int duration) {
        String str;
        if (duration <= 0) {
            str = "00:00";
        } else {
            int seconds = duration / 1000 % 60;
            if (duration >= 3600 * 1000) {
                int durationHour = duration / (3600 * 1000);
                int minute = duration / (60 * 1000) - durationHour * 60;
                str = LocaleFormat.format("%02d:%02d:%02d", durationHour, minute, seconds);
            } else if (duration >= 60 * 1000) {
                str = LocaleFormat.format("%02d:%02d", duration / (60 * 1000), seconds);
            } else {
                str = LocaleFormat.format("%02d:%02d", 0, seconds);
            }
        }
        return str;
    }

}
