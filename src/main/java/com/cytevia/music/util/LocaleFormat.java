/*
 * Formats strings with the default locale, captured once when the class loads, so later locale
 * changes do not reach it.
 */
package com.cytevia.music.util;

import java.util.Locale;

/**
 * 字符格式化
 */
public final class LocaleFormat {

    private static final Locale locale = Locale.getDefault();

    public static String format(String format, Object... args) {
        return String.format(locale, format, args);
    }

}
