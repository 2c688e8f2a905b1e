/*
 * Pairs an album name with its local song count, as a Serializable value.
 */
package com.cytevia.music.model;

import java.io.Serializable;

/**
 * An album of the local library and how many of its songs the library holds.
 */
public final class AlbumInfo implements Serializable {
    public String name;
    public int count;
}
