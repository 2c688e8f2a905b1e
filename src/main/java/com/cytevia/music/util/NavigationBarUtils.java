/*
 * Measures the navigation bar as the difference between the real display size and the size given
 * to apps, then sizes a spacer view to it. apply decides, from the tint setting, multi-window mode
 * and orientation, whether the spacer shows. adjustNavigationBar and setupNavigationBar are the
 * entry points for activities and fragments, and both end in apply.
 */
package com.cytevia.music.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Size of the system navigation bar, and the placeholder views that keep content clear of it.
 */
public final class NavigationBarUtils {

    /**
     * x is the width of a bar at the side, y the height of a bar at the bottom; (0, 0) when there
     * is none. Below API 17 the real display size is unknown, so (0, 0) is returned.
     */
    public static Point getNavigationBarSize(Context context) {
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point appSize = new Point();
            Point realSize = new Point();
            display.getSize(appSize);
            display.getRealSize(realSize);
            // For example, a real size of 1080x1920 and an app size of 1080x1794 give (0, 126): a
            // bottom bar 126 pixels tall.
            size.set(realSize.x - appSize.x, realSize.y - appSize.y);
        }
        return size;
    }

    /**
     * The placeholder takes the bar's height while the content is drawn under a tinted bar
     * (setting on, portrait, not in multi-window); otherwise it is gone. A null view is skipped.
     */
    public static void apply(Activity activity, View view) {
        if (view == null) return;
        // isInMultiWindowMode exists only from API 24, so older versions never count as
        // multi-window.
        boolean multiWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode();
        if (AppSettings.isTintNavigation(activity) && !multiWindow
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The view must already have layout params, as a view inflated into a parent does;
            // only their height is changed.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = getNavigationBarSize(activity).y;
            view.setLayoutParams(params);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void adjustNavigationBar(Activity activity, View view) {
        apply(activity, view);
    }

    /**
     * The context is the fragment's host activity.
     */
    public static void setupNavigationBar(Context context, View view) {
        // Throws ClassCastException if the context is not an Activity.
        apply((Activity) context, view);
    }
}
