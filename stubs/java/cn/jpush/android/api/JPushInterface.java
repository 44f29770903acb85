package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the push service's client SDK, which no registry serves. It keeps the calls the app
 * makes; the registration id comes from the device (its ANDROID_ID), as the service would give one
 * device one id.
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

    public static String getRegistrationID(Context context) {
        if (!sInited) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
