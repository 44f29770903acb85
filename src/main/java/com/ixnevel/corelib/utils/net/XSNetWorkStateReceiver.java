/*
 * The receiver is registered on the Application for CONNECTIVITY_ACTION and is not unregistered
 * here. On each broadcast it asks XSNetUtils for the current state instead of reading the intent,
 * and logs it as a warning.
 */
package com.ixnevel.corelib.utils.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.XSNetUtils;

/**
 * Follows the device's connectivity for the whole process and logs each change.
 */
public class XSNetWorkStateReceiver extends BroadcastReceiver {

    /**
     * Each call registers a new receiver, so calling it twice logs every change twice.
     */
    public static void initNetStateReceiver() {
        BuildConfigs.getInstance().getApplication().registerReceiver(new XSNetWorkStateReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.warn("network " + (XSNetUtils.isNetAvailableFast() ? "available" : "lost"));
    }
}
