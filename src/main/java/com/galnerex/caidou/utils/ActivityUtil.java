/*
 * Static helpers for screens. One starts an activity by class with optional extras, and one checks
 * the class of the top screen kept by ActivityManager. Two build dialogs with XSDialogHelper: one
 * forces a new sign-in after a session timeout, and one shows a VIP message. No state is kept
 * between calls.
 */
package com.galnerex.caidou.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.ui.widget.dialog.XSDialogHelper;
import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.ActivityManager;
import com.ixnevel.corelib.utils.XSSpUtil;

/**
 * Screen helpers of the app shell.
 */
public class ActivityUtil {

    public static void startActivity(Activity activity, Class<?> target, Bundle bundle) {
        Intent intent = new Intent(activity, target);
        // A null bundle just starts the target with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Whether the app's top screen is of the class named className.
     */
    public static boolean isTopActivity(Activity activity, String className) {
        Activity top = ActivityManager.getInstance().getTopActivity();
        // getName gives the fully qualified name, so className must include the package, e.g.
        // com.galnerex.caidou.ui.StudentHomeActivity; with no top activity the result is false.
        return top != null && top.getClass().getName().equals(className);
    }

    /**
     * The session timed out: the only way on is signing in again.
     */
    public static void showTokenOutDialog(Activity activity) {
        BuildConfigs.getInstance().setTokenReported();
        XSDialogHelper.createErrorDialog(activity)
                .setMsgTitle("登录超时")
                .setMsgDesc("请重新登录")
                .setCancelable(false)
                .setPositiveButtonText(com.example.ui.R.string.ssound_txt_token_time_out_ok)
                .setPositiveButtonClickListener((dialog, which) -> {
                    // The dialog cannot be cancelled and has only this button, so the only way out
                    // is here: dismiss, then realLogoutAction.
                    dialog.dismiss();
                    XSSpUtil.realLogoutAction();
                })
                .create().show();
    }

    public static void showVIPInfoDialog(Activity activity, String title, String message, String subMessage) {
        // message and subMessage become two lines of one description under the given title.
        XSDialogHelper.createErrorDialog(activity)
                .setMsgTitle(title)
                .setMsgDesc(message + "\n" + subMessage)
                .create().show();
    }
}
