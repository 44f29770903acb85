package com.ixnevel.corelib.core;

import android.app.Activity;

import com.ixnevel.corelib.utils.XSActivityManager;

/**
 * Gives the activity on top of the stack that {@link XSActivityManager} keeps.
 */
public class ActivityManager {

    private static final ActivityManager sInstance = new ActivityManager();

    public static ActivityManager getInstance() {
        return sInstance;
    }

    public Activity getTopActivity() {
        return XSActivityManager.singleInstance().getTopActivity();
    }
}
