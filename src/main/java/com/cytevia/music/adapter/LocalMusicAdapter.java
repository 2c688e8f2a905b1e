/*
 * Draws song rows for a MusicListFragment on top of SelectableListAdapter, which holds the song
 * list and the selected song. Each row shows the title and the artist. A theme-coloured marker
 * appears only on the song whose musicId equals the selected one, and the favourite icon is shown
 * filled or empty. Taps on the favourite icon and choices in each row's popup menu go to listener
 * objects built from the host fragment, so those actions run in the fragment. The host's view type
 * chooses which menu resource is inflated.
 */
package com.cytevia.music.adapter;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytevia.music.R;
import com.cytevia.music.local.MusicListFragment;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.ViewHolder;
import com.cytevia.music.util.ThemeUtils;

import java.util.List;

public final class LocalMusicAdapter extends SelectableListAdapter {
    private Activity activity;

    private MusicListFragment host;

    public LocalMusicAdapter(MusicListFragment host, List<Music> datas) {
        super(datas);
        this.host = host;
        // The activity is taken once here, so the fragment must already be attached or later
        // inflation has no context.
        this.activity = host.getActivity();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.local_music_music_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.local_music_title);
            holder.artistView = (TextView) convertView.findViewById(R.id.local_music_artist);
            holder.container = (LinearLayout) convertView.findViewById(R.id.local_music_checked);
            holder.coverView = (ImageView) convertView.findViewById(R.id.local_music_favourite);
            holder.moreView = (ImageView) convertView.findViewById(R.id.local_music_more);

            // The marker is tinted only when the row is first inflated; a recycled row keeps the
            // colour it got then.
            holder.container.getChildAt(0).setBackgroundColor(ThemeUtils.getThemeColor(activity));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Music music = getItemAt(position);
        holder.titleView.setText(music.title);
        holder.artistView.setText(music.artist);
        // Songs are compared by musicId rather than by reference, so a different Music object for
        // the same song still marks the row.
        if (this.selected != null && music != null && this.selected.musicId.equals(music.musicId)) {
            holder.container.setVisibility(View.VISIBLE);
        } else {
            holder.container.setVisibility(View.GONE);
        }

        // favourite works as a flag: 0 shows the empty icon and any other value shows the selected
        // icon.
        if (music.favourite == 0) {
            holder.coverView.setImageResource(R.drawable.local_music_favorite);
        } else {
            holder.coverView.setImageResource(R.drawable.local_music_favorite_selected);
        }

        // A new listener is created on each bind so that a recycled row acts on the song it now
        // shows.
        holder.coverView.setOnClickListener(host.new FavouriteClickListener(music));

        // 初始化菜单PopupMenu
        final PopupMenu popup = new PopupMenu(activity, holder.moreView);
        // View type 0 gets the local music menu; any other value gets the playlist menu, and a new
        // PopupMenu is built on every bind.
        if (host.getViewType() == 0) {
            activity.getMenuInflater().inflate(R.menu.local_music_actions, popup.getMenu());
        } else {
            activity.getMenuInflater().inflate(R.menu.local_playlist_music_actions, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(host.new MenuItemClickListener(music));
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 显示菜单
                popup.show();
            }
        });
        return convertView;
    }
}
