/*
 * Builds a message dialog from the settings held in a Builder. create() makes the dialog and
 * applies the cancel and dismiss settings. onCreate, which runs when the dialog is first shown,
 * inflates the layout and copies the title, description, alignment and buttons into the views. The
 * text setters store into the shared Builder and, once the views exist, update them too. A
 * button's listener replaces the default close-on-click, so that listener decides whether the
 * dialog closes.
 */
package com.example.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.ui.R;

/**
 * The app's message dialog: a logo, a title, a description and one or two buttons. Built with
 * {@link Builder}; a button without a listener just closes the dialog.
 */
public class XSDialog extends Dialog {

    /**
     * Shared with the Builder, not copied: setTextTitle and setTextDesc write into it, so a
     * Builder reused for another create() starts with the texts last set here.
     */
    private final Builder mBuilder;
    private TextView mTitleView;
    private TextView mDescView;

    protected XSDialog(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the window's own title bar so only the layout's title view shows; this request has
        // to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ssound_dialog_xs);
        findViewById(R.id.ssound_dialog_logo).setVisibility(mBuilder.mNoLogoBg ? View.GONE : View.VISIBLE);
        mTitleView = findViewById(R.id.ssound_dialog_title);
        mDescView = findViewById(R.id.ssound_dialog_desc);
        // Goes through the setters so an empty or null title or description hides its view.
        setTextTitle(mBuilder.mTitle);
        setTextDesc(mBuilder.mDesc);
        mDescView.setGravity(mBuilder.mDescGravity);
        // The positive text defaults to the common OK string from the Builder constructor, so this
        // button shows unless its text is set to null or empty. The negative one has no default
        // and stays hidden until it is given a text.
        bindButton(findViewById(R.id.ssound_dialog_positive), mBuilder.mPositiveText,
                mBuilder.mPositiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(findViewById(R.id.ssound_dialog_negative), mBuilder.mNegativeText,
                mBuilder.mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * An empty or null text hides the button and returns before any handler is attached, so a
     * listener for that button is never called. With a listener, a click only calls onClick with
     * this dialog and which, and the dialog stays open unless the listener dismisses it.
     */
    private void bindButton(TextView button, CharSequence text, final OnClickListener listener, final int which) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(XSDialog.this, which);
            } else {
                dismiss();
            }
        });
    }

    /**
     * Before onCreate the views are null, so the title is only stored and is applied when the
     * dialog is first shown.
     */
    public void setTextTitle(String title) {
        mBuilder.mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
            mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void setTextDesc(String desc) {
        mBuilder.mDesc = desc;
        if (mDescView != null) {
            mDescView.setText(desc);
            mDescView.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        }
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mDesc;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private OnClickListener mPositiveListener;
        private OnClickListener mNegativeListener;
        private OnDismissListener mDismissListener;
        private boolean mNoLogoBg;
        /**
         * One flag sets both back-key cancel and cancel on outside touch in create().
         */
        private boolean mCancelable = true;
        private int mDescGravity = Gravity.CENTER;

        public Builder(Context context) {
            mContext = context;
            mPositiveText = context.getString(R.string.ssound_txt_dialog_common_ok);
        }

        public Builder setMsgTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * The title from a string resource.
         */
        public Builder setMsgRes(@StringRes int titleRes) {
            mTitle = mContext.getString(titleRes);
            return this;
        }

        public Builder setMsgDesc(String desc) {
            mDesc = desc;
            return this;
        }

        public Builder setDescGravity(int gravity) {
            mDescGravity = gravity;
            return this;
        }

        public Builder setPositiveButtonText(@StringRes int textRes) {
            mPositiveText = mContext.getString(textRes);
            return this;
        }

        public Builder setPositiveButtonClickListener(OnClickListener listener) {
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /**
         * The second button shows only with a text.
         */
        public Builder setNegativeButtonText(@StringRes int textRes) {
            mNegativeText = mContext.getString(textRes);
            return this;
        }

        public Builder setNegativeButtonClickListener(OnClickListener listener) {
            mNegativeListener = listener;
            return this;
        }

        public Builder setNoLogoBg(boolean noLogoBg) {
            mNoLogoBg = noLogoBg;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public XSDialog create() {
            XSDialog dialog = new XSDialog(this);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);
            dialog.setOnDismissListener(mDismissListener);
            return dialog;
        }
    }
}
