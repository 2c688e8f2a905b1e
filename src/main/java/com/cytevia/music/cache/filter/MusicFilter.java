/*
 * Lists the five selections a music query can make, from every song to favourites.
 */
package com.cytevia.music.cache.filter;

/**
 * What a music query selects: every song, or the songs of one artist, album, folder, or the
 * favourites. Passed through a Bundle by name.
 */
public enum MusicFilter {
    MUSIC, ARTIST, ALBUM, FOLDER, FAVOURITE
}
