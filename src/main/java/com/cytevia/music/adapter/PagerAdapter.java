package com.cytevia.music.adapter;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.r;

import com.cytevia.music.fragment.BaseFragment;

import java.util.List;

/**
 * ViewPager 适配器
 */
public final class PagerAdapter extends r {
    /**
     * Pages are exactly these fragments in list order; the list is held, not copied.
     */
    List<BaseFragment> fragments;

    public PagerAdapter(n fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public final i a(int i) {
        return fragments.get(i);
    }

    @Override
    public final int b() {
        return fragments.size();
    }
}
