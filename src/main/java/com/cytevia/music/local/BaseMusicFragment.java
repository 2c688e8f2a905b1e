/*
 * Base class for music fragments, giving shared dialog and media helpers. It has a tag-value
 * normalizer, a sort chooser that saves the chosen order key in settings, and a create-playlist
 * flow that reports the new id. It also sends a reload broadcast and asks the media scanner to
 * look at a path. Results reach callers through the two callback interfaces rather than through
 * return values.
 */
package com.cytevia.music.local;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.cytevia.music.R;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.dialog.CreatePlaylistDialog;
import com.cytevia.music.fragment.HostedFragment;
import com.cytevia.music.model.Playlist;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.ToastUtils;
import com.cytevia.music.view.ThemedDialogs;

/**
 * Music相关的Fragment的基类
 */
public class BaseMusicFragment extends HostedFragment {

    /**
     * Runs after an action has changed data the caller shows, so the caller can refresh.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Receives the id of the playlist made by showCreatePlaylistDialog, which is also the id of an
     * existing playlist with the same name.
     */
    public interface PlaylistIdCallback {
        void onPlaylistCreated(String playlistId);
    }

    //检查名称是否为null或空白
    public static String normalizeTagValue(String source) {
        if (TextUtils.isEmpty(source)) {
            return "<unknown>";
        }
        String text = source.trim();
        // After trimming, a blank value, "null" in any case, or any text containing lowercase
        // "unknown" becomes "<unknown>". For example, "  Pop " gives "Pop", but "Unknown Artist"
        // comes back as is because contains is case-sensitive.
        if ("".equals(text) || text.equalsIgnoreCase("null") || text.contains("unknown")) {
            return "<unknown>";
        }
        return text;
    }

    public final void showSortDialog(final CompletionCallback callback) {
        // These keys are read by the same index as the labels in R.array.music_sortby, so the two
        // arrays must stay in the same order.
        final String[] sortValues = getResources().getStringArray(R.array.music_sortby_map);
        String orderName = AppSettings.getMusicOrderName(getContext());
        // If the saved order name matches no key, the first entry is preselected.
        int selectedIndex = 0;
        for (int i = 0; i < sortValues.length; i++) {
            if (sortValues[i].equals(orderName)) {
                selectedIndex = i;
                break;
            }
        }

        final int checkedIndex = selectedIndex;
        new ThemedDialogs.ThemedDialogBuilder(getContext())
                .setTitle(getString(R.string.music_sort))
                .setSingleChoiceItems(R.array.music_sortby, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping the already-checked entry only closes the dialog; the setting is
                        // left as is and the callback does not run.
                        if (checkedIndex != which) {
                            AppSettings.putStringSetting(getContext(), "musicOrderName", sortValues[which]);
                            callback.onComplete();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public final void showCreatePlaylistDialog(final PlaylistIdCallback callback) {
        CreatePlaylistDialog createDialog = new CreatePlaylistDialog(getContext());
        createDialog.showDialog(new CreatePlaylistDialog.NameCallback() {
            @Override
            public void onNameConfirmed(String name) {
                Playlist playlist = new Playlist();
                // The id is the name's hashCode as a decimal string, so the same name always gives
                // the same id; for example, "a" gives "97".
                playlist.playlistId = name.hashCode() + "";
                playlist.name = name;
                playlist.icon = "";
                playlist.dateAdded = System.currentTimeMillis();
                playlist.dateModified = System.currentTimeMillis();
                // A result of -2 only adds a toast; the callback still gets the id, so callers go
                // on to use the existing playlist of that name.
                if (MusicStore.getInstance().createPlaylist(getContext(), playlist) == -2) {
                    ToastUtils.showToast(getContext(), R.string.existed_same_playlist);
                }
                if (callback != null) {
                    callback.onPlaylistCreated(playlist.playlistId);
                }
            }
        }, "");
    }

    public final void sendReloadBroadcast(String from) {
        Intent intent = new Intent("com.cytevia.music.RELOAD_MUSIC");
        intent.putExtra("from", from);
        // getActivity() must be non-null here, so this is only valid while the fragment is
        // attached.
        getActivity().sendBroadcast(intent);
    }

    public final void scanMediaFile(String path) {
        try {
            // Passes one path with no MIME type and no completion listener. Any exception is
            // printed and swallowed, so callers never see a scan failure.
            MediaScannerConnection.scanFile(getContext(), new String[]{path}, new String[]{null}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
