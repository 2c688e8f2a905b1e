/*
 * Base activity for the app's screens: it keeps the status, navigation and action bars styled and
 * reports each screen to analytics. onCreate registers three broadcast receivers, and onDestroy
 * unregisters them. A finish broadcast closes every live instance, a theme broadcast repaints the
 * bars, and a navigation broadcast restyles the bars and then calls the onNavigationChanged hook.
 * Bar setup runs inside setContentView(int), after the layout is inflated, so subclasses get it by
 * calling that overload.
 */
package com.cytevia.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.external.sdk.Analytics;
import com.cytevia.music.R;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.NavigationBarUtils;
import com.cytevia.music.util.SystemBarUtils;
import com.cytevia.music.util.ThemeUtils;

public class BaseActivity extends FragmentActivity {
    private FinishReceiver finishReceiver;
    private NavigationReceiver navigationReceiver;
    private ThemeReceiver themeReceiver;

    private void adjustNavigationBar() {
        NavigationBarUtils.adjustNavigationBar(this, findViewById(R.id.navigationBar));
    }

    /**
     * Paints the navigation and action bars with the theme background and the status bar with the
     * adaptive one, then calls onBarsApplied so subclasses can tint their own views afterwards.
     * Both setContentView and ThemeReceiver run it.
     */
    public final void applyWindowTints() {
        ThemeUtils.applyThemeBackground(findViewById(R.id.navigationBar));
        ThemeUtils.applyThemeBackground(findViewById(R.id.actionbar));
        ThemeUtils.applyAdaptiveBackground(findViewById(R.id.statusbar));
        onBarsApplied();
    }

    protected void onBarsApplied() {
    }

    /**
     * When FinishReceiver closed the activity, setIntent has swapped in the finish broadcast, so
     * the slide-out exit animation is skipped. Any other finish plays left_to_right with no enter
     * animation.
     */
    public void finish() {
        super.finish();
        if (!"com.cytevia.music.ACTIVITY_FINISH".equals(getIntent().getAction())) {
            overridePendingTransition(0, R.anim.left_to_right);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SystemBarUtils.applyStatusBarStyle(this);
        adjustNavigationBar();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishReceiver = new FinishReceiver();
        registerReceiver(finishReceiver, new IntentFilter("com.cytevia.music.ACTIVITY_FINISH"));
        themeReceiver = new ThemeReceiver();
        registerReceiver(themeReceiver, new IntentFilter("com.cytevia.music.THEME_CHANGE"));
        navigationReceiver = new NavigationReceiver();
        registerReceiver(navigationReceiver, new IntentFilter("com.cytevia.music.NAVIGATION_CHANGE"));
    }

    protected void onNavigationChanged() {
    }

    /**
     * The null checks skip any receiver that onCreate never created.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        if (themeReceiver != null) {
            unregisterReceiver(themeReceiver);
        }
        if (navigationReceiver != null) {
            unregisterReceiver(navigationReceiver);
        }
    }

    /**
     * The status bar is restyled on every change, but the navigation bar is adjusted only when
     * leaving multi-window mode.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        SystemBarUtils.applyStatusBarStyle(this);
        if (!isInMultiWindowMode) {
            adjustNavigationBar();
        }
    }

    public void onPause() {
        super.onPause();
        // Page start and end are keyed by the runtime subclass's simple name, so each screen is
        // tracked separately.
        Analytics.onPageEnd(getClass().getSimpleName());
        Analytics.onPause(this);
    }

    public void onResume() {
        super.onResume();
        Analytics.onPageStart(getClass().getSimpleName());
        Analytics.onResume(this);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are reapplied on each focus change, because the system can clear them
        // while focus is elsewhere.
        if (AppSettings.isTintNavigation(this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SystemBarUtils.applyImmersiveFlags(this);
        }
    }

    /**
     * Bar lookups need the inflated layout, so they run after super. Only the layout-id overload
     * does this setup.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        adjustNavigationBar();
        applyWindowTints();
        SystemBarUtils.applyStatusBarStyle(this);
    }

    final class FinishReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            // The broadcast intent replaces the activity's intent so that finish() sees the finish
            // action and skips its animation.
            setIntent(intent);
            finish();
        }
    }

    final class NavigationReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            // The cast relies on the receiver having been registered from an activity.
            SystemBarUtils.applyStatusBarStyle((Activity) context);
            adjustNavigationBar();
            onNavigationChanged();
        }
    }

    final class ThemeReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            applyWindowTints();
        }
    }
}
