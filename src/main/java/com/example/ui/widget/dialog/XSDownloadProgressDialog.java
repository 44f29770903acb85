package com.example.ui.widget.dialog;

import android.content.Context;

import com.example.ui.R;

/**
 * The spinner of an audio download, showing its progress text; the back key cancels it.
 */
public class XSDownloadProgressDialog extends XSLoadingDialog {

    public XSDownloadProgressDialog(Context context) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setText(context.getString(R.string.ssound_txt_downloading));
    }

    public void setProgress(String progress) {
        setText(progress);
    }
}
