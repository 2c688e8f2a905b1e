/*
 * Parses a JSON body into lyric candidates. Each entry's id and accesskey are placed into a
 * download URL, and no more than maxCount entries are read. The result is a list that is never
 * null, so any 200 response with a body is reported as success.
 */
package com.cytevia.music.network;

import com.cytevia.music.model.LyricCandidate;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LyricCandidateParser extends StringParser {
    /**
     * Caps how many candidates are read; left at its default of 0, every parse returns an empty
     * list.
     */
    public int maxCount;

    private List<LyricCandidate> parseCandidates(String result) {
        List<LyricCandidate> candidates = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(result);
            JSONArray array = object.getJSONArray("candidates");
            int length = array.length();
            // Reads the first min(length, maxCount) entries; for example, 5 entries with maxCount
            // 3 read indices 0, 1 and 2.
            for (int i = 0; i < length && i < maxCount; i++) {
                object = array.getJSONObject(i);
                LyricCandidate candidate = new LyricCandidate();
                candidate.downloadUrl = MessageFormat.format("http://lyrics.kugou.com/download?ver=1&client=pc&id={0}&accesskey={1}&fmt=lrc&charset=utf8",
                        object.getString("id"), object.getString("accesskey"));
                candidates.add(candidate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return candidates;
    }

    @Override
    final Object parseBody(Object rawBody) {
        return parseCandidates((String) rawBody);
    }
}
