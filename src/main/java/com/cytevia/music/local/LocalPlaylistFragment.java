/*
 * Shows songs in a ListView with a footer that counts them. Two AsyncTasks fill the list:
 * SearchTask asks MusicStore for songs matching a keyword and filter, and PlaylistLoadTask reads
 * the songs linked to a playlist id from the database. Each task assigns the inherited musicList
 * on the worker thread and sets queueId from the first non-null list. Then, on the main thread,
 * each rebuilds the adapter, refreshes the count, marks the current song and scrolls near it. The
 * first load runs 300 ms after the view is created, through onReloadBroadcast. Song actions go to
 * the onMusicAction hook and then refresh the count.
 */
package com.cytevia.music.local;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.cytevia.music.R;
import com.cytevia.music.adapter.LocalMusicAdapter;
import com.cytevia.music.cache.MusicDbHelper;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.cache.filter.MusicFilter;
import com.cytevia.music.model.Music;
import com.cytevia.music.view.ListFooterView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPlaylistFragment extends MusicListFragment {

    /**
     * Added to the list as a non-selectable footer that shows the song count.
     */
    private ListFooterView footerView;

    private Animation favoriteAnimation;

    private void updateCountText() {
        // A null list is counted as 0 songs.
        footerView.setCount(R.plurals.local_music_num, musicList == null ? 0 : musicList.size());
    }

    /**
     * Empty hook, run for each song action before the count is refreshed; subclasses can override
     * it to act on the song.
     */
    protected void onMusicAction(Music music, int action) {

    }

    @Override
    public final void initViews(View view) {
        super.initViews(view);
        // The footer only exists once onViewCreated has made it, so earlier calls skip the color
        // refresh.
        if (footerView != null) {
            footerView.refreshTextColor();
        }
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        footerView = new ListFooterView(getContext());
        listView = (ListView) view.findViewById(R.id.local_listview);
        // The footer is added before any adapter is set, and passing false for isSelectable keeps
        // it from taking clicks.
        listView.addFooterView(footerView, null, false);
        // Called again now that the footer exists, so its text color is refreshed too.
        initViews(view);

        listener = new OnMusicActionListener() {

            @Override
            public void onMusicAction(Music music, int action) {
                LocalPlaylistFragment.this.onMusicAction(music, action);
                updateCountText();
            }
        };
        // The first load waits 300 ms and is skipped if isAdded() returns false by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    onReloadBroadcast(new Intent());
                }
            }
        }, 300);
    }

    /**
     * 搜索Music
     *
     * @param keyword Music 的搜索关键字
     * @param filter  Music 的筛选条件
     */
    public final void searchMusic(String keyword, MusicFilter filter) {
        // Each call starts a new task, and the list shown changes only when that task finishes
        // with a non-null result.
        new SearchTask(keyword, filter).execute();
    }

    /**
     * 刷新收藏图标
     */
    @Override
    public final void onFavouriteChanged() {
        if (favouriteImage != null) {
            favouriteImage.setVisibility(View.VISIBLE);
            if (favoriteAnimation == null) {
                // The animation is loaded on the first change and reused after that.
                favoriteAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_out_addfavorite);
            }
            favouriteImage.startAnimation(favoriteAnimation);
        }
    }

    /**
     * 搜索Music任务
     */
    final class SearchTask extends AsyncTask<Void, Void, Void> {

        private String keyword;
        private MusicFilter filter;

        SearchTask(String keyword, MusicFilter filter) {
            this.keyword = keyword;
            this.filter = filter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread; onPostExecute reads the same field afterwards.
            musicList = MusicStore.getInstance().queryMusic(getContext(), keyword, filter);

            // queueId is set only while it is still 0, from the list's content-based hashCode, so
            // later loads keep the first value.
            if (queueId == 0 && musicList != null) {
                queueId = musicList.hashCode();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // When isAdded() is false or the query gave null, nothing is touched and the previous
            // adapter stays.
            if (!isAdded() || musicList == null) {
                return;
            }
            musicAdapter = new LocalMusicAdapter(LocalPlaylistFragment.this, musicList);
            listView.setAdapter(musicAdapter);
            listView.setOnItemClickListener(LocalPlaylistFragment.this);
            updateCountText();
            if (musicList != null) {
                Music music = mediaService.getCurrentSong();
                updateMusic(music);
                // Selects the row above the current song so it is not pinned to the top; for
                // example, a song at index 5 selects row 4. A song that is not in the list gives
                // -2.
                listView.setSelection(musicList.indexOf(music) - 1);
            }
        }
    }

    /**
     * 查询Playlist的所有Music
     */
    final class PlaylistLoadTask extends AsyncTask<Void, Void, Void> {

        String playlistId;

        PlaylistLoadTask(String id) {
            playlistId = id;
        }

        @Override
        protected Void doInBackground(Void... params) {
            MusicStore.getInstance();
            Context context = getContext();
            List<Music> list;
            // When the fragment has no context, the list is null, so onPostExecute leaves the view
            // untouched.
            if (context == null) {
                list = null;
            } else {
                // The subquery keeps music rows whose _id appears in playlistDetails for this
                // playlist; with no ORDER BY, the order is not tied to when songs were added.
                Cursor cursor = MusicDbHelper.getDatabase(context)
                        .rawQuery("SELECT * FROM music WHERE _id IN (SELECT musicId FROM playlistDetails WHERE playlistId = ?);",
                                new String[]{String.valueOf(playlistId)});
                list = new ArrayList<>();
                // A null cursor leaves an empty, non-null list, which is still shown with a count
                // of 0.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Music music = new Music();
                        music.musicId = cursor.getString(cursor.getColumnIndex("_id"));
                        music.title = cursor.getString(cursor.getColumnIndex("title"));
                        music.artist = cursor.getString(cursor.getColumnIndex("artist"));
                        music.album = cursor.getString(cursor.getColumnIndex("album"));
                        music.favourite = cursor.getInt(cursor.getColumnIndex("favourite"));
                        music.data = cursor.getString(cursor.getColumnIndex("data"));
                        if (!TextUtils.isEmpty(music.data)) {
                            // 所在文件夹路径
                            int separatorIndex = music.data.lastIndexOf(File.separator);
                            if (separatorIndex != -1) {
                                music.folder = music.data.substring(0, separatorIndex);
                            }
                        }
                        music.duration = cursor.getString(cursor.getColumnIndex("duration"));
                        music.size = cursor.getLong(cursor.getColumnIndex("size"));
                        music.dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
                        music.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                        list.add(music);
                    }
                    cursor.close();
                }
            }
            musicList = list;

            // Same first-load rule as in SearchTask: queueId is only set while it is 0.
            if (queueId == 0 && musicList != null) {
                queueId = musicList.hashCode();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!isAdded() || musicList == null) {
                return;
            }
            musicAdapter = new LocalMusicAdapter(LocalPlaylistFragment.this, musicList);
            listView.setAdapter(musicAdapter);
            listView.setOnItemClickListener(LocalPlaylistFragment.this);
            updateCountText();
            if (musicList != null) {
                Music music = mediaService.getCurrentSong();
                updateMusic(music);
                listView.setSelection(musicList.indexOf(music) - 1);
            }
        }
    }
}
