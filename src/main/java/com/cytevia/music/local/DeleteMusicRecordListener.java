package com.cytevia.music.local;

import android.content.DialogInterface;

import com.cytevia.music.R;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.model.Music;
import com.cytevia.music.util.ToastUtils;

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
        // Only the library record is removed by id, and the audio file stays on disk. Here
        // callback must not be null.
        MusicStore.getInstance().deleteByMusicId(host.a(), music.musicId);
        callback.onComplete();
        ToastUtils.showToast(host.a(), host.a(R.string.music_info_delete_success));
    }

}
