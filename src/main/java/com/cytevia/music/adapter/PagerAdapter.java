/*
 * Feeds a ViewPager from a caller-supplied list of BaseFragment pages: page i is list element i,
 * and the page count is the list size, so the list must not be null.
 */
package com.cytevia.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cytevia.music.fragment.BaseFragment;

import java.util.List;

/**
 * ViewPager 适配器
 */
public final class PagerAdapter extends FragmentPagerAdapter {
    List<BaseFragment> fragments;

    public PagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int i) {
        // FragmentPagerAdapter asks for a page here only when it has not yet created the fragment
        // for that position.
        return fragments.get(i);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }
}
