/*
 * Removes one song from the playlist the host fragment is showing. It deletes the playlistDetails
 * row that joins that playlist's id to the song's id, then runs the callback and shows a toast.
 */
package com.cytevia.music.local;

import android.content.DialogInterface;

import com.cytevia.music.R;
import com.cytevia.music.cache.MusicDbHelper;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.Playlist;
import com.cytevia.music.util.ToastUtils;

/**
 * Requires the host to have been created with a Playlist stored under the "playlist" argument key.
 */
final class DeleteMusicRecordListener implements DialogInterface.OnClickListener {

    final BaseMusicFragment host;
    final Music music;
    final BaseMusicFragment.CompletionCallback callback;

    DeleteMusicRecordListener(BaseMusicFragment fragment, Music music, BaseMusicFragment.CompletionCallback callback) {
        this.host = fragment;
        this.music = music;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the song's link to the host's "playlist" argument is removed; the library record
        // and the audio file stay. Here callback must not be null.
        Playlist playlist = (Playlist) host.getArguments().getSerializable("playlist");
        // The placeholders bind in order: the playlist id first, then the music id. If no row
        // matches, nothing is deleted, but the toast still shows.
        MusicDbHelper.getDatabase(host.getContext()).delete(MusicDbHelper.TABLE_PLAYLIST_DETAILS,
                MusicDbHelper.PLAYLISTDETAILS_COLUMN_PLAYLISTID + " = ? AND " + MusicDbHelper.PLAYLISTDETAILS_COLUMN_MUSICID + " = ?",
                new String[]{playlist.playlistId, music.musicId});
        callback.onComplete();
        ToastUtils.showToast(host.getContext(), host.getString(R.string.music_info_delete_success));
    }

}
