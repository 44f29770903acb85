/*
 * Reads the active network from the Application's ConnectivityManager. With no Application, no
 * service or no active network, both checks answer false.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnerex.mrouter.core.BuildConfigs;

/**
 * Network state of the device.
 */
public class XSNetUtils {

    private static NetworkInfo activeNetwork() {
        Context context = BuildConfigs.getInstance().getApplication();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetAvailableFast() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiState() {
        NetworkInfo info = activeNetwork();
        // Being connected is not enough: the active network must also be Wi-Fi, so mobile data
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
