/*
 * Lets the user tick songs from the whole library and add them to a playlist. onViewCreated
 * queries every song, shows their titles in a multiple-choice list in the same order, and wires
 * the confirm button. addCheckedMusic maps the checked positions back to musicList, writes those
 * songs through MusicStore and closes the host activity with RESULT_OK.
 */
package com.cytevia.music.fragment.local;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cytevia.music.R;
import com.cytevia.music.cache.MusicStore;
import com.cytevia.music.cache.filter.MusicFilter;
import com.cytevia.music.fragment.HostedFragment;
import com.cytevia.music.model.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every song with a check mark; the confirm button adds the checked songs to the playlist
 * whose id the host activity received in extra "_id", then ends the activity with RESULT_OK.
 */
public final class SelectMusicFragment extends HostedFragment {

    private ListView listView;
    private List<Music> musicList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_select_music, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        musicList = MusicStore.getInstance().queryMusic(getContext(), null, MusicFilter.MUSIC);
        // A null query result is treated as an empty library: the list shows no rows and confirm
        // adds nothing.
        if (musicList == null) {
            musicList = new ArrayList<>();
        }
        List<String> titles = new ArrayList<>();
        for (Music music : musicList) {
            titles.add(music.title);
        }
        listView = (ListView) view.findViewById(R.id.select_music_list);
        // Multiple-choice mode makes the list keep track of the checked positions that
        // addCheckedMusic reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_multiple_choice, titles));
        view.findViewById(R.id.select_music_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCheckedMusic();
            }
        });
    }

    private void addCheckedMusic() {
        List<Music> checked = new ArrayList<>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        // Row i shows the title of musicList.get(i), so positions map straight to songs. For
        // example, ticking rows 0 and 2 adds musicList.get(0) and then musicList.get(2).
        for (int i = 0; i < musicList.size(); i++) {
            // SparseBooleanArray.get returns false for positions that were never ticked.
            if (positions.get(i)) {
                checked.add(musicList.get(i));
            }
        }
        Activity activity = getActivity();
        String playlistId = activity.getIntent().getStringExtra("_id");
        // The list is passed on even when empty, and the activity still closes with RESULT_OK when
        // nothing was ticked.
        MusicStore.addAllToPlaylist(activity, playlistId, checked);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
