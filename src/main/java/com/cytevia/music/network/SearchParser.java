package com.cytevia.music.network;

import com.cytevia.music.model.Music;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the search's song list (songid, songname, artistname) into online songs.
 */
public final class SearchParser extends StringParser {

    private static List<Music> parseSearch(String result) {
        List<Music> songs = null;
        try {
            JSONArray list = new JSONObject(result).getJSONArray("song");
            songs = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                songs.add(RankParser.toMusic(item.getInt("songid"), item.getString("songname"),
                        item.getString("artistname"), item.optString("lrclink", null)));
            }
        } catch (JSONException e) {
            new StringBuilder("搜索歌曲失败 ").append(e.getMessage());
        }
        return songs;
    }

    @Override
    final Object parseBody(Object rawBody) {
        return parseSearch((String) rawBody);
    }
}
