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
 * A dialog without logo: a title, a line of explanation and one button.
 */
public class XSNoLogoDialog extends Dialog {

    private final Builder mBuilder;

    private XSNoLogoDialog(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ssound_dialog_xs);
        findViewById(R.id.ssound_dialog_logo).setVisibility(View.GONE);
        findViewById(R.id.ssound_dialog_negative).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.ssound_dialog_title)).setText(mBuilder.mTitle);
        TextView system = findViewById(R.id.ssound_dialog_desc);
        system.setText(mBuilder.mSystem);
        system.setVisibility(TextUtils.isEmpty(mBuilder.mSystem) ? View.GONE : View.VISIBLE);
        TextView positive = findViewById(R.id.ssound_dialog_positive);
        positive.setText(mBuilder.mPositiveText);
        positive.setOnClickListener(v -> {
            if (mBuilder.mPositiveListener != null) {
                mBuilder.mPositiveListener.onClick(this, BUTTON_POSITIVE);
            } else {
                dismiss();
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mSystem;
        private String mPositiveText;
        private OnClickListener mPositiveListener;
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
            mPositiveText = context.getString(R.string.ssound_txt_dialog_common_ok);
        }

        public Builder setMsgTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMsgSystem(String system) {
            mSystem = system;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public XSNoLogoDialog create() {
            XSNoLogoDialog dialog = new XSNoLogoDialog(this);
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
