package com.ixnevel.mockexam.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The mock exam settings kept on disk: the chosen city.
 */
public class MoldTestSPUtilsManager {
    private static final String NAME = "mold_test";
    private static final String KEY_CITY_ID = "current_city_id";
    private static final String KEY_CITY_NAME = "current_city_name";
    private final SharedPreferences mPreferences;

    private MoldTestSPUtilsManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    // The framework keeps one SharedPreferences per name, so each call reads the same store.
    public static MoldTestSPUtilsManager getInstance(Context context) {
        return new MoldTestSPUtilsManager(context);
    }

    public void writeCurrentCityId(String id) {
        mPreferences.edit().putString(KEY_CITY_ID, id).apply();
    }

    public String readCurrentCityId() {
        return mPreferences.getString(KEY_CITY_ID, "");
    }

    public void writeCurrentCityName(String name) {
        mPreferences.edit().putString(KEY_CITY_NAME, name).apply();
    }

    public String readCurrentCityName() {
        return mPreferences.getString(KEY_CITY_NAME, "");
    }
}
