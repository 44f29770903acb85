package com.example.ui.widget.dialog;

import android.content.Context;

import com.example.ui.R;

/**
 * The loading spinner with "加载中"; the back key closes it (callers cancel the load on dismiss).
 */
public class XSLoadingTextDialog extends XSLoadingDialog {

    public XSLoadingTextDialog(Context context) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setText(context.getString(R.string.ssound_txt_loading));
    }
}
