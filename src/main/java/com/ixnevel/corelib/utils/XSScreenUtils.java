package com.ixnevel.corelib.utils;

import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.galnerex.mrouter.core.BuildConfigs;

/**
 * Screen size and the guard against double taps.
 */
public class XSScreenUtils {

    private static final long FAST_CLICK_MS = 500;
    private static long sLastClickTime;

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenParams() {
        DisplayMetrics metrics = BuildConfigs.getInstance().getApplication().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * True for a tap that comes within 500 ms of the previous one (it is to be ignored).
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = sLastClickTime != 0 && now - sLastClickTime < FAST_CLICK_MS;
        if (!fast) {
            sLastClickTime = now;
        }
        return fast;
    }
}
