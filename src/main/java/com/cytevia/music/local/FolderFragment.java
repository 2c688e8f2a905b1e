/*
 * Lists music folders and their song counts, taken from MusicStore.getFolders. lazyLoad runs
 * LoadFoldersTask, which turns the folder map into an array off the UI thread. onPostExecute
 * installs the array with a new FolderAdapter, the click listener and the footer total. A click
 * passes the folder at that position, with the FOLDER filter name, to a new LocalDetailFragment
 * through notifyFragmentReady.
 */
package com.cytevia.music.local;

import android.content.Intent;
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
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.cache.filter.MusicFilter;
import com.cytevia.music.fragment.HostedFragment;
import com.cytevia.music.model.MusicFolder;
import com.cytevia.music.view.ListFooterView;

import java.util.Collection;
import java.util.HashMap;

/**
 * 本地音乐 -> 文件夹
 *
 */
public final class FolderFragment extends HostedFragment implements AdapterView.OnItemClickListener {
	
	private ListFooterView footer;
	private ListView listView;
	private MusicFolder[] folders;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.local_music_folder, container, false);
		footer = new ListFooterView(getContext());
		listView = (ListView) view.findViewById(R.id.local_listview);
		// With isSelectable false the footer ignores clicks, so positions that reach onItemClick
		// stay within folders.
		listView.addFooterView(footer, null, false);
		return view;
	}
	
	@Override
	public final void onReloadBroadcast(Intent intent) {
		super.onReloadBroadcast(intent);
		// Reloads happen on broadcast only while dataLoaded is true.
		if (dataLoaded) {
			lazyLoad();
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// The check covers a fragment whose view was never created. Detaching the adapter and
		// listener lets the list let go of this fragment.
		if (listView != null) {
			listView.setOnItemClickListener(null);
			listView.setAdapter(null);
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle argument = new Bundle();
		argument.putString("type", MusicFilter.FOLDER.name());
		// folders is assigned before the listener is set in onPostExecute, so the array exists
		// whenever a click arrives.
		argument.putSerializable("folder", folders[position]);
		LocalDetailFragment fragment = new LocalDetailFragment();
		fragment.setArguments(argument);
		notifyFragmentReady(fragment);
	}
	
	@Override
	public final void lazyLoad() {
		super.lazyLoad();
		new LoadFoldersTask().execute();
	}
	
	final class LoadFoldersTask extends AsyncTask<Void, Void, MusicFolder[]> {

		@Override
		protected final MusicFolder[] doInBackground(Void... params) {
			MusicStore.getInstance();
			HashMap<String, MusicFolder> folderMap = MusicStore.getFolders(getContext());
			
			// When the map is null, the result is null and folders keeps the previous array.
			if (folderMap != null) {
				Collection<MusicFolder> collection =  folderMap.values();
				// HashMap.values has no defined order, so the list order follows the map's
				// iteration rather than name or path. The array is sized to the collection, so
				// toArray fills it in place.
				return collection.toArray(new MusicFolder[collection.size()]);
			}
			return null;
		}
		
		@Override
		protected final void onPostExecute(MusicFolder[] result) {
			super.onPostExecute(result);
			// The array is swapped in here, on the UI thread. Nothing is shown until a first
			// non-null array exists. An empty array shows a footer count of 0.
			if (isAdded() && result != null) {
				folders = result;
				// The adapter is not kept in a field; each load attaches a new one that reads the
				// current folders array.
				listView.setAdapter(new FolderAdapter());
				listView.setOnItemClickListener(FolderFragment.this);
				footer.setCount(R.plurals.local_folder_num, folders.length);
			}
		}
		
	}
	
	public final class FolderAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			// getCount, getItem and getView read the folders field on each call, so they always
			// reflect the most recently assigned array.
			return folders.length;
		}

		@Override
		public final Object getItem(int position) {
			return getFolder(position);
		}
		
		private MusicFolder getFolder(int position) {
			return folders[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			FolderViewHolder holder;
			if (convertView == null) {
				holder = new FolderViewHolder();
				convertView = View.inflate(getContext(), R.layout.local_music_folder_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.local_music_folder);
				holder.songCount = (TextView) convertView.findViewById(R.id.local_music_folder_songs);
				holder.path = (TextView) convertView.findViewById(R.id.local_music_folder_path);
				convertView.setTag(holder);
			} else {
				holder = (FolderViewHolder) convertView.getTag();
			}
			
			MusicFolder folder = getFolder(position);
			holder.name.setText(folder.name);
			// The plural form is chosen by count, which is also the number shown.
			holder.songCount.setText(getResources().getQuantityString(R.plurals.local_music_num, folder.count, folder.count));
			holder.path.setText(folder.path);
			
			return convertView;
		}
	}
	
	final static class FolderViewHolder {
		TextView name;
		TextView path;
		TextView songCount;
	}
	
}
