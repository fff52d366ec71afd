/*
 * Computes everything once, in the constructor, so the getters only hand back what was stored. The
 * three maps share the same keys, one for each variant from TitleSearcher.buildQueryVariants.
 */
package model;

import android.content.Context;

import androidx.collection.ArrayMap;

import java.util.List;
import java.util.Map;

import app.voice.StorageUtils;
import app.voice.TitleSearcher;

/**
 * The spelling variants of a spoken title, each with its spaced pinyin, its initials and its pinyin
 * without spaces.
 */
public class QueryTerms {
    private final List<String> keywords;
    private final Map<String, String> pinyinMap = new ArrayMap<>();
    private final Map<String, String> letterMap = new ArrayMap<>();
    private final Map<String, String> pinyinNoSpaceMap = new ArrayMap<>();

    public QueryTerms(Context context, TitleSearcher searcher, String text) {
        keywords = searcher.buildQueryVariants(text);
        for (String keyword : keywords) {
            // toPinyinKeys must return at least three entries; positions 0, 1 and 2 fill the three
            // maps in that order. A repeated variant overwrites its own entries.
            String[] keys = StorageUtils.toPinyinKeys(context, keyword, true);
            pinyinMap.put(keyword, keys[0]);
            letterMap.put(keyword, keys[1]);
            pinyinNoSpaceMap.put(keyword, keys[2]);
        }
    }

    public List<String> getKeywords() {
        // The getters return the stored list and maps themselves, so a change made by one caller
        // is seen by every other caller.
        return keywords;
    }

    public Map<String, String> getPinyinMap() {
        return pinyinMap;
    }

    public Map<String, String> getLetterMap() {
        return letterMap;
    }

    public Map<String, String> getPinyinNoSpaceMap() {
        return pinyinNoSpaceMap;
    }
}
