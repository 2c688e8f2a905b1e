/*
 * Shows the user's library counts (tracks, favourites and playlists) and opens the matching list
 * screen on a tap. ScanCountTask does the counting off the main thread on every reload, and once
 * on view creation if storage permission is held. When the stored track count is zero, the task
 * scans the device first and shows a scan notice meanwhile. The host context must implement
 * RefreshListener, which the task calls when it finishes.
 */
package com.cytevia.music.panel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.fragment.HostedFragment;
import com.cytevia.music.local.FavouriteFragment;
import com.cytevia.music.local.LocalMusicFragment;
import com.cytevia.music.local.PlaylistsFragment;
import com.cytevia.music.model.MediaCount;
import com.cytevia.music.util.PermissionUtils;
import com.cytevia.music.util.ThemeUtils;
import com.cytevia.music.util.ToastUtils;

/**
 * 个人信息页面
 *
 * @see HostedFragment
 */
public final class MeFragment extends HostedFragment implements View.OnClickListener {

    TextView musicNumView;
    TextView favouriteNumView;
    TextView playlistNumView;

    /**
     * The attached context, cast in onAttach; a context that does not implement RefreshListener
     * makes attach throw ClassCastException.
     */
    RefreshListener listener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.main_me, container, false);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        listener = (RefreshListener) context;
    }

    @Override
    public final void initViews(View view) {
        super.initViews(view);
        // Needs the three views found in onViewCreated, so it must run after they are set.
        musicNumView.setTextColor(ThemeUtils.getThemeColor(getContext()));
        favouriteNumView.setTextColor(ThemeUtils.getThemeColor(getContext()));
        playlistNumView.setTextColor(ThemeUtils.getThemeColor(getContext()));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are found before super.onViewCreated runs. Counts load here only with storage
        // permission; without it the numbers stay as laid out until a reload broadcast.
        musicNumView = (TextView) view.findViewById(R.id.music_num);
        favouriteNumView = (TextView) view.findViewById(R.id.favourite_num);
        playlistNumView = (TextView) view.findViewById(R.id.playlist_num);
        view.findViewById(R.id.my_music_wrap).setOnClickListener(this);
        view.findViewById(R.id.my_favourite_wrap).setOnClickListener(this);
        view.findViewById(R.id.my_music_list_wrap).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
        if (PermissionUtils.hasStoragePermission(getContext())) {
            onReloadBroadcast(null);
        }
    }

    @Override
    public final void onReloadBroadcast(Intent intent) {
        super.onReloadBroadcast(intent);
        // Each reload starts a fresh task, since an AsyncTask instance can run only once.
        new ScanCountTask().execute();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_music_wrap:
                // While the count view still shows the scan notice, a scan is under way, so only
                // the notice is toasted and the track list is not opened.
                if (musicNumView.getText().toString().equals(getString(R.string.scan_tips))) {
                    ToastUtils.showToast(getActivity(), getString(R.string.scan_tips));
                } else {
                    notifyFragmentReady(new LocalMusicFragment());
                }
                break;
            case R.id.my_favourite_wrap:
                notifyFragmentReady(new FavouriteFragment());
                break;
            case R.id.my_music_list_wrap:
                notifyFragmentReady(new PlaylistsFragment());
                break;
            default:
                break;
        }
    }

    /**
     * Reads counts from MusicStore in the background. It publishes an empty progress update only
     * when a scan is needed, and the UI thread turns that into the scan notice.
     */
    final class ScanCountTask extends AsyncTask<Void, Void, MediaCount> {
        @Override
        protected MediaCount doInBackground(Void... params) {
            MusicStore musicStore = MusicStore.getInstance();
            MediaCount mediaCount = musicStore.musicDao.getSummary(getContext());
            // A stored count of zero triggers a full scan: the scan-tips text is shown first, and
            // the scan's total replaces the count. Either way playlistCount is recounted from the
            // playlists.
            if (mediaCount.count == 0) {
                publishProgress();
                mediaCount.count = musicStore.scanMusic(getContext());
            }
            mediaCount.playlistCount = musicStore.getPlaylists(getContext()).size();
            return mediaCount;
        }

        @Override
        protected void onPostExecute(MediaCount mediaCount) {
            super.onPostExecute(mediaCount);
            // The host reconnects to the player before the new numbers are filled in.
            listener.reconnectPlayer();
            musicNumView.setText(String.valueOf(mediaCount.count));
            // Favourites come unchanged from the stored summary; only count and playlistCount may
            // be replaced in the background step.
            favouriteNumView.setText(String.valueOf(mediaCount.favouriteCount));
            playlistNumView.setText(String.valueOf(mediaCount.playlistCount));
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread; onPostExecute later overwrites this text with the scanned
            // total.
            musicNumView.setText(getString(R.string.scan_tips));
        }
    }

    /**
     * Implemented by the hosting context so the fragment can ask it to reconnect the player after
     * counting.
     */
    public interface RefreshListener {
        void reconnectPlayer();
    }
}
