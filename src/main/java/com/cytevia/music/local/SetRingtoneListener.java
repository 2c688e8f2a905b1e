/*
 * Makes a song a system sound. Index 0 sets the ringtone, 1 the notification sound and 2 all of
 * them. Any media store row for the song's path is deleted, a new one is inserted with the
 * matching flag, and the new row's URI is set as the default for the chosen types.
 */
package com.cytevia.music.local;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.cytevia.music.R;
import com.cytevia.music.model.Music;
import com.cytevia.music.util.ToastUtils;

final class SetRingtoneListener implements DialogInterface.OnClickListener {

    final BaseMusicFragment host;
    final Music music;

    SetRingtoneListener(BaseMusicFragment fragment, Music music) {
        this.host = fragment;
        this.music = music;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any other index leaves type at -1 with no flag set, though the row is still rewritten.
        int type = -1;
        ContentValues values = new ContentValues();
        switch (which) {
            case 0:
                type = RingtoneManager.TYPE_RINGTONE;
                values.put("is_ringtone", true);
                break;
            case 1:
                type = RingtoneManager.TYPE_NOTIFICATION;
                values.put("is_notification", true);
                break;
            case 2:
                type = RingtoneManager.TYPE_ALL;
                values.put("is_music", true);
                break;
        }
        values.put(MediaStore.MediaColumns.DATA, music.data);
        values.put(MediaStore.MediaColumns.TITLE, music.title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

        // The content URI is picked from the path, so internal and external files go to their own
        // tables.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(music.data);
        // The old row for this path is deleted first, so the insert leaves a single row for the
        // file.
        host.getContext().getContentResolver().delete(uri,
                MediaStore.MediaColumns.DATA + "=?", new String[]{music.data});
        Uri newUri = host.getContext().getContentResolver().insert(uri, values);
        // The newly inserted row becomes the default sound for the chosen type; for all sounds, for
        // the ringtone, the notification sound and the alarm each, as the setting takes one type.
        for (int each : type == RingtoneManager.TYPE_ALL ? new int[]{RingtoneManager.TYPE_RINGTONE,
                RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM} : new int[]{type}) {
            RingtoneManager.setActualDefaultRingtoneUri(host.getContext(), each, newUri);
        }
        ToastUtils.showToast(host.getContext(), host.getString(R.string.setting_success));
    }

}
