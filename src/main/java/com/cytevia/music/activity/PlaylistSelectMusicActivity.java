/*
 * Hosts SelectMusicFragment in R.id.content for picking songs to add to a local playlist; both
 * HostCallback methods do nothing.
 */
package com.cytevia.music.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cytevia.music.R;
import com.cytevia.music.fragment.HostedFragment;
import com.cytevia.music.fragment.local.SelectMusicFragment;

/**
 * 添加歌曲到本地歌单界面<br>
 */
public class PlaylistSelectMusicActivity extends BaseActivity
        implements HostedFragment.HostCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_select_music);

        // Adds the fragment only on first creation. After a recreation the FragmentManager
        // restores it, and adding it again would put a second copy on the screen.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.content, new SelectMusicFragment()).commit();
    }

    @Override
    public final void onFragmentReady(Fragment fragment) {
    }

    @Override
    public final void onReloadRequested() {
    }
}
