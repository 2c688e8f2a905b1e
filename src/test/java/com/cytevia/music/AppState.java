/*
 * Nulls the static fields that cache the singletons, the database and the last toast, and clears
 * the theme cache. Each test then builds them again against its own application. Clearing a field
 * that does not exist fails the test.
 */
package com.cytevia.music;

import com.cytevia.music.cache.MusicDbHelper;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.service.NowPlaying;
import com.cytevia.music.util.ThemeUtils;
import com.cytevia.music.util.ToastUtils;

import java.lang.reflect.Field;

/**
 * Clears the app's process-wide state between Robolectric tests, which share one class loader
 * while each gets a fresh application and data folder.
 */
public final class AppState {

    private AppState() {
    }

    public static void reset() {
        clear(MusicDbHelper.class, "database");
        clear(MusicDbHelper.class, "instance");
        clear(MusicStore.class, "instance");
        clear(NowPlaying.class, "instance");
        clear(ToastUtils.class, "toast");
        ThemeUtils.resetCache();
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            // The fields are private to their classes, so access checks are lifted before writing
            // them.
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            // The null receiver above addresses a static field. A renamed or missing field ends up
            // here and fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
