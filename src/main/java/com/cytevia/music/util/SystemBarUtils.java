/*
 * Sets how an activity's status and navigation bars are drawn, chosen by screen orientation,
 * platform level and the tint-navigation preference in AppSettings. applyStatusBarStyle is the
 * entry point. In portrait it either draws content under see-through bars or falls back to
 * applyLayoutFullscreen; in landscape it either hides the navigation bar through
 * applyImmersiveFlags or uses the same fallback. Below API level 19 (KitKat) none of these paths
 * changes anything. Each path sets the decor view's system UI flags as a whole, replacing flags
 * left by an earlier call.
 */
package com.cytevia.music.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 导航栏状态栏兼容
 */
public final class SystemBarUtils {

    // 设置状态栏和导航栏样式
    public static void applyStatusBarStyle(Activity activity) {
        // Portrait with tint on lays content out behind both bars and makes the bars see-through,
        // in a way that depends on the API level.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (AppSettings.isTintNavigation(activity)) {
                Window window = activity.getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    View decor = window.getDecorView();
                    // From Lollipop on, the window draws the bar backgrounds itself once
                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. The TRANSPARENT colors then let
                    // content show through; without the flag the color calls have no effect.
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.setNavigationBarColor(Color.TRANSPARENT);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    View decor = window.getDecorView();
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // KitKat has no bar color API, so the translucent flags give the see-through
                    // bars instead.
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            } else {
                applyLayoutFullscreen(activity);
            }
        } else {
            // Landscape with tint on hides the navigation bar; with tint off it gets the same
            // fallback as portrait with tint off.
            if (AppSettings.isTintNavigation(activity)) {
                applyImmersiveFlags(activity);
            } else {
                applyLayoutFullscreen(activity);
            }
        }
    }

    // 横屏时隐藏导航栏
    public static void applyImmersiveFlags(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = activity.getWindow().getDecorView();
            // IMMERSIVE_STICKY keeps the bar hidden after the user swipes it back in for a moment,
            // and LAYOUT_STABLE keeps the layout from jumping while the bar shows and hides.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Point navigationBarSize = NavigationBarUtils.getNavigationBarSize(activity);
            int flags;
            // When NavigationBarUtils reports a size whose y is above zero, the status bar is
            // hidden too and content extends under it; otherwise only the navigation bar is
            // hidden.
            if (navigationBarSize.y > 0) {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(flags);
        }
    }

    // 传统处理
    private static void applyLayoutFullscreen(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Content extends under the status bar, while the navigation bar turns opaque black
            // and content stays above it.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat this clears the translucent navigation flag that the tinted portrait path
            // sets, so the navigation bar is opaque again while layout still extends under the
            // status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            );
        }
    }
}
