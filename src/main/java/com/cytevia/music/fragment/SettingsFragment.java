package com.cytevia.music.fragment;

/**
 * Uses all BaseFragment defaults: it has no view and empty hooks.
 */
public final class SettingsFragment extends BaseFragment {

}
