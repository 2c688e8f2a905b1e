/*
 * Handles a tap in a playlist-choice dialog and adds the held song to the chosen playlist. Index 0
 * opens the host's create-playlist dialog and adds the song to the playlist id it reports. Any
 * other index adds the song to the playlist at which - 1 in the held list. Both paths store the
 * link through MusicStore, run the optional callback, cancel the dialog and show a success toast.
 */
package com.cytevia.music.local;

import android.content.DialogInterface;

import com.cytevia.music.R;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.Playlist;
import com.cytevia.music.util.ToastUtils;

import java.util.List;

/**
 * The playlists list must hold the same playlists, in the same order, as the dialog entries that
 * follow the first.
 */
final class AddToPlaylistListener implements DialogInterface.OnClickListener {

    final BaseMusicFragment host;
    final Music music;
    final BaseMusicFragment.CompletionCallback callback;
    final List<Playlist> playlists;

    AddToPlaylistListener(BaseMusicFragment fragment, Music music, BaseMusicFragment.CompletionCallback callback, List<Playlist> playlists) {
        this.host = fragment;
        this.music = music;
        this.callback = callback;
        this.playlists = playlists;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (which == 0) {
            // In this branch the dialog stays open until a name is confirmed, and only then is it
            // cancelled and the toast shown.
            host.showCreatePlaylistDialog(new BaseMusicFragment.PlaylistIdCallback() {
                @Override
                public void onPlaylistCreated(String playlistId) {
                    MusicStore.getInstance().addToPlaylist(host.getContext(), playlistId, music);
                    if (callback != null) {
                        callback.onComplete();
                    }
                    dialog.cancel();
                    ToastUtils.showToast(host.getContext(), host.getString(R.string.add_music_success));
                }
            });
        } else {
            // Entry 0 is the create entry, so the list is shifted by one; for example, which = 3
            // picks playlists.get(2).
            MusicStore.getInstance().addToPlaylist(host.getContext(), playlists.get(which - 1).playlistId, music);
            if (callback != null) {
                callback.onComplete();
            }
            dialog.cancel();
            ToastUtils.showToast(host.getContext(), host.getString(R.string.add_music_success));
        }
    }

}
