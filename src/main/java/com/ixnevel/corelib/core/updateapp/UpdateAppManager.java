package com.ixnevel.corelib.core.updateapp;

import android.app.Activity;

import com.ixnevel.corelib.utils.LogUtils;

/**
 * Stand-in for the app-update check: there is no update server, so the installed version is
 * always the newest and nothing is shown.
 */
public class UpdateAppManager {

    private static final UpdateAppManager sInstance = new UpdateAppManager();

    public static UpdateAppManager instance(Activity activity) {
        return sInstance;
    }

    public void checkNewVersion(Activity activity, String appId) {
        LogUtils.debug("update check for " + appId + ": up to date");
    }
}
