/*
 * Turns a song-list response into online Music objects. parseBody receives the raw body as a
 * String. parseSongs reads the array under listKey and converts each element with toMusic, using
 * the keys given to the constructor. Because the field names come from the constructor, one class
 * serves both the chart and the search responses.
 */
package com.cytevia.music.network;

import com.cytevia.music.model.Music;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a song list into online songs: the chart's song_list (song_id, title, author, lrclink) or,
 * with the search's names, its song list (songid, songname, artistname, lrclink).
 */
public final class RankParser extends StringParser {

    private final String listKey, idKey, titleKey, artistKey;

    public RankParser(String listKey, String idKey, String titleKey, String artistKey) {
        this.listKey = listKey;
        this.idKey = idKey;
        this.titleKey = titleKey;
        this.artistKey = artistKey;
    }

    private List<Music> parseSongs(String result) {
        // Stays null when the body is not an object holding an array under listKey; RankFragment
        // shows that as a network error.
        List<Music> songs = null;
        try {
            JSONArray list = new JSONObject(result).getJSONArray(listKey);
            songs = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // lrclink is optional, and a missing one gives null lyrics; a missing or mistyped
                // id, title or artist throws instead.
                songs.add(toMusic(item.getInt(idKey), item.getString(titleKey),
                        item.getString(artistKey), item.optString("lrclink", null)));
            }
        } catch (JSONException ignored) {
        }
        // A JSON error inside the loop ends parsing but keeps the songs already read, so a bad
        // element at index 3 returns the first three.
        return songs;
    }

    /**
     * An online song: empty data, so MusicPlayer looks its URL up by songId; musicId is the
     * songId, which the lyric callback compares.
     */
    private static Music toMusic(int songId, String title, String artist, String lrc) {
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
        return parseSongs((String) rawBody);
    }
}
