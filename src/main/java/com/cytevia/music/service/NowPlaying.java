package com.cytevia.music.service;

import com.cytevia.music.model.ArtistPhoto;

/**
 * Access to the current entry
 */
public final class NowPlaying {

    private static NowPlaying instance;

    ArtistPhoto currentSong;

    /* singleton */
    private NowPlaying() {
    }

    /**
     * Created on first call; later calls return the same object.
     */
    public static NowPlaying getInstance() {
        if (instance == null) {
            instance = new NowPlaying();
        }
        return instance;
    }

    /**
     * Reset
     */
    public synchronized void clear() {
        currentSong = null;
    }

    /**
     * release bitmaps
     */
    public synchronized void recycleBitmaps() {
        if (this.currentSong == null) {
            return;
        }
        if (currentSong.coverMini != null) {
            currentSong.coverMini.recycle();
            currentSong.coverMini = null;
        }
        if (currentSong.cover != null) {
            currentSong.cover.recycle();
            currentSong.cover = null;
        }
    }

    /**
     * Returns true when the current entry has the given name
     */
    public synchronized boolean isCurrentArtist(String artist) {
        // False when there is no current entry.
        return (currentSong != null && currentSong.name.equals(artist));
    }

    /**
     * Returns the current entry, or null
     */
    public synchronized ArtistPhoto getArtistPhoto() {
        return currentSong;
    }
}
