/*
 * Shows the track list for one artist, album or folder picked on an earlier screen. onCreateView
 * reads the kind of list and the picked item from the arguments, shows the item's name as the
 * title and keeps keyName. onReloadBroadcast later passes keyName and the kind to searchMusic when
 * a reload comes from another screen. The overflow menu is built on the first tap and reused; it
 * opens the scan screen or a sort dialog whose completion refreshes this screen and then notifies
 * the others.
 */
package com.cytevia.music.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.activity.scan.ScanActivity;
import com.cytevia.music.cache.filter.MusicFilter;
import com.cytevia.music.model.AlbumInfo;
import com.cytevia.music.model.ArtistInfo;
import com.cytevia.music.model.MusicFolder;

/**
 * 歌手、专辑、文件夹等二级界面
 *
 * @see LocalPlaylistFragment
 */
public final class LocalDetailFragment extends LocalPlaylistFragment implements View.OnClickListener {
    /**
     * Lookup key for searchMusic: the artist or album name, or the folder path rather than the
     * folder's display name.
     */
    private String keyName;
    private TextView titleView;
    private ImageButton searchButton;
    private PopupMenu popupMenu;
    /**
     * Which kind of list this is; set from the "type" argument and passed back to searchMusic with
     * keyName.
     */
    private MusicFilter contentType;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.local_second_music, container, false);
        titleView = (TextView) view.findViewById(R.id.local_return_back);
        searchButton = (ImageButton) view.findViewById(R.id.local_search);
        favouriteImage = (ImageView) view.findViewById(R.id.local_favourite_image_big);

        titleView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        view.findViewById(R.id.local_menu).setOnClickListener(this);

        String title = "";
        Bundle bundle = getArguments();
        // valueOf needs "type" to name a MusicFilter constant exactly, so a missing or unknown
        // value throws before any view is returned. Each case then expects its own serializable
        // under "artist", "album" or "folder".
        contentType = MusicFilter.valueOf(bundle.getString("type"));
        switch (contentType) {
            case ARTIST:
                ArtistInfo artist = (ArtistInfo) bundle.getSerializable("artist");
                title = artist.name;
                keyName = title;
                break;
            case ALBUM:
                AlbumInfo album = (AlbumInfo) bundle.getSerializable("album");
                // title is still empty here, so this leaves it equal to the album name.
                title += album.name;
                keyName = title;
                break;
            case FOLDER:
                MusicFolder folder = (MusicFolder) bundle.getSerializable("folder");
                // Folders keep the path as the key, so two folders with the same name load
                // separate lists, while only the name is shown.
                keyName = folder.path;
                title = folder.name;
                break;
        }
        titleView.setText(title);
        return view;
    }

    @Override
    public final void onReloadBroadcast(Intent intent) {
        super.onReloadBroadcast(intent);
        // 广播不是本界面发出的才刷新数据
        if (!simpleName.equals(intent.getStringExtra("from"))) {
            // A null "from", as a bare Intent gives, never equals simpleName, so such a call
            // always reloads.
            searchMusic(keyName, contentType);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_return_back:
                requestReload();
                break;
            case R.id.local_menu:
                // Built on the first tap and kept, so the menu is inflated and its listener set
                // only once per fragment instance.
                if (popupMenu == null) {
                    // Anchored to the menu button, so the popup opens from it.
                    popupMenu = new PopupMenu(getContext(), getView().findViewById(R.id.local_menu));
                    getActivity().getMenuInflater().inflate(R.menu.local_menu_items, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.local_menu_scan:
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), ScanActivity.class);
                                    startActivity(intent);
                                    break;
                                case R.id.local_menu_sort:
                                    showSortDialog(new BaseMusicFragment.CompletionCallback() {
                                        @Override
                                        public void onComplete() {
                                            // A fresh Intent has no "from" extra, so this screen
                                            // reloads at once. The broadcast then carries
                                            // simpleName, so this screen skips it while other
                                            // screens reload.
                                            onReloadBroadcast(new Intent());
                                            sendReloadBroadcast(simpleName);
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                            // Returning false reports the item as not consumed; the chosen action
                            // has already run by then.
                            return false;
                        }
                    });
                }
                popupMenu.show();
                break;
            default:
                break;
        }
    }
}
