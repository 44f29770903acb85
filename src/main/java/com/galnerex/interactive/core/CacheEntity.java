package com.galnerex.interactive.core;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a part's answer cache (a JSON array, one entry per answered item, keyed by
 * content_id; an entry may be an object or a string holding one).
 */
public class CacheEntity {
    public String content_id;
    public String quality;
    public boolean isClickNext;

    /**
     * The entries by content_id; null when the cache is empty or does not parse.
     */
    public static Map<String, CacheEntity> objectFromListData(String cache) {
        if (TextUtils.isEmpty(cache)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(cache);
            if (array.length() == 0) {
                return null;
            }
            Map<String, CacheEntity> map = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = new JSONObject(array.optString(i));
                CacheEntity entity = new CacheEntity();
                entity.content_id = obj.optString("content_id");
                Object quality = obj.opt("quality");
                entity.quality = quality == null ? "" : quality.toString();
                entity.isClickNext = obj.optBoolean("isClickNext");
                map.put(entity.content_id, entity);
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Whether any entry of the cache records a tap on "next".
     */
    public static boolean hasClickNext(String cache) {
        Map<String, CacheEntity> map = objectFromListData(cache);
        if (map != null) {
            for (CacheEntity entity : map.values()) {
                if (entity.isClickNext) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getQuality() {
        return quality;
    }
}
