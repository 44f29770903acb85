package com.ixnevel.corelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Hands an entity from one screen to the next: putString keeps it (as JSON, under its class
 * name) and getEntity reads the last one kept of that class. Kept in preferences, so the data
 * outlives the process and is not limited by the size of an Intent.
 */
public class IntentUtils {
    private static IntentUtils sInstance;
    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    private IntentUtils(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("xs_intent_entity", Context.MODE_PRIVATE);
    }

    public static synchronized IntentUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IntentUtils(context);
        }
        return sInstance;
    }

    public void putString(Object entity) {
        // Nothing to keep, and no class to keep it under.
        if (entity == null) {
            return;
        }
        mPreferences.edit().putString(entity.getClass().getName(), mGson.toJson(entity)).commit();
    }

    public <T> T getEntity(Class<T> clazz) {
        String json = mPreferences.getString(clazz.getName(), null);
        return json == null ? null : mGson.fromJson(json, clazz);
    }
}
