/*
 * Hosts the local library screen: a ViewPager of four child fragments for songs, artists, albums
 * and folders, with a tab row and a tab strip. onViewCreated looks up the views, binds each tab to
 * the page of the same index, fills the pager and hooks the strip. The strip's page listener keeps
 * the selected mark on the tab of the current page. The header menu opens a popup that is built
 * once per view, with a scan entry and a sort entry. The sort entry is only visible on the song
 * page, and a sort change reloads the held MusicFragment.
 */
package com.cytevia.music.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.scan.ScanActivity;
import com.cytevia.music.adapter.PagerAdapter;
import com.cytevia.music.fragment.BaseFragment;
import com.cytevia.music.util.ThemeUtils;
import com.cytevia.music.view.TabStripView;

import java.util.ArrayList;
import java.util.List;

/**
 * Header button taps are dispatched by view id in onClick.
 */
public final class LocalMusicFragment extends BaseMusicFragment implements View.OnClickListener {

    PopupMenu popupMenu;
    TextView returnBackButton;
    ImageButton searchButton;
    ImageButton menuButton;
    LinearLayout tabWrap;
    TextView musicTab;
    TextView artistTab;
    TextView albumTab;
    TextView folderTab;
    TabStripView tabStrip;
    ViewPager viewPager;

    /**
     * Kept so the sort callback can ask the song page to reload directly; it is cleared in
     * onDestroy.
     */
    MusicFragment musicFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.local_music, container, false);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // The theme background is applied to the tab bar here, so it follows theme changes along
        // with the other views.
        ThemeUtils.applyThemeBackground(view.findViewById(R.id.local_music_tab));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        returnBackButton = (TextView) view.findViewById(R.id.local_return_back);
        searchButton = (ImageButton) view.findViewById(R.id.local_search);
        menuButton = (ImageButton) view.findViewById(R.id.local_menu);
        tabWrap = (LinearLayout) view.findViewById(R.id.local_tab_wrap);
        musicTab = (TextView) view.findViewById(R.id.local_tabitem_music);
        artistTab = (TextView) view.findViewById(R.id.local_tabitem_artist);
        albumTab = (TextView) view.findViewById(R.id.local_tabitem_album);
        folderTab = (TextView) view.findViewById(R.id.local_tabitem_folder);
        tabStrip = (TabStripView) view.findViewById(R.id.local_tabStrip);
        viewPager = (ViewPager) view.findViewById(R.id.local_music_viewPager);

        returnBackButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        // Child i of tabWrap opens page i, so the child order must match the fragment order added
        // below.
        int count = tabWrap.getChildCount();
        for (int i = 0; i < count; i++) {
            final int tabIndex = i;
            tabWrap.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(tabIndex);
                }
            });
        }

        // The page order is songs, artists, albums, folders, and indexes 0 to 3 must match the
        // checks in onPageSelected.
        List<BaseFragment> fragments = new ArrayList<>();
        musicFragment = new MusicFragment();
        fragments.add(musicFragment);
        fragments.add(new ArtistFragment());
        fragments.add(new AlbumFragment());
        fragments.add(new FolderFragment());
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), fragments));
        // A limit of 3 keeps the other three pages alive, so all four fragments stay created while
        // the user swipes between them.
        viewPager.setOffscreenPageLimit(3);

        tabStrip.setViewPager(viewPager);
        tabStrip.pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Exactly one tab is marked; for example, position 2 selects albumTab and clears
                // the other three.
                musicTab.setSelected(position == 0);
                artistTab.setSelected(position == 1);
                albumTab.setSelected(position == 2);
                folderTab.setSelected(position == 3);
            }
        };

        // The pager starts on page 0, so the song tab is marked by hand.
        musicTab.setSelected(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is anchored to this view's menu button, so a new view builds its own.
        popupMenu = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (musicFragment != null) {
            musicFragment = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_return_back:
                requestReload();
                break;
            case R.id.local_menu:
                // The popup and its item listener are built on the first tap and reused while
                // the view lives.
                if (popupMenu == null) {
                    popupMenu = new PopupMenu(getContext(), getView().findViewById(R.id.local_menu));
                    getActivity().getMenuInflater().inflate(R.menu.local_menu_items, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.local_menu_sort:
                                    showSortDialog(new CompletionCallback() {
                                        @Override
                                        public void onComplete() {
                                            // A changed sort order reloads the song page with an
                                            // empty Intent; the other pages are not reloaded.
                                            musicFragment.onReloadBroadcast(new Intent());
                                        }
                                    });
                                    break;
                                case R.id.local_menu_scan:
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), ScanActivity.class);
                                    startActivity(intent);
                                    break;
                            }
                            return false;
                        }
                    });
                }
                // Visibility is set again on every tap because the page may have changed since the
                // popup was built.
                if (viewPager.getCurrentItem() == 0) {   // 排序按钮仅在 MusicFragment 可用
                    popupMenu.getMenu().findItem(R.id.local_menu_sort).setVisible(true);
                } else {
                    popupMenu.getMenu().findItem(R.id.local_menu_sort).setVisible(false);
                }
                popupMenu.show();
                break;
        }
    }
}
