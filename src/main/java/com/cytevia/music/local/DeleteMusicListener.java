/*
 * Confirms a song deletion. When the checkbox is ticked, the song's file is deleted and its path
 * is handed to the media scanner. Either way the callback runs and a success toast shows.
 */
package com.cytevia.music.local;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.cytevia.music.R;
import com.cytevia.music.model.Music;
import com.cytevia.music.util.ToastUtils;

import java.io.File;

final class DeleteMusicListener implements DialogInterface.OnClickListener {

    final BaseMusicFragment host;
    final CheckBox deleteFileCheck;
    final Music music;
    final BaseMusicFragment.CompletionCallback callback;

    DeleteMusicListener(BaseMusicFragment fragment, CheckBox checkBox, Music music, BaseMusicFragment.CompletionCallback callback) {
        this.host = fragment;
        this.deleteFileCheck = checkBox;
        this.music = music;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (deleteFileCheck.isChecked()) {
            new File(music.data).delete();
            // The scan is requested after the delete, so the scanner looks at the path once the
            // file is gone.
            host.scanMediaFile(music.data);
        }
        // The callback is called without a null check, so callers must pass one.
        callback.onComplete();
        ToastUtils.showToast(host.getContext(), host.getString(R.string.music_info_delete_success));
    }

}
