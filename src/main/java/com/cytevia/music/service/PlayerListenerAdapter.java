package com.cytevia.music.service;

import com.cytevia.music.model.Music;
import com.cytevia.music.model.Sentence;

import java.util.List;

/**
 * Every callback is an empty no-op, so a subclass overrides only the events it cares about.
 */
public class PlayerListenerAdapter implements PlaybackControl.PlayerListener {
    @Override
    public void onRepeatModeChanged(int mode) {
    }

    @Override
    public void onSongChanged(Music music) {
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onLyricsLoaded(List<Sentence> lyrics) {
    }

    @Override
    public void onBufferingUpdate(int percent, int duration) {
    }

    @Override
    public void onCoverLoaded(String artist) {
    }

    @Override
    public void onProgress(int position, int duration) {
    }
}
