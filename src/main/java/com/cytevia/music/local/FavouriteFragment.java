/*
 * Shows the favourite songs on top of LocalPlaylistFragment, loading them through searchMusic with
 * the FAVOURITE filter.
 */
package com.cytevia.music.local;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.cache.filter.MusicFilter;
import com.cytevia.music.model.Music;

public final class FavouriteFragment extends LocalPlaylistFragment {
	
	TextView returnBack;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.local_music_favourite, container, false);
		returnBack = (TextView) view.findViewById(R.id.return_back);
		returnBack.setText(getResources().getString(R.string.my_favourite));
		returnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				requestReload();
			}
		});
		return view;
	}
	
	@Override
	protected final void onMusicAction(Music music, int action) {
		super.onMusicAction(music, action);
		// After the base class has handled the action, the song is removed from musicList.
		musicList.remove(music);
	}
	
	@Override
	public final void onReloadBroadcast(Intent intent) {
		super.onReloadBroadcast(intent);
		// A reload runs unless the broadcast came from this fragment without a musicId; a
		// broadcast from here that carries musicId still reloads.
		if (!simpleName.equals(intent.getStringExtra("from"))
				|| intent.hasExtra("musicId")) {
			// 只加载收藏项目
			searchMusic("1", MusicFilter.FAVOURITE);
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Clearing the listener releases the anonymous listener's hold on this fragment.
		if (returnBack != null) {
			returnBack.setOnClickListener(null);
		}
	}
	
}
