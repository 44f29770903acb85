package com.ixnevel.corelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;

/**
 * Flags of the app ("red_dot", "not_operation"...) in SharedPreferences, and the local logout.
 */
public class XSSpUtil {

    public static final String LOGIN_PATH = "/login/activity_login";

    private static final XSSpUtil sInstance = new XSSpUtil();

    public static XSSpUtil getSingleInstance() {
        return sInstance;
    }

    private SharedPreferences sp() {
        return BuildConfigs.getInstance().getApplication().getSharedPreferences("xs_sp", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * Signs the user out on this device: the stored token and user info go, every screen closes
     * and the sign-in screen opens.
     */
    public static void realLogoutAction() {
        BuildConfigs.getInstance().setAccessToken(null);
        UserInfoConfigs.getInstance().clear();
        XSActivityManager.singleInstance().finishAll();
        ARouter.getInstance().build(LOGIN_PATH).navigation(BuildConfigs.getInstance().getApplication());
    }
}
