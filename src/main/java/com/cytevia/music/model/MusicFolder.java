/*
 * Serializable record of a folder's name, path, count and hidden flag.
 */
package com.cytevia.music.model;

import java.io.Serializable;

public final class MusicFolder implements Serializable {
    public String name;
    public String path;
    public int count;
    public boolean hidden;
}
