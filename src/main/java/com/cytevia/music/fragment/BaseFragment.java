package com.cytevia.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.a.i;
import android.view.View;

import com.cytevia.music.R;
import com.cytevia.music.util.NavigationBarUtils;
import com.cytevia.music.util.ThemeUtils;

/**
 * Base class for all Fragments
 */
public class BaseFragment extends i {

    /**
     * Set once lazyLoad() has run; never reset here.
     */
    public boolean dataLoaded;
    private ThemeReceiver themeReceiver;
    private NavigationReceiver navigationReceiver;

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        NavigationBarUtils.setupNavigationBar(a(), view.findViewById(R.id.navigationBar));
        applyTheme(view);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        themeReceiver = new ThemeReceiver();
        b().registerReceiver(themeReceiver, new IntentFilter("com.cytevia.music.THEME_CHANGE"));

        navigationReceiver = new NavigationReceiver();
        b().registerReceiver(navigationReceiver, new IntentFilter("com.cytevia.music.NAVIGATION_CHANGE"));
    }

    final class ThemeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reapplies the theme on each change, so initViews() may run many times.
            applyTheme(J);
        }
    }

    final class NavigationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNavigation();
        }
    }

    /**
     * A null view is ignored.
     */
    public final void applyTheme(View view) {
        if (view != null) {
            ThemeUtils.applyThemeBackground(view.findViewById(R.id.navigationBar));
            ThemeUtils.applyThemeBackground(view.findViewById(R.id.actionbar));
            ThemeUtils.applyAdaptiveBackground(view.findViewById(R.id.statusbar));
            initViews(view);
        }
    }

    /**
     * Called on first setup and again after every theme broadcast, so it must tolerate repeated
     * calls.
     */
    public void initViews(View view) {
        // To implement by sub-classes.
    }

    protected static void refreshNavigation() {
    }

    @Override
    public final void b(boolean isVisibleToUser) {
        super.b(isVisibleToUser);
        // onShown() runs on every visible call; lazyLoad() runs only the first time e() also
        // returns true.
        if (isVisibleToUser) {
            onShown();

            if (!dataLoaded && e()) {
                lazyLoad();
                // Set after lazyLoad(), so a throw there leaves it false and loading retries on
                // the next visible call.
                dataLoaded = true;
            }
        } else {
            onHidden();
        }
    }

    public void onShown() {

    }

    public void onHidden() {

    }

    public void lazyLoad() {

    }

    @Override
    public void k() {
        super.k();
        com.b.a.b.a(getClass().getSimpleName());
    }

    @Override
    public final void l() {
        super.l();
        com.b.a.b.b(getClass().getSimpleName());
    }

    @Override
    public void m() {
        super.m();
        // Null checks cover the case where b(Bundle) never ran.
        if (themeReceiver != null) {
            b().unregisterReceiver(themeReceiver);
        }
        if (navigationReceiver != null) {
            b().unregisterReceiver(navigationReceiver);
        }
    }

}
