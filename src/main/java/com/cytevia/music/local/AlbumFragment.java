/*
 * Lists albums from the local music database with the number of songs in each. lazyLoad starts
 * LoadAlbumsTask, which runs a grouped query off the UI thread. onPostExecute then swaps in the
 * list, a new AlbumAdapter, the click listener and the footer count. A click wraps the chosen
 * album in the arguments of a new LocalDetailFragment and passes it to notifyFragmentReady, and a
 * reload broadcast repeats the query only once dataLoaded is set.
 */
package com.cytevia.music.local;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.cache.MusicDbHelper;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.cache.filter.MusicFilter;
import com.cytevia.music.fragment.HostedFragment;
import com.cytevia.music.model.AlbumInfo;
import com.cytevia.music.view.ListFooterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐 -> 专辑
 *
 */
public final class AlbumFragment extends HostedFragment implements AdapterView.OnItemClickListener {

	ListFooterView footer;
	ListView listView;
	List<AlbumInfo> albums;
	AlbumAdapter adapter;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.local_listview, container, false);
		footer = new ListFooterView(getContext());
		listView = (ListView) view.findViewById(R.id.local_listview);
		// The footer is added as not selectable, so it takes no clicks, and item positions map
		// straight onto albums.
		listView.addFooterView(footer, null, false);
		return view;
	}
	
	@Override
	public final void onReloadBroadcast(Intent intent) {
		super.onReloadBroadcast(intent);
		// The query is rerun only when dataLoaded is true; otherwise this broadcast does not start
		// LoadAlbumsTask.
		if (dataLoaded) {
			lazyLoad();
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// listView is null if the view was never created. Detaching the listener and adapter drops
		// the list's references to this fragment and its inner adapter.
		if (listView != null) {
			listView.setOnItemClickListener(null);
			listView.setAdapter(null);
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle args = new Bundle();
		args.putString("type", MusicFilter.ALBUM.name());
		// position indexes albums directly. The listener is set only together with albums in
		// onPostExecute, so albums is filled whenever a click can arrive.
		args.putSerializable("album", albums.get(position));
		LocalDetailFragment fragment = new LocalDetailFragment();
		fragment.setArguments(args);
		notifyFragmentReady(fragment);
	}
	
	@Override
	public final void lazyLoad() {
		super.lazyLoad();
		// Each call starts a new task, so overlapping reloads can run, and the task that finishes
		// last sets the list.
		new LoadAlbumsTask().execute();
	}
	
	final class LoadAlbumsTask extends AsyncTask<Void, Void, List<AlbumInfo>> {

		@Override
		protected final List<AlbumInfo> doInBackground(Void... params) {
			MusicStore.getInstance();
			Context context = getContext();
			List<AlbumInfo> list = null;
			if (context != null) {
				// song count per album
				String[] columns = {"album", "count(album) as count"};
				// Groups rows of the music table by album, giving one row per distinct album with
				// its row count under the alias count. For example, rows with albums A, A, B give
				// A with count 2 and B with count 1.
				Cursor cursor = MusicDbHelper.getDatabase(context).query("music", columns, null, null, "album", null, null);
				if (cursor != null) {
					list = new ArrayList<AlbumInfo>();
					while (cursor.moveToNext()) {
						AlbumInfo album = new AlbumInfo();
						album.name = cursor.getString(cursor.getColumnIndex("album"));
						album.count = cursor.getInt(cursor.getColumnIndex("count"));
						list.add(album);
					}
					cursor.close();
				}
			}
			// Handed to onPostExecute, which swaps it in on the UI thread. It is null when there is
			// no context or no cursor.
			return list;
		}
		
		@Override
		protected final void onPostExecute(List<AlbumInfo> result) {
			super.onPostExecute(result);
			// The list and adapter are replaced only when the query produced a list. An empty list
			// still sets the footer count to 0.
			if (isAdded() && result != null) {
				// Each successful load builds a fresh adapter rather than notifying the old one,
				// so the old list is dropped along with it.
				albums = result;
				adapter = new AlbumAdapter();
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(AlbumFragment.this);
				footer.setCount(R.plurals.local_album_num, albums.size());
			}
		}
		
	}
	
	final class AlbumAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return albums.size();
		}

		@Override
		public final Object getItem(int position) {
			return getAlbum(position);
		}
		
		private AlbumInfo getAlbum(int position) {
			return albums.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			AlbumViewHolder holder;
			if (convertView == null) {
				holder = new AlbumViewHolder();
				convertView = View.inflate(getContext(), R.layout.local_music_album_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.local_music_album);
				holder.count = (TextView) convertView.findViewById(R.id.local_music_album_num);
				convertView.setTag(holder);
			} else {
				holder = (AlbumViewHolder) convertView.getTag();
			}
			
			AlbumInfo album = getAlbum(position);
			holder.name.setText(album.name);
			// The plural form and the number shown both come from album.count.
			holder.count.setText(getResources().getQuantityString(R.plurals.local_music_num, album.count, album.count));
			
			return convertView;
		}
	}
	
	final static class AlbumViewHolder {
		TextView name;
		TextView count;
	}
	
}
