/*
 * A base for fragments that adds theming, navigation-bar setup, lazy loading and page analytics.
 * onCreate registers two activity-level broadcast receivers, and onDestroy unregisters them. A
 * theme broadcast re-runs applyTheme on the current view, which ends in the initViews hook.
 * setUserVisibleHint drives the onShown, onHidden and one-time lazyLoad hooks.
 */
package com.cytevia.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.external.sdk.Analytics;
import com.cytevia.music.R;
import com.cytevia.music.util.NavigationBarUtils;
import com.cytevia.music.util.ThemeUtils;

/**
 * Base class for all Fragments
 */
public class BaseFragment extends Fragment {

    /**
     * Becomes true after the first lazyLoad and is never reset here.
     */
    public boolean dataLoaded;
    private ThemeReceiver themeReceiver;
    private NavigationReceiver navigationReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses override the two-argument version. The default returns null, so the fragment
        // has no view.
        return onCreateView(inflater, container);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every created view. applyTheme then calls initViews, so initViews first runs
        // here.
        NavigationBarUtils.setupNavigationBar(getContext(), view.findViewById(R.id.navigationBar));
        applyTheme(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeReceiver = new ThemeReceiver();
        // Receivers are registered on the hosting activity, not the fragment, so they must be
        // unregistered in onDestroy.
        getActivity().registerReceiver(themeReceiver, new IntentFilter("com.cytevia.music.THEME_CHANGE"));

        navigationReceiver = new NavigationReceiver();
        getActivity().registerReceiver(navigationReceiver, new IntentFilter("com.cytevia.music.NAVIGATION_CHANGE"));
    }

    final class ThemeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getView() is null when the fragment has no view yet, and applyTheme then does
            // nothing.
            applyTheme(getView());
        }
    }

    final class NavigationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNavigation();
        }
    }

    /**
     * Colours the navigation bar and action bar with the theme background, and the status bar with
     * the adaptive background. It runs after view creation and again on each theme broadcast, so
     * initViews must be safe to repeat.
     */
    public final void applyTheme(View view) {
        if (view != null) {
            ThemeUtils.applyThemeBackground(view.findViewById(R.id.navigationBar));
            ThemeUtils.applyThemeBackground(view.findViewById(R.id.actionbar));
            ThemeUtils.applyAdaptiveBackground(view.findViewById(R.id.statusbar));
            initViews(view);
        }
    }

    public void initViews(View view) {
        // To implement by sub-classes.
    }

    /**
     * Static and empty, so the navigation broadcast currently has no effect.
     */
    protected static void refreshNavigation() {
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onShown() runs on every visible call; lazyLoad() runs only the first time isAdded() also
        // returns true.
        if (isVisibleToUser) {
            onShown();

            if (!dataLoaded && isAdded()) {
                lazyLoad();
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
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(getClass().getSimpleName());
    }

    /**
     * Final so that every page-start event from onResume is paired with a page-end event here.
     */
    @Override
    public final void onPause() {
        super.onPause();
        Analytics.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover the case where onCreate(Bundle) never ran.
        if (themeReceiver != null) {
            getActivity().unregisterReceiver(themeReceiver);
        }
        if (navigationReceiver != null) {
            getActivity().unregisterReceiver(navigationReceiver);
        }
    }

}
