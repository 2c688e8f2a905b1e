/*
 * Hosts the audio-effect screen: a ViewPager with an EqualizerFragment at index 0 and a
 * RecommendFragment at index 1, plus two tab labels and a tab strip. Tapping a label moves the
 * pager to that index. The strip's page listener then marks the label for the selected page, so
 * taps and swipes both keep the selected label in step with the page.
 */
package com.cytevia.music.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.adapter.PagerAdapter;
import com.cytevia.music.fragment.BaseFragment;
import com.cytevia.music.fragment.main.EqualizerFragment;
import com.cytevia.music.fragment.main.RecommendFragment;
import com.cytevia.music.util.ThemeUtils;
import com.cytevia.music.view.TabStripView;

import java.util.ArrayList;

/**
 * 播放控制-音效 界面<br>
 */
public class AudioEffect extends BaseActivity
        implements View.OnClickListener {
    private ViewPager viewPager;
    private TabStripView tabStrip;
    TextView equalizerTab;
    TextView enhanceTab;

    /**
     * After the base class applies the bars, the tab area also gets the theme background.
     */
    @Override
    protected final void onBarsApplied() {
        super.onBarsApplied();
        ThemeUtils.applyThemeBackground(findViewById(R.id.audio_effect_tab));
    }

    @Override
    public void onClick(View v) {
        // The indices used here must follow the fragment order built in onCreate.
        switch (v.getId()) {
            case R.id.return_back:
                finish();
                break;
            case R.id.audio_effect_tabitem_equalizer:
                viewPager.setCurrentItem(0);
                break;
            case R.id.audio_effect_tabitem_enhance:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_effect);
        TextView returnBack = (TextView) findViewById(R.id.return_back);
        viewPager = (ViewPager) findViewById(R.id.audio_effect_viewpager);
        equalizerTab = (TextView) findViewById(R.id.audio_effect_tabitem_equalizer);
        enhanceTab = (TextView) findViewById(R.id.audio_effect_tabitem_enhance);
        tabStrip = (TabStripView) findViewById(R.id.audio_effect_tabStrip);
        returnBack.setOnClickListener(this);
        equalizerTab.setOnClickListener(this);
        enhanceTab.setOnClickListener(this);
        returnBack.setText(getResources().getString(R.string.nav_menu_audio_effect));

        // The order of this list fixes the page indices that onClick and onPageSelected rely on.
        ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
        fragments.add(new EqualizerFragment());
        fragments.add(new RecommendFragment());
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments));
        tabStrip.setViewPager(viewPager);
        // Assigned after setViewPager; for index 0 or 1, exactly one label ends up selected.
        tabStrip.pageListener = new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                equalizerTab.setSelected(index == 0);
                enhanceTab.setSelected(index == 1);
            }
        };
        // The pager starts on page 0 and fires no page-selected event for it, so the first label
        // is selected by hand.
        equalizerTab.setSelected(true);
    }
}
