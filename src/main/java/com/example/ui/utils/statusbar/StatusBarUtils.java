package com.example.ui.utils.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Dark status-bar icons on light screens.
 */
public class StatusBarUtils {

    /** Whether the device can show dark status-bar icons. */
    public static boolean sCanLight = true;

    /**
     * Dark icons when light is true; returns false when the device cannot do it.
     */
    public static boolean setLightBar(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }

    public static int getStatusBarHeight(android.content.Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
