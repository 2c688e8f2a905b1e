package com.cytevia.music.model;

/**
 * 音乐信息提取封装
 */
public final class AudioInfo {

    /**
     * Plain holder; unset fields keep 0 or null.
     */
    public int type;
    public String codec;
    public String album;
    public String title;
    public int sampleRate;
    public String[] tags;
}
