package com.cytevia.music.local;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cytevia.music.R;
import com.cytevia.music.cache.filter.MusicFilter;

/**
 * 本地音乐 -> 歌曲
 *
 */
public final class MusicFragment extends LocalPlaylistFragment {
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.local_music_music, container, false);
		favouriteImage = (ImageView) view.findViewById(R.id.local_favourite_image_big);
		return view;
	}
	
	@Override
	public final void onReloadBroadcast(Intent intent) {
		super.onReloadBroadcast(intent);
		// Reloads all songs unless the broadcast came from this same source. simpleName is the
		// receiver of equals, so a missing "from" extra still causes a reload.
		if (!simpleName.equals(intent.getStringExtra("from"))) {
			// 收藏以外的数据加载
			searchMusic(null, MusicFilter.MUSIC);
		}
	}
	
}
