/*
 * Lists the user's playlists and lets them be opened, created, renamed and deleted.
 * LoadPlaylistsTask reads the list off the main thread into the shared playlists field, and
 * onPostExecute installs a new PlaylistAdapter that reads that field directly and keeps the footer
 * count in step. Loads start 300 ms after the view is created, on RESULT_OK from the song picker,
 * and on reload broadcasts not tagged "PlaylistFragment". Changes made here are broadcast with
 * that tag, so this fragment skips its own broadcasts. Tapping a row hands a
 * PlaylistDetailFragment carrying that playlist to notifyFragmentReady.
 */
package com.cytevia.music.local;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.PlaylistSelectMusicActivity;
import com.cytevia.music.cache.MusicDbHelper;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.dialog.CreatePlaylistDialog;
import com.cytevia.music.model.Playlist;
import com.cytevia.music.util.ToastUtils;
import com.cytevia.music.view.ListFooterView;
import com.cytevia.music.view.ThemedDialogs.ThemedDialogBuilder;

import java.util.List;

/**
 * 展示歌单列表
 */
public final class PlaylistsFragment extends BaseMusicFragment implements AdapterView.OnItemClickListener {

    /**
     * Replaced as a whole by each LoadPlaylistsTask: written in the background and read by the
     * adapter on the main thread.
     */
    private List<Playlist> playlists;
    /**
     * Null until the first load completes; a new instance replaces it on each load.
     */
    private PlaylistAdapter adapter;

    private ListFooterView footerView;
    private ListView listView;
    private TextView backText;
    private TextView createText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.local_playlists, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化视图
        footerView = new ListFooterView(getContext());
        listView = (ListView)view.findViewById(R.id.local_listview);
        listView.setOnItemClickListener(this);
        // The footer is added as not selectable, so clicks reach onItemClick only for playlist
        // rows; its text is the playlist count set in the adapter's notifyDataSetChanged.
        listView.addFooterView(footerView, null, false);

