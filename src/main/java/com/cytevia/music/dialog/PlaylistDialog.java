/*
 * Shows the player's current playlist in a drag-and-drop list. The song marked as playing is found
 * by comparing each item's musicId with playingId. A click plays that song, and a drag reorders
 * the list in place. A player listener keeps the mark on the right row while the dialog is open.
 * Dismissing the dialog removes that listener and detaches the list's callbacks and adapter.
 */
package com.cytevia.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.model.Music;
import com.cytevia.music.service.MusicServiceClient;
import com.cytevia.music.service.PlayerListenerAdapter;
import com.cytevia.music.util.ThemeUtils;
import com.cytevia.music.view.DragDropListView;
import com.cytevia.music.view.ListFooterView;

import java.util.List;

/**
 * Dialog for showing current playlist.
 */
public final class PlaylistDialog extends Dialog implements AdapterView.OnItemClickListener {

    private MusicServiceClient player;
    /**
     * This is the same list object that player.getPlaylist() returned. Drops reorder it directly
     * and no copy is made.
     */
    private List<Music> playlistItems;
    private PlaylistAdapter adapter;
    /**
     * Stays null when nothing is playing, and then no row shows the mark.
     */
    private String playingId;

    public PlaylistDialog(Context context, MusicServiceClient player) {
        super(context, R.style.DialogStyle);
        this.player = player;
        playlistItems = this.player.getPlaylist();
        if (this.player.getCurrentSong() != null) {
            playingId = this.player.getCurrentSong().musicId;
        }
        setContentView(R.layout.dialog_playlist);

        final ListFooterView listFooter = new ListFooterView(getContext());
        final DragDropListView listView = (DragDropListView) findViewById(R.id.playlist_listview);
        listView.setOnItemClickListener(this);
        listView.setDropListener(dropListener);
        // The footer is added as not selectable, so clicks on it do not reach onItemClick.
        listView.addFooterView(listFooter, null, false);

        ((TextView) findViewById(R.id.dialog_title)).setTextColor(ThemeUtils.getThemeColor(getContext()));
        ImageButton closeBtn = (ImageButton) findViewById(R.id.playlist_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ThemeUtils.tintImageView(closeBtn);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Unregisters from the player so that song changes stop touching this dialog after
                // it closes.
                PlaylistDialog.this.player.removeListener(playerListener);
                listView.setOnItemClickListener(null);
                listView.setDropListener(null);
                listView.setAdapter(null);
            }
        });

        // With a null playlist, no adapter or listener is set and the list stays empty.
        if (playlistItems != null) {
            this.player.addListener(playerListener);
            adapter = new PlaylistAdapter();
            listView.setAdapter(adapter);
            // Scrolls so the current song sits about two rows below the top. For example, index 5
            // selects row 3.
            listView.setSelection(PlaylistDialog.this.player.getCurrentIndex() - 2);
            listFooter.setCount(R.plurals.local_music_num, playlistItems.size());
        }
    }

    /**
     * Tracks only the playing id and redraws the rows, so the checked mark follows song changes.
     */
    private PlayerListenerAdapter playerListener = new PlayerListenerAdapter() {
        @Override
        public void onSongChanged(Music current) {
            playingId = current.musicId;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private DragDropListView.DropListener dropListener = new DragDropListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The item is removed first, so `to` counts positions in the shortened list. Moving
            // from 1 to 3 in [A,B,C,D] gives [A,C,D,B].
            Music temp = playlistItems.get(from);
            playlistItems.remove(from);
            playlistItems.add(to, temp);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the clicked position in the current, possibly reordered, list.
        player.playSong(adapter.getSong(position));
    }

    private final class PlaylistAdapter extends BaseAdapter {

        public Music getSong(int position) {
            return playlistItems.get(position);
        }

        @Override
        public int getCount() {
            return playlistItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getSong(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they shift whenever items are dragged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view exists. Recycled rows reuse their
            // holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.dialog_playlist_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.playlist_item_title);
                holder.artistView = (TextView) convertView.findViewById(R.id.playlist_item_artist);
                holder.checkedView = (LinearLayout) convertView.findViewById(R.id.playlist_item_checked);
                // The theme colour is applied once, when the row is first created, to the first
                // child of the checked container.
                holder.checkedView.getChildAt(0).setBackgroundColor(ThemeUtils.getThemeColor(getContext()));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Music item = getSong(position);
            // Numbering starts at one, so position 0 is shown as item 1.
            String text = getContext().getString(R.string.music_playlist_item_title, (position + 1), item.title);
            holder.titleView.setText(text);
            holder.artistView.setText(item.artist);
            if (item.musicId.equals(playingId)) {
                holder.checkedView.setVisibility(View.VISIBLE);
            } else {
                holder.checkedView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    static final class ViewHolder {
        TextView titleView, artistView;
        LinearLayout checkedView;
    }

}
