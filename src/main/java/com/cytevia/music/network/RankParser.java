package com.cytevia.music.network;

import com.cytevia.music.model.Music;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the chart's song_list (song_id, title, author, lrclink) into online songs.
 */
public final class RankParser extends StringParser {

    private static List<Music> parseRank(String result) {
        List<Music> songs = null;
        try {
            JSONArray list = new JSONObject(result).getJSONArray("song_list");
            songs = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                songs.add(toMusic(item.getInt("song_id"), item.getString("title"),
                        item.getString("author"), item.optString("lrclink", null)));
            }
        } catch (JSONException e) {
            new StringBuilder("查询排行榜失败 ").append(e.getMessage());
        }
        return songs;
    }

    /**
     * An online song: empty data, so MusicPlayer looks its URL up by songId; musicId is the
     * songId, which the lyric callback compares.
     */
    static Music toMusic(int songId, String title, String artist, String lrc) {
        Music music = new Music();
        music.online = true;
        music.songId = songId;
        music.musicId = String.valueOf(songId);
        music.title = title;
        music.artist = artist;
        music.lrc = lrc;
        music.data = "";
        return music;
    }

    @Override
    final Object parseBody(Object rawBody) {
        return parseRank((String) rawBody);
    }
}
