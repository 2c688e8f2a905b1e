package com.cytevia.music.service;

import com.cytevia.music.model.Music;
import com.cytevia.music.model.Sentence;

import java.util.List;

/**
 * Every callback is an empty no-op, so a subclass overrides only the events it cares about.
 * onSeek's arguments keep the interface order: the old position first, then the new one.
 */
public class PlayerListenerAdapter implements MusicPlayer2.PlayerListener {
    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onSongChanged(Music music) {
    }

    @Override
    public void onProgress(int item) {
    }

    @Override
    public void onLyricsLoaded(List<Sentence> lyrics) {
    }

    @Override
    public void onPlaylistChanged(int size, int current) {
    }

    @Override
    public void onError(String tips) {
    }

    @Override
    public void onSeek(int before, int after) {
    }
}
