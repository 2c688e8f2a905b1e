/*
 * Lists an online chart and plays a tapped entry. lazyLoad hands a RankParser and a request URL to
 * load. The load callback replaces songs and refills the adapter with "title - artist" rows in the
 * same order, so a row position indexes songs directly. onItemClick passes the whole list to the
 * player as the playlist and plays the tapped song. SearchFragment reuses all of this with its own
 * layout and URL.
 */
package com.cytevia.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cytevia.music.R;
import com.cytevia.music.model.Music;
import com.cytevia.music.network.RankParser;
import com.cytevia.music.network.ResponseParser;
import com.cytevia.music.service.MusicServiceClient;
import com.cytevia.music.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜 Fragment: the server's chart of online songs; a tapped row plays the song.
 */
public class RankFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Base request; lazyLoad and SearchFragment append the method name and its parameters.
     */
    static final String API = "http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&method=";

    MusicServiceClient player;
    List<Music> songs = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new MusicServiceClient(getContext());
        // No ConnectionCallback is given, because the client is only used later on taps and
        // nothing here waits for the connection.
        player.connect(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(getLayout(), container, false);
        ListView listView = (ListView) view.findViewById(R.id.online_list);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    /**
     * SearchFragment overrides this with a layout that also holds the search views; every layout
     * used must contain online_list.
     */
    int getLayout() {
        return R.layout.online_list;
    }

    @Override
    public void lazyLoad() {
        // The four keys name the chart response's list, id, title and artist fields; the request
        // asks for 50 entries starting at offset 0.
        load(new RankParser("song_list", "song_id", "title", "author"),
                API + "baidu.ting.billboard.billList&type=1&size=50&offset=0");
    }

    /**
     * Shows the songs the parser reads; a failed request shows the network error.
     */
    final void load(ResponseParser parser, String url) {
        parser.load(new ResponseParser.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The response may arrive after the fragment has left its activity; the result is
                // then dropped rather than touching a missing context.
                if (!isAdded()) {
                    return;
                }
                // A null result leaves the previous rows and songs in place.
                if (result == null) {
                    ToastUtils.showToast(getContext(), R.string.network_error);
                    return;
                }
                songs = (List<Music>) result;
                // Rows are rebuilt in list order: a song titled A by artist B becomes the row "A -
                // B" at the same index it has in songs.
                adapter.clear();
                for (Music music : songs) {
                    adapter.add(music.title + " - " + music.artist);
                }
            }
        }, url);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's hashCode is the playlist id, so the same songs in the same order give the
        // same id.
        player.setPlaylist(songs, songs.hashCode());
        player.playSong(songs.get(position));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the connect made in onCreate.
        player.unbindService();
    }
}
