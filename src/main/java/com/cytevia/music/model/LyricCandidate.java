/*
 * One search hit; LyricSearcher downloads lyrics from the first hit's downloadUrl.
 */
package com.cytevia.music.model;

/**
 * 根据搜索内容组装出来的候选歌词对象
 */
public final class LyricCandidate {
    public String downloadUrl;
}
