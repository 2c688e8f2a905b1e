/*
 * Shows the songs of the single playlist passed in the "playlist" argument, using the list
 * behaviour it inherits. The header shows the playlist name; tapping it calls requestReload, and
 * the add button opens PlaylistSelectMusicActivity with the playlist id, which on RESULT_OK
 * reloads this list and broadcasts the change. Reload broadcasts from other fragments start a
 * PlaylistLoadTask for this playlist, while broadcasts this fragment sent itself are ignored.
 */
package com.cytevia.music.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.PlaylistSelectMusicActivity;
import com.cytevia.music.model.Playlist;

/**
 * 歌单中的音乐列表
 */
public final class PlaylistDetailFragment extends LocalPlaylistFragment {

    /**
     * Set in onCreate from the arguments, before onCreateView reads its name.
     */
    private Playlist playlist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.local_playlist_details, container, false);
        TextView returnBack = (TextView) rootView.findViewById(R.id.return_back);
        returnBack.setText(playlist.name);
        returnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReload();
            }
        });

        TextView navRight = (TextView) rootView.findViewById(R.id.nav_right);
        navRight.setText(getString(R.string.add));
        navRight.setVisibility(View.VISIBLE);
        navRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PlaylistSelectMusicActivity.class);
                intent.putExtra("_id", playlist.playlistId);
                // Request code 1; the result is handled in onActivityResult below.
                startActivityForResult(intent, 1);
            }
        });
        favouriteImage = (ImageView)rootView.findViewById(R.id.local_favourite_image_big);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {// 添加歌曲后刷新列表
            // An empty Intent has no "from" extra, so the own-sender check passes and the list is
            // reloaded here before other fragments are told.
            onReloadBroadcast(new Intent());
            sendReloadBroadcast(simpleName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        playlist = (Playlist)bundle.getSerializable("playlist");
    }

    @Override
    public void onReloadBroadcast(Intent intent) {
        super.onReloadBroadcast(intent);
        String from = intent.getStringExtra("from");
        if (!simpleName.equals(from)){//对于从自己发出的广播，不做处理
            new PlaylistLoadTask(playlist.playlistId).execute();
        }
    }

    @Override
    public int getViewType() {
        // Distinguishes this view from the base list, which returns 0.
        return 1;
    }

}
