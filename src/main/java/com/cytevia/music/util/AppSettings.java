/*
 * Reads and writes app preferences, all kept in one private SharedPreferences file named by
 * SETTING. Each typed getter pairs a key with a default that is returned until a value is stored.
 * The generic put methods write any key with apply(), so a read that follows in the same process
 * sees the new value while the disk write may still be pending. Callers pass the key strings
 * themselves when writing, because the constants here are private.
 */
package com.cytevia.music.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * 保存程序设置
 */
public final class AppSettings {

    /**
     * Name of the preferences file; CustomFolders opens the same file by the literal string, so
     * renaming it here would split the stored settings in two.
     */
    private static final String SETTING = "setting";
    private static final String THEME_COLOR = "theme_color";
    private static final String MUSIC_ORDER_NAME = "musicOrderName";// 音乐排序方式
    private static final String SCAN_LITTLE_MUSIC = "scanSmallMusic";// 是否扫描小文件
    private static final String STATUS_IMMERSIVE = "status_immersive";// 状态栏沉浸
    private static final String TINT_NAVIGATION = "tint_navigation";// 四周变色
    private static final String EQUALIZER_CHECKED_INDEX = "equalizer_checked_index";// 均衡器选择状态
    private static final String SLEEP_MODE = "sleep_mode";// 睡眠模式
    private static final String CUSTOM_NOTICATION_SIZE = "notication_size";// 自定义大小
    private static final String CUSTOM_NOTICATION_TEXT_COLOR = "notication_textcolor";// 自定义文字颜色
    private static final String KEY_NOTIFICATION_VISIBILITY = "notification_visibility";// 通知面板中是否显示标准通知
    private static final String KEY_VOLUME_CONTROL_VISIBILITY = "volume_control_visibility";// 音量控制位置

    /**
     * Returns the stored theme color int, or the fixed default until putIntSetting has stored a
     * value under THEME_COLOR.
     */
    public static int getThemeColor(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return sp.getInt(THEME_COLOR, -16468179);
    }

    /**
     * apply() updates the in-memory copy at once and saves to disk in the background, so the
     * caller gets no result or failure back.
     */
    public static void putIntSetting(Context context, String key, int value) {
        context.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .edit().putInt(key, value).apply();
    }

    public static void putStringSetting(Context context, String key, String value) {
        context.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public static void putBooleanSetting(Context context, String key, boolean value) {
        context.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }

    /**
     * With no stored value the default depends on the platform: immersion is on only on API level
     * 19 (KitKat) and off on every other level. A stored value wins on any level.
     */
    public static boolean isStatusImmersive(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getBoolean(STATUS_IMMERSIVE, true);
        } else {
            return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getBoolean(STATUS_IMMERSIVE, false);
        }
    }

    /**
     * Defaults to true, so SystemBarUtils tints or hides the system bars until false is stored.
     */
    public static boolean isTintNavigation(Context context) {
        return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getBoolean(TINT_NAVIGATION, true);
    }

    public static boolean isScanSmallMusic(Context context) {
        return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getBoolean(SCAN_LITTLE_MUSIC, true);
    }

    /**
     * The default order key is "title"; the stored string is returned as is, with no check that it
     * names a known sort.
     */
    public static String getMusicOrderName(Context context) {
        return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getString(MUSIC_ORDER_NAME, "title");
    }

    public static int getEqualizerCheckedIndex(Context context) {
        return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getInt(EQUALIZER_CHECKED_INDEX, 0);
    }

    /**
     * This and the int getters below default to 0 when nothing is stored; this class attaches no
     * meaning or range check to the numbers.
     */
    public static int getSleepMode(Context context) {
        return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getInt(SLEEP_MODE, 0);
    }

    public static int getNotificationSize(Context context) {
        return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getInt(CUSTOM_NOTICATION_SIZE, 0);
    }

    public static int getNotificationTextColor(Context context) {
        return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getInt(CUSTOM_NOTICATION_TEXT_COLOR, 0);
    }

    public static int getVolumeControlVisibility(Context context) {
        return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getInt(KEY_VOLUME_CONTROL_VISIBILITY, 0);
    }

    /**
     * Defaults to true, so the standard notification shows until false is stored.
     */
    public static boolean isNotificationVisible(Context context) {
        return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getBoolean(KEY_NOTIFICATION_VISIBILITY, true);
    }
}