        backText = (TextView) view.findViewById(R.id.return_back);
        backText.setText(getResources().getString(R.string.my_playlist));
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReload();
            }
        });
        createText = (TextView) view.findViewById(R.id.nav_right);
        createText.setText(getString(R.string.create));
        createText.setVisibility(View.VISIBLE);
        createText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreatePlaylistDialog(new PlaylistIdCallback() {
                    @Override
                    public void onPlaylistCreated(String playlistId) {
                        // Runs after the create dialog reports a new playlist.
                        adapter.notifyDataSetChanged();
                        // Tagged "PlaylistFragment" so that this fragment's own onReloadBroadcast
                        // ignores it.
                        sendReloadBroadcast("PlaylistFragment");
                    }
                });
            }
        });

        // 加载歌单列表
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the 300 ms delay; the load is then
                // skipped.
                if (isAdded())
                    new LoadPlaylistsTask().execute();
            }
        }, 300L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK reloads; both add entries use code 1.
        if (resultCode == Activity.RESULT_OK) {// 添加歌曲后刷新列表
            new LoadPlaylistsTask().execute();
        }
    }

    @Override
    public void onReloadBroadcast(Intent intent) {
        super.onReloadBroadcast(intent);
        String from = intent.getStringExtra("from");
        // Calling equals on the literal also handles a missing "from" extra, which counts as
        // another sender.
        if (!"PlaylistFragment".equals(from)) {
            new LoadPlaylistsTask().execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
        }
        if (backText != null) {
            backText.setOnClickListener(null);
        }
        if (createText != null) {
            createText.setOnClickListener(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The position indexes playlists directly, since the non-selectable footer never produces
        // a click.
        bundle.putSerializable("playlist", adapter.getPlaylist(position));
        PlaylistDetailFragment detailFragment = new PlaylistDetailFragment();
        detailFragment.setArguments(bundle);
        notifyFragmentReady(detailFragment);
    }

    final class LoadPlaylistsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            playlists = MusicStore.getInstance().getPlaylists(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The task may finish after the fragment is detached or before any list was read; then
            // no adapter is set.
            if (isAdded() && playlists != null) {
                adapter = new PlaylistAdapter();
                listView.setAdapter(adapter);
            }
        }
    }

    static final class PlaylistViewHolder {
        TextView nameView;
        TextView countView;
        ImageView moreView;
    }

    final class PlaylistAdapter extends BaseAdapter {

        PlaylistAdapter() {
            // Runs the override below once so the footer count is right as soon as the adapter
            // exists.
            notifyDataSetChanged();
        }

        public Playlist getPlaylist(int position) {
            return playlists.get(position);
        }

        @Override
        public int getCount() {
            return playlists.size();
        }

        @Override
        public Object getItem(final int position) {
            return getPlaylist(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id because rows have no numeric key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PlaylistViewHolder viewHolder;
            // A recycled row reuses the holder stored in its tag; a new row is inflated and its
            // views looked up once.
            if (convertView == null) {
                viewHolder = new PlaylistViewHolder();
                convertView = View.inflate(getContext(), R.layout.local_playlist_item, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.local_playlist_name);
                viewHolder.countView = (TextView) convertView.findViewById(R.id.local_playlist_num);
                viewHolder.moreView = (ImageView) convertView.findViewById(R.id.local_playlist_more);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PlaylistViewHolder) convertView.getTag();
            }

            final Playlist playlist = getPlaylist(position);
            viewHolder.nameView.setText(playlist.name);
            // playlist.size chooses the plural form and also fills in the number.
            String countString = getResources().getQuantityString(R.plurals.local_music_num, playlist.size, playlist.size);
            viewHolder.countView.setText(countString);

            // A new menu is built on every bind and anchored to this row's more icon, so its
            // listener works on the playlist now shown in the row.
            final PopupMenu popupMenu = new PopupMenu(getContext(), viewHolder.moreView);
            getActivity().getMenuInflater().inflate(R.menu.local_playlist_actions, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_add:
                            Intent intent = new Intent(getContext(), PlaylistSelectMusicActivity.class);
                            intent.putExtra("_id", playlist.playlistId);
                            // Request code 1; on RESULT_OK onActivityResult reloads the list.
                            startActivityForResult(intent, 1);
                            break;
                        case R.id.action_modify:
                            new CreatePlaylistDialog(getContext()).showDialog(new CreatePlaylistDialog.NameCallback() {
                                @Override
                                public void onNameConfirmed(String name) {
                                    MusicStore store = MusicStore.getInstance();
                                    Context context = getContext();
                                    long id;
                                    // 已存在同名歌单时返回 -2
                                    if (store.playlistDao.containsPlaylistName(name)) {
                                        // -2 is the marker for a name already in use and cannot
                                        // come from update, which returns a row count.
                                        id = -2L;
                                    } else {
                                        SQLiteDatabase database = MusicDbHelper.getDatabase(context);
                                        ContentValues values = new ContentValues();
                                        values.put("name", name);
                                        values.put("icon", playlist.icon);
                                        values.put("date_added", playlist.dateAdded);
                                        values.put("date_modified", playlist.dateModified);
                                        // update returns the number of rows changed, e.g. 1 when
                                        // the id matched, and the icon and dates are kept.
                                        id = database.update("playlist", values, "_id = ?", new String[]{playlist.playlistId});
                                    }
                                    // Any value other than -2, including 0 rows, takes the rename
                                    // branch.
                                    if (id == -2) {
                                        ToastUtils.showToast(getContext(), getString(R.string.existed_same_playlist));
                                    } else {
                                        // The icon and dates are written back with their existing
                                        // values. The list is read again: a reload elsewhere may
                                        // have replaced the entry this row was drawn from.
                                        playlist.name = name;
                                        new LoadPlaylistsTask().execute();
                                    }
                                }
                            }, playlist.name);
                            break;
                        case R.id.action_delete:
                            ThemedDialogBuilder dialogBuilder = new ThemedDialogBuilder(getContext());
                            dialogBuilder.setTitle(getString(R.string.title_delete));
                            dialogBuilder.setMessage(playlist.name);
                            dialogBuilder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MusicStore store = MusicStore.getInstance();
                                    Context context = getContext();
                                    // The store's cached entry is dropped only if the playlist row
                                    // was actually deleted.
                                    if (MusicDbHelper.getDatabase(context)
                                            .delete("playlist", "_id = ?", new String[]{playlist.playlistId}) > 0) {
                                        store.playlistDao.playlists.remove(playlist);
                                    }
                                    // The song entries for the playlist are deleted whether or not
                                    // the playlist row was.
                                    String playlistId = playlist.playlistId;
                                    MusicDbHelper.getDatabase(context)
                                            .delete("playlistDetails", "playlistId = ?", new String[]{playlistId});
                                    // Redraws the rows and resets the footer count.
                                    notifyDataSetChanged();
                                    sendReloadBroadcast("PlaylistFragment");
                                    ToastUtils.showToast(getContext(), getString(R.string.music_info_delete_success));
                                }
                            });
                            dialogBuilder.create().show();
                            break;
                        default:
                            break;
                    }
                    // Returns false for every item.
                    return false;
                }
            });
            viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenu.show();
                }
            });
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Keeps the footer count equal to playlists.size(), so playlists must be non-null
            // whenever this runs.
            footerView.setCount(R.plurals.local_playlist_num, playlists.size());
        }
    }
}
