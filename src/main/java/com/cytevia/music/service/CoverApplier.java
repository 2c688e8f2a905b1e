/*
 * Applies a loaded artist photo on the main thread only if its name still matches the current
 * song's artist, so a late result for an earlier song is dropped; the photo goes into NowPlaying
 * under its lock, then the listener is told.
 */
package com.cytevia.music.service;

import com.cytevia.music.model.ArtistPhoto;
import com.cytevia.music.model.Music;

final class CoverApplier implements Runnable {
    final MusicPlayer player;
    final ArtistPhoto photo;

    CoverApplier(MusicPlayer player, ArtistPhoto photo) {
        this.player = player;
        this.photo = photo;
    }

    public void run() {
        Music local = player.currentSong;
        if (photo != null && local != null && photo.name.equals(local.artist)) {
            NowPlaying nowPlaying = NowPlaying.getInstance();
            synchronized (nowPlaying) {
                nowPlaying.currentSong = photo;
            }
            player.listener.onCoverLoaded(photo.name);
        }
    }
}
