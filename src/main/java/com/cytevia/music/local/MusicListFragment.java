/*
 * Shows a list of songs held in musicList through a SelectableListAdapter and plays the tapped
 * song through a MusicServiceClient, which is created in onCreate, connected in onActivityCreated
 * and released in onDestroyView. Once the connection reports ready, a player listener is
 * registered so that each song change marks the matching row as selected. queueId names the play
 * queue this list stands for; it survives recreation through the saved state and decides whether a
 * tap must replace the service's playlist before playing. Row popup-menu and favourite actions
 * write their changes to MusicStore, update the service, notify the optional OnMusicActionListener
 * and send a reload broadcast tagged with simpleName.
 */
package com.cytevia.music.local;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.adapter.SelectableListAdapter;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.Playlist;
import com.cytevia.music.service.MusicServiceClient;
import com.cytevia.music.service.PlayerListenerAdapter;
import com.cytevia.music.util.DurationFormat;
import com.cytevia.music.util.FileStorage;
import com.cytevia.music.util.ThemeUtils;
import com.cytevia.music.util.ToastUtils;
import com.cytevia.music.view.ThemedDialogs.ThemedDialogBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 *
 * 展示音频列表的 Fragment
 */
public class MusicListFragment extends BaseMusicFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the runtime subclass name, because getClass() is virtual; it is the "from" tag of
     * every reload broadcast sent here, so a receiver such as PlaylistDetailFragment can skip
     * broadcasts it sent itself.
     */
    public String simpleName = getClass().getSimpleName();

    /**
     * Optional, and checked for null before each call; the action codes passed are 1 for a
     * favourite toggle, 2 for a file deletion and 3 for a removal from a playlist.
     */
    OnMusicActionListener listener;

    public MusicServiceClient mediaService;

    public List<Music> musicList;

    public SelectableListAdapter musicAdapter;

    public ListView listView;

    protected ImageView favouriteImage;

    /**
     * Compared with the service's current playlist id on every tap; it stays 0 unless a subclass
     * sets it or a saved state restores it.
     */
    int queueId;

    /**
     * Subclasses override this; PlaylistDetailFragment returns 1.
     */
    public int getViewType() {
        return 0;
    }

    /**
     * Hook that runs only when a song turns into a favourite (0 to 1), not when the mark is
     * cleared.
     */
    protected void onFavouriteChanged() { }

	public interface OnMusicActionListener{
        void onMusicAction(Music music, int action);
    }

    /**
     * Listener registration waits for onReady, which the connection started in onActivityCreated
     * reports, instead of being done right after connect.
     */
    MusicServiceClient.ConnectionCallback serviceCallback = new MusicServiceClient.ConnectionCallback() {
        @Override
        public void onReady() {
            mediaService.addListener(musicListener);
        }
    };

    /**
     * Only song changes matter here; they move the selection highlight through updateMusic.
     */
    PlayerListenerAdapter musicListener = new PlayerListenerAdapter(){
        @Override
        public void onSongChanged(Music music) {
            updateMusic(music);
        }
    };


    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // Guarded because listView stays null until a subclass or the base setup assigns it.
        if (listView != null){
            listView.setFastScrollEnabled(true);
            ThemeUtils.tintFastScroll(getContext(), listView);
        }
    }

    /**
     * A null adapter is skipped, for example when a song change arrives before the list has been
     * built.
     */
    public final void updateMusic(Music music) {
        if (musicAdapter != null) {
            musicAdapter.setSelected(music);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Creating the client here means it already exists when onActivityCreated calls connect
        // and when onDestroyView releases it.
        mediaService = new MusicServiceClient(getContext());
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        mediaService.connect(serviceCallback);
        // queueId is restored only when the key is present; otherwise it keeps its current value.
        if (savedInstanceState != null && savedInstanceState.containsKey("queue_id")) {
            queueId = savedInstanceState.getInt("queue_id");
        }
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onActivityCreated.
		outState.putInt("queue_id", queueId);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter and click listener keeps the destroyed view from holding this
        // fragment; fast scroll is turned off as well.
        if (listView != null){
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
            listView.setFastScrollEnabled(false);
        }
        // The listener is removed before unbinding so that no later song change reaches
        // updateMusic after the view is gone.
        mediaService.removeListener(musicListener);
        mediaService.unbindService();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Music music = musicAdapter.getItemAt(position);
        updateMusic(music);
        //不同专辑或者不同歌单，需要改变播放列表
        if (queueId != mediaService.getPlaylistId()) {
            mediaService.setPlaylist(musicList, queueId);
        }
        mediaService.playSong(music);
	}

    /**************************************--歌曲列表—*****************************************/
    public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

		/**
		 * The row's song, fixed when the menu is set up, so every action applies to that row.
		 */
		Music music;
		
		public MenuItemClickListener(Music music) {
			super();
			this.music = music;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_add_to:
				showAddToPlaylistDialog();
				break;
			case R.id.action_share:
				shareMusic();
				break;
			case R.id.action_bell:
				setMusicAsBell();
				break;
            case R.id.action_property:
                showMusicInfo();
                break;
			case R.id.action_delete:
				showMusicDeleteDialog();
				break;
			case R.id.action_remove:
				showMusicRemoveDialog();
				break;
			default:
				break;
			}
			// Returns false for every item, handled or not.
			return false;
		}

        private void showAddToPlaylistDialog() {
            List<Playlist> playlists = MusicStore.getInstance().getPlaylists(getContext());
            int size = playlists.size();
            // 第一项用于新建歌单，其余为已有歌单
            String[] items = new String[size + 1];
            // Index 0 is the create entry and index i + 1 is playlists.get(i); with 2 playlists
            // the array has 3 items, and the list is passed on so the listener can map a chosen
            // index back to its playlist.
            items[0] = getString(R.string.create_playlist);
            for (int i = 0; i < size; i++) {
                items[i + 1] = playlists.get(i).name;
            }
            ThemedDialogBuilder dialogBuilder = new ThemedDialogBuilder(getContext());
            dialogBuilder.setTitle(getString(R.string.action_add_to)).setItems(items, new AddToPlaylistListener(
                    MusicListFragment.this, music, new CompletionCallback() {
                @Override
                public void onComplete() {
                    sendReloadBroadcast(simpleName);
                }
            }, playlists));
            dialogBuilder.create().show();
        }

        private void shareMusic() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            // music.data is the file path; FileStorage turns it into the Uri that is shared.
            intent.putExtra(Intent.EXTRA_STREAM, FileStorage.getFileUri(getContext(), music.data));
            startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
        }

        private void setMusicAsBell() {
            // 没有修改系统设置的权限时，先跳转到授权界面
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity())) {
                Activity activity = getActivity();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
                    // The request goes through the activity with code 12, so its result reaches
                    // the activity, not this fragment; the method then returns without showing the
                    // ringtone dialog, and the user has to pick the action again.
                    activity.startActivityForResult(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS",
                            Uri.parse("package:" + activity.getPackageName())), 12);
                }
                return;
            }
            ThemedDialogBuilder dialogBuilder = new ThemedDialogBuilder(getContext());
            dialogBuilder.setTitle(getString(R.string.action_bell)).setItems(
                    getResources().getStringArray(R.array.music_bell_actions),
                    new SetRingtoneListener(MusicListFragment.this, music));
            dialogBuilder.create().show();
        }

		private void showMusicInfo() {
            View alertView = View.inflate(getContext(), R.layout.alert_music_info, null);
            TextView titleView = (TextView) alertView.findViewById(R.id.music_info_title);
            TextView artistView = (TextView) alertView.findViewById(R.id.music_info_artist);
            TextView albumView = (TextView) alertView.findViewById(R.id.music_info_album);
            TextView durationView = (TextView) alertView.findViewById(R.id.music_info_duration);
            TextView sizeView = (TextView) alertView.findViewById(R.id.music_info_size);
            TextView pathView = (TextView) alertView.findViewById(R.id.music_info_path);
            titleView.setText(BaseMusicFragment.normalizeTagValue(music.title));
            artistView.setText(BaseMusicFragment.normalizeTagValue(music.artist));
            albumView.setText(BaseMusicFragment.normalizeTagValue(music.album));
            String duration = BaseMusicFragment.normalizeTagValue(music.duration);
            // When the normalized value is the "<unknown>" text it is shown as it is; otherwise it
            // is parsed as an integer and formatted by DurationFormat.
            durationView.setText(!duration.equals("<unknown>") ? DurationFormat.formatDuration(Integer.parseInt(duration)) : duration);
            // The byte length shifted right by 10 is whole kilobytes, rounded down: 5,767,168
            // bytes gives 5632 KB, which is 1024 or more and so shows as 5632 / 1024.0 = "5.50
            // MB", while 500 KB shows as "500 KB".
            long size = new File(music.data).length() >>> 10;
            DecimalFormat format = new DecimalFormat("###.00");
            sizeView.setText(size < 1024L ? size + " KB" : format.format(size / 1024.0) + " MB");
            pathView.setText(BaseMusicFragment.normalizeTagValue(music.data));

            ThemedDialogBuilder dialogBuilder = new ThemedDialogBuilder(getContext());
            dialogBuilder.setTitle(getString(R.string.music_info)).setView(alertView);
			dialogBuilder.setPositiveButton(R.string.music_info_modify, new ModifyMusicInfoListener(
                    MusicListFragment.this, music, new CompletionCallback() {
                @Override
                public void onComplete() {
                    // After an edit the song is written back, its row redrawn and other lists told
                    // to reload.
                    MusicStore.getInstance().musicDao.update(getContext(), music);
                    musicAdapter.notifyDataSetChanged();
                    sendReloadBroadcast(simpleName);
                }
            }));
			dialogBuilder.create().show();
		}

		private void showMusicDeleteDialog() {
            View alertView = View.inflate(getContext(), R.layout.alert_music_delete_layout, null);
            CheckBox alertCheck = (CheckBox) alertView.findViewById(R.id.alert_delete_check);
            ThemedDialogBuilder dialogBuilder = new ThemedDialogBuilder(getContext());
            // The file path is the message, so the user sees which file is affected.
            dialogBuilder.setTitle(getString(R.string.title_delete)).setMessage(music.data).setView(alertView);

			dialogBuilder.setPositiveButton(R.string.action_ok, new DeleteMusicListener(
                    MusicListFragment.this, alertCheck, music, new CompletionCallback() {
                @Override
                public void onComplete() {
                    // Removes the song from the store, the player queue and this list in that
                    // order, then notifies; an emptied list asks for a reload.
                    MusicStore.getInstance().deleteMusic(getContext(), music.musicId);
                    mediaService.removeSong(music);
                    musicList.remove(music);
                    musicAdapter.notifyDataSetChanged();
                    if (listener != null){
                        listener.onMusicAction(music, 2);
                    }
                    sendReloadBroadcast(simpleName);
                    if (musicList.size() == 0) {
                        requestReload();
                    }
                }
            }));

			dialogBuilder.create().show();
		}

		private void showMusicRemoveDialog() {
			// Reads the "playlist" argument, so this action needs a fragment that was given one.
			final Playlist playlist = (Playlist)getArguments().getSerializable("playlist");
            ThemedDialogBuilder dialogBuilder = new ThemedDialogBuilder(getContext());

			String message = getString(R.string.remove_music_from_playlist, music.title, playlist.name);
            dialogBuilder.setTitle(getString(R.string.title_remove)).setMessage(message);
			dialogBuilder.setPositiveButton(R.string.action_ok, new DeleteMusicRecordListener(
                    MusicListFragment.this, music, new CompletionCallback() {
                @Override
                public void onComplete() {
                    // Only this list and the player queue are updated here, and unlike deletion an
                    // emptied list does not trigger requestReload.
                    musicList.remove(music);
                    musicAdapter.notifyDataSetChanged();
                    if (listener != null){
                        listener.onMusicAction(music, 3);
                    }
                    mediaService.removeSong(music);
                    sendReloadBroadcast(simpleName);
                }
            }) );
			dialogBuilder.create().show();	
		}
	}

	public final class FavouriteClickListener implements View.OnClickListener{
	    private Music music;

        public FavouriteClickListener(Music music) {
            this.music = music;
        }

        @Override
        public void onClick(View v) {
            // Only 0 counts as not favourite; any other value is reset to 0.
            if (music.favourite == 0) {
                music.favourite = 1;
                onFavouriteChanged();
                ToastUtils.showToast(getContext(), getString(R.string.collected_to_favourite));
            } else {
                music.favourite = 0;
                ToastUtils.showToast(getContext(), getString(R.string.canceled_to_unfavourite));
            }
            // The changed flag is saved, pushed to the service, reported with code 1, redrawn and
            // broadcast.
            MusicStore.getInstance().addMusic(getContext(), music);
            mediaService.updateSong(music);
            if (listener != null){
                listener.onMusicAction(music, 1);
            }
            musicAdapter.notifyDataSetChanged();
            sendReloadBroadcast(simpleName);
        }
    }
	
}
