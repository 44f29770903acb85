package com.example.ui.widget.dialog;

import android.content.Context;
import android.view.Gravity;

/**
 * A dialog without logo: a title, a line of explanation and one button. It is an {@link XSDialog}
 * with the logo hidden and no second button.
 */
public class XSNoLogoDialog extends XSDialog {

    private XSNoLogoDialog(XSDialog.Builder builder) {
        super(builder);
    }

    public static class Builder {
        private final XSDialog.Builder mBuilder;
        private boolean mCancelable = true;

        public Builder(Context context) {
            // The explanation keeps the layout's own (start, top) alignment.
            mBuilder = new XSDialog.Builder(context).setNoLogoBg(true)
                    .setDescGravity(Gravity.TOP | Gravity.START);
        }

        public Builder setMsgTitle(String title) {
            mBuilder.setMsgTitle(title);
            return this;
        }

        public Builder setMsgSystem(String system) {
            mBuilder.setMsgDesc(system);
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            mBuilder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public XSNoLogoDialog create() {
            XSNoLogoDialog dialog = new XSNoLogoDialog(mBuilder);
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
