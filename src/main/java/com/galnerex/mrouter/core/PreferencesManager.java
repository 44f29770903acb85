/*
 * Reads and writes a few string values in the private "xs_preferences" SharedPreferences file.
 * Each getInstance call builds a new wrapper, but every wrapper opens the same named file through
 * the application context.
 */
package com.galnerex.mrouter.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values of the app kept in SharedPreferences ("xs_preferences").
 */
public class PreferencesManager {

    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_CURRENT_TIME_FOR_VIP = "current_time_for_vip";
    private static final String KEY_RESULT_ID = "result_id";

    private final SharedPreferences mSp;

    private PreferencesManager(Context context) {
        // Because it uses the application context, the wrapper keeps no reference to an activity
        // that was passed in.
        mSp = context.getApplicationContext().getSharedPreferences("xs_preferences", Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    public String readRegistrationId() {
        // A missing key reads as the empty string, not null.
        return mSp.getString(KEY_REGISTRATION_ID, "");
    }

    public void writeRegistrationId(String id) {
        // apply() writes to disk in the background, and reads through the same preferences see the
        // new value at once.
        mSp.edit().putString(KEY_REGISTRATION_ID, id).apply();
    }

    public String readCurrentTimeForVIP() {
        return mSp.getString(KEY_CURRENT_TIME_FOR_VIP, "");
    }

    public void writeCurrentTimeForVIP(String value) {
        mSp.edit().putString(KEY_CURRENT_TIME_FOR_VIP, value).apply();
    }

    public String readResultId() {
        return mSp.getString(KEY_RESULT_ID, "");
    }
}
