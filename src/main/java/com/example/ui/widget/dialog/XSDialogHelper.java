/*
 * Factory methods that return builders or dialogs for the caller to finish configuring and show.
 * The error, success and download methods all return the same plain XSDialog.Builder, with the
 * logo and the default OK button. The re-eval and Wi-Fi methods only add a hidden logo. The
 * loading, text-loading and tips methods return new dialogs, not builders.
 */
package com.example.ui.widget.dialog;

import android.content.Context;

/**
 * Ready-made dialog builders of the app.
 */
public class XSDialogHelper {

    public static XSDialog.Builder createErrorDialog(Context context) {
        return new XSDialog.Builder(context);
    }

    public static XSDialog.Builder createSuccessDialog(Context context) {
        return new XSDialog.Builder(context);
    }

    public static XSDialog.Builder createDownloadDialog(Context context) {
        return new XSDialog.Builder(context);
    }

    /**
     * Evaluation failed again: no logo, the caller sets the texts.
     */
    public static XSDialog.Builder createReEvalComplete(Context context) {
        return new XSDialog.Builder(context).setNoLogoBg(true);
    }

    /**
     * Evaluation failed on Wi-Fi: no logo, the caller sets the texts.
     */
    public static XSDialog.Builder createWifiTo4G(Context context) {
        return new XSDialog.Builder(context).setNoLogoBg(true);
    }

    /**
     * That Builder already hides the logo and aligns the description top-start.
     */
    public static XSNoLogoDialog.Builder createNoDialog(Context context) {
        return new XSNoLogoDialog.Builder(context);
    }

    public static XSLoadingDialog createLoadingDialog(Context context) {
        return new XSLoadingDialog(context);
    }

    public static XSLoadingTextDialog createLoadingTextDialog(Context context) {
        return new XSLoadingTextDialog(context);
    }

    public static TipsEvalDialog createTipsDialog(Context context) {
        return new TipsEvalDialog(context);
    }
}
