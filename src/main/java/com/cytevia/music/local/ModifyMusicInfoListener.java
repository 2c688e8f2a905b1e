/*
 * Edits a song's title, artist and album and writes them into the audio file's tag. A tap opens a
 * second dialog with the three fields prefilled with normalized values. Save copies each non-empty
 * field into the Music object, then writes all three into the tag with jaudiotagger. It then
 * refreshes the size for non-http paths, runs the callback and requests a media scan. Since the
 * Music object is changed before the write, the new values stay in memory even when the write
 * throws and the failure toast shows.
 */
package com.cytevia.music.local;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cytevia.music.R;
import com.cytevia.music.model.Music;
import com.cytevia.music.util.ToastUtils;
import com.cytevia.music.view.ThemedDialogs;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

final class ModifyMusicInfoListener implements DialogInterface.OnClickListener {

    final BaseMusicFragment fragment;
    final Music music;
    final BaseMusicFragment.CompletionCallback callback;

    ModifyMusicInfoListener(BaseMusicFragment fragment, Music music, BaseMusicFragment.CompletionCallback callback) {
        this.fragment = fragment;
        this.music = music;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final View dialogView = View.inflate(fragment.getContext(), R.layout.alert_modify_music_info, null);

        final EditText title = (EditText) dialogView.findViewById(R.id.music_info_title);
        final EditText artist = (EditText) dialogView.findViewById(R.id.music_info_artist);
        final EditText album = (EditText) dialogView.findViewById(R.id.music_info_album);

        // Missing values show as "<unknown>", so saving without editing writes that placeholder
        // into both the Music object and the tag.
        title.setText(BaseMusicFragment.normalizeTagValue(music.title));
        artist.setText(BaseMusicFragment.normalizeTagValue(music.artist));
        album.setText(BaseMusicFragment.normalizeTagValue(music.album));
        title.requestFocus();
        // Puts the cursor at the end of the title text.
        title.setSelection(title.getText().length());

        new ThemedDialogs.ThemedDialogBuilder(fragment.getContext())
                .setTitle(fragment.getString(R.string.music_info))
                .setView(dialogView)
                .setPositiveButton(R.string.action_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An emptied field keeps the old value; text of spaces only is not empty,
                        // so it is saved as typed.
                        if (!TextUtils.isEmpty(title.getText().toString())) {
                            music.title = title.getText().toString();
                        }
                        if (!TextUtils.isEmpty(artist.getText().toString())) {
                            music.artist = artist.getText().toString();
                        }
                        if (!TextUtils.isEmpty(album.getText().toString())) {
                            music.album = album.getText().toString();
                        }
                        try {
                            File file = new File(music.data);
                            // The Android option is set on the shared jaudiotagger options before
                            // every read.
                            TagOptionSingleton.getInstance().setAndroid(true);
                            AudioFile audioFile = AudioFileIO.read(file);
                            // getTagOrCreateDefault makes a tag when the file has none, and setTag
                            // attaches it so commit writes it out.
                            Tag tag = audioFile.getTagOrCreateDefault();
                            audioFile.setTag(tag);
                            tag.setField(FieldKey.TITLE, music.title);
                            tag.setField(FieldKey.ARTIST, music.artist);
                            tag.setField(FieldKey.ALBUM, music.album);
                            // The edits reach the file here; any failure in the read or the commit
                            // goes to the catch below.
                            audioFile.commit();

                            if (!music.data.startsWith("http")) {
                                // The size is read again because writing the tag can change the
                                // file's length.
                                music.size = file.length();
                            }
                            callback.onComplete();
                            // The scan is requested after the commit, so the media store can pick
                            // up the new tags.
                            fragment.scanMediaFile(music.data);
                            ToastUtils.showToast(fragment.getContext(), fragment.getString(R.string.music_info_modify_success));
                        } catch (Exception e) {
                            // The callback also runs on failure, so the caller redraws with the
                            // edited in-memory values.
                            callback.onComplete();
                            ToastUtils.showToast(fragment.getContext(), fragment.getString(R.string.music_info_modify_failure));
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.action_cancel, null).show();
    }

}
