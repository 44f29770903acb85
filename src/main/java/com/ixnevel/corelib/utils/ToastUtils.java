/*
 * Both public methods go through show. It drops empty messages, does nothing before the
 * Application is set, and builds the toast on the main thread, centring it for showCenterToast.
 */
package com.ixnevel.corelib.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.galnerex.mrouter.core.BuildConfigs;

/**
 * Short toasts, shown on the main thread whatever thread asks.
 */
public class ToastUtils {

    public static void showShort(String msg) {
        show(msg, false);
    }

    public static void showCenterToast(String msg) {
        show(msg, true);
    }

    private static void show(final String msg, final boolean center) {
        if (TextUtils.isEmpty(msg) || BuildConfigs.getInstance().getApplication() == null) {
            return;
        }
        // A toast must be made on a thread with a Looper, so calls from other threads are posted
        // to the main thread.
        UIThreadUtil.ensureRunOnMainThread(() -> {
            Toast toast = Toast.makeText(BuildConfigs.getInstance().getApplication(), msg, Toast.LENGTH_SHORT);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        });
    }
}
