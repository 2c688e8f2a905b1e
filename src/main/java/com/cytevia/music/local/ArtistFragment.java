/*
 * Lists artists from the local music database with how many songs each has. lazyLoad runs
 * LoadArtistsTask: doInBackground counts rows per artist off the UI thread. If the fragment is
 * still added and a list came back, onPostExecute installs it with a new ArtistAdapter, the item
 * click listener and the footer total. Clicking an artist opens a LocalDetailFragment built from
 * the ARTIST filter name and that ArtistInfo, handed over through notifyFragmentReady.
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
import com.cytevia.music.model.ArtistInfo;
import com.cytevia.music.view.ListFooterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐 -> 歌手
 *
 */
public final class ArtistFragment extends HostedFragment implements AdapterView.OnItemClickListener {
	
	ListFooterView footer;
	ListView listView;
	List<ArtistInfo> artists;
	ArtistAdapter adapter;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.local_listview, container, false);
		footer = new ListFooterView(getContext());
		listView = (ListView) view.findViewById(R.id.local_listview);
		// Passing false for isSelectable keeps the footer from being clicked. Because it sits
		// after the items, a click position is always a valid index into artists.
		listView.addFooterView(footer, null, false);
		return view;
	}
	
	@Override
	public final void onReloadBroadcast(Intent intent) {
		super.onReloadBroadcast(intent);
		// A reload broadcast reruns the query only when dataLoaded is true.
		if (dataLoaded) {
			lazyLoad();
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Guarded because onCreateView may not have run. Clearing the adapter and listener
		// releases the inner adapter and this fragment from the list.
		if (listView != null) {
			listView.setOnItemClickListener(null);
			listView.setAdapter(null);
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle args = new Bundle();
		args.putString("type", MusicFilter.ARTIST.name());
		// artists is assigned in onPostExecute before the listener is set, so it is never null
		// when this runs.
		args.putSerializable("artist", artists.get(position));
		LocalDetailFragment fragment = new LocalDetailFragment();
		fragment.setArguments(args);
		notifyFragmentReady(fragment);
	}
	
	@Override
	public final void lazyLoad() {
		super.lazyLoad();
		new LoadArtistsTask().execute();
	}
	
	final class LoadArtistsTask extends AsyncTask<Void, Void, List<ArtistInfo>> {

		@Override
		protected final List<ArtistInfo> doInBackground(Void... params) {
			MusicStore.getInstance();
			Context context = getContext();
			List<ArtistInfo> list = null;
			if (context != null) {
				// song count per artist
				String[] columns = {"artist", "count(artist) as count"};
				// Yields one result row per distinct artist value, counting the music rows that
				// share it. With artists X, Y, X, X the cursor yields X with 3 and Y with 1.
				Cursor cursor = MusicDbHelper.getDatabase(context).query("music", columns, null, null, "artist", null, null);
				if (cursor != null) {
					list = new ArrayList<ArtistInfo>();
					while (cursor.moveToNext()) {
						ArtistInfo artist = new ArtistInfo();
						artist.name = cursor.getString(cursor.getColumnIndex("artist"));
						// Columns are looked up by name, so the alias count in the projection must
						// stay in step with this lookup.
						artist.count = cursor.getInt(cursor.getColumnIndex("count"));
						list.add(artist);
					}
					cursor.close();
				}
			}
			// Handed to onPostExecute, which swaps it in on the UI thread. It is null when the
			// context or the cursor is missing.
			return list;
		}
		
		@Override
		protected final void onPostExecute(List<ArtistInfo> result) {
			super.onPostExecute(result);
			// A null result leaves any earlier list and adapter in place. An empty list still
			// replaces them and shows a footer total of 0.
			if (isAdded() && result != null) {
				artists = result;
				adapter = new ArtistAdapter();
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(ArtistFragment.this);
				footer.setCount(R.plurals.local_artist_num, artists.size());
			}
		}
		
	}
	
	final class ArtistAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return artists.size();
		}

		@Override
		public final Object getItem(int position) {
			return getArtist(position);
		}
		
		private ArtistInfo getArtist(int position) {
			return artists.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ArtistViewHolder holder;
			if (convertView == null) {
				holder = new ArtistViewHolder();
				convertView = View.inflate(getContext(), R.layout.local_music_artist_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.local_artist);
				holder.count = (TextView) convertView.findViewById(R.id.local_artist_song_num);
				convertView.setTag(holder);
			} else {
				holder = (ArtistViewHolder) convertView.getTag();
			}
			
			ArtistInfo artist = getArtist(position);
			holder.name.setText(artist.name);
			// The count picks the plural form and also fills in the number in the text.
			holder.count.setText(getResources().getQuantityString(R.plurals.local_music_num, artist.count, artist.count));
			
			return convertView;
		}
	}
	
	final static class ArtistViewHolder {
		TextView name;
		TextView count;
	}
}
