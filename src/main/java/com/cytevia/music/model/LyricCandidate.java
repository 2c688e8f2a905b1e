package com.cytevia.music.model;

/**
 * 根据搜索内容组装出来的候选歌词对象
 */
public final class LyricCandidate {
    /**
     * Used directly as the URL of the lyric download.
     */
    public String candidateId;
}
