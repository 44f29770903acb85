package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service's client SDK, which no registry serves. It keeps the calls the app
 * makes; as the service issues each installation its own registration id, the stand-in makes one
 * once, keeps it and answers it every time.
 */
public class JPushInterface {

    private static boolean sInited;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        sInited = true;
    }

    public static void setChannel(Context context, String channel) {
    }

    public static synchronized String getRegistrationID(Context context) {
        if (!sInited) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
