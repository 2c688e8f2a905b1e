package com.cytevia.music.model;

/**
 * The update check's answer: the newest version, where its APK is, its size and MD5, and its
 * release notes.
 */
public final class AudioInfo {

    /**
     * Plain holder; unset fields keep 0 or null.
     */
    public int versionCode;
    public String md5;
    public String url;
    public String versionName;
    public int size;
    public String[] notes;
}
