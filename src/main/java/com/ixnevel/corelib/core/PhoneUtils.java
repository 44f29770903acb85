/*
 * Builds once, lazily, a JSONObject mapping each speech-engine phoneme code to its display symbol
 * from a flat list of pairs.
 */
package com.ixnevel.corelib.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The speech engine's phoneme codes and the symbol shown for each.
 */
public class PhoneUtils {
    /**
     * Even index is a code, the next its symbol; the length must stay even or i + 1 runs past the
     * end.
     */
    private static final String[] PHONES = {
            "aa", "ɑː", "ae", "æ", "ah", "ʌ", "ao", "ɔː", "aw", "aʊ", "ax", "ə", "ay", "aɪ",
            "eh", "e", "er", "ɜː", "ey", "eɪ", "ih", "ɪ", "iy", "iː", "ow", "əʊ", "oy", "ɔɪ",
            "uh", "ʊ", "uw", "uː", "b", "b", "ch", "tʃ", "d", "d", "dh", "ð", "f", "f", "g", "ɡ",
            "hh", "h", "jh", "dʒ", "k", "k", "l", "l", "m", "m", "n", "n", "ng", "ŋ", "p", "p",
            "r", "r", "s", "s", "sh", "ʃ", "t", "t", "th", "θ", "v", "v", "w", "w", "y", "j",
            "z", "z", "zh", "ʒ"};
    private static JSONObject sMap;

    /**
     * Synchronized so the map is built once and every caller shares the same object.
     */
    public static synchronized JSONObject getMapJSONObject() {
        if (sMap == null) {
            sMap = new JSONObject();
            try {
                for (int i = 0; i < PHONES.length; i += 2) {
                    sMap.put(PHONES[i], PHONES[i + 1]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sMap;
    }
}
