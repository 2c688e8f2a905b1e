/*
 * Adds a keyword box and a search button to RankFragment's online list. Nothing loads when the
 * fragment first shows. Each tap with a non-blank keyword runs the inherited load with a search
 * request, which replaces the list; a blank keyword only shows a hint.
 */
package com.cytevia.music.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cytevia.music.R;
import com.cytevia.music.network.RankParser;
import com.cytevia.music.util.ToastUtils;

import java.net.URLEncoder;

/**
 * 搜索 Fragment: lists the online songs matching the keyword; a tapped row plays the song.
 */
public final class SearchFragment extends RankFragment implements View.OnClickListener {

    private EditText keywordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The parent inflates getLayout(), here online_search, and wires online_list, so the
        // search views are looked up in the same view.
        View view = super.onCreateView(inflater, container);
        keywordEdit = (EditText) view.findViewById(R.id.search_keyword);
        view.findViewById(R.id.search_button).setOnClickListener(this);
        return view;
    }

    @Override
    int getLayout() {
        return R.layout.online_search;
    }

    @Override
    public void lazyLoad() {
        // Nothing is listed before a search.
    }

    @Override
    public void onClick(View v) {
        String keyword = keywordEdit.getText().toString().trim();
        if (keyword.isEmpty()) {
            ToastUtils.showToast(getContext(), R.string.please_input_keyword);
        } else {
            // Search responses use different field names, hence the different keys. The trimmed
            // keyword is URL-encoded, so a space becomes "+".
            load(new RankParser("song", "songid", "songname", "artistname"),
                    API + "baidu.ting.search.catalogSug&query=" + URLEncoder.encode(keyword));
        }
    }
}
