/*
 * Stores the text in mText until the layout exists, and onCreate then applies it. As a result,
 * setText works both before and after showing, and a null or empty text hides the line.
 */
package com.example.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.ui.R;

/**
 * A spinner while work runs, with an optional line of text.
 */
public class XSLoadingDialog extends Dialog {

    private String mText;
    private TextView mTextView;

    public XSLoadingDialog(Context context) {
        super(context);
        // Not cancelable by default; subclasses that allow the back key turn this on after calling
        // this constructor.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ssound_dialog_loading);
        mTextView = findViewById(R.id.ssound_dialog_loading_text);
        setText(mText);
    }

    public void setText(String text) {
        mText = text;
        if (mTextView != null) {
            mTextView.setText(text);
            mTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
