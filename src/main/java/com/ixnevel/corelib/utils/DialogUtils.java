/*
 * Keeps the single loading dialog in a static field. Showing a dialog closes any earlier one
 * first. Closing dismisses it only while it is showing and its owner is not destroyed, and then
 * forgets it.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;

import com.example.ui.widget.dialog.XSLoadingDialog;

/**
 * One loading dialog at a time, shown over an activity and closed from anywhere.
 */
public class DialogUtils {

    private static XSLoadingDialog sLoadingDialog;

    public static void showLoadingDialog(Activity activity, String text) {
        closeLoadingDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sLoadingDialog = new XSLoadingDialog(activity);
        sLoadingDialog.setText(text);
        sLoadingDialog.show();
    }

    public static void closeLoadingDialog() {
        if (sLoadingDialog != null) {
            Activity owner = sLoadingDialog.getOwnerActivity();
            if (sLoadingDialog.isShowing() && (owner == null || !owner.isDestroyed())) {
                sLoadingDialog.dismiss();
            }
            sLoadingDialog = null;
        }
    }
}
