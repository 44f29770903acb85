/*
 * Builds a keyboard of TextView keys in code, adds it to keyPlace, and shows or hides it by
 * switching keyPlace's visibility. putEditText suppresses the system soft input for a field and
 * makes that field the target when it is tapped or focused. Taps on rootView hide the keyboard,
 * and taps on editContainer bring it back. Each key passes its tag to onKey, which acts on the
 * shift, delete or submit names or inserts the tag at the target field's selection.
 */
package com.example.ui.widget.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * On-screen letter keyboard placed in keyPlace. It types into the registered EditText that has
 * focus; the system soft keyboard stays closed for those fields. Each key's tag is the text it
 * types, or one of the KEY_* names.
 */
public class SafeKeyboard {
    private static final String KEY_SHIFT = "shift";
    private static final String KEY_DELETE = "delete";
    private static final String KEY_SUBMIT = "submit";
    private static final String[] ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};

    private final Context mContext;
    private final LinearLayout mKeyPlace;
    private final LinearLayout mEditContainer;
    private final LinearLayout mKeyboardView;
    private EditText mCurrentEdit;
    /**
     * Toggled by shift and kept until shift is pressed again, so it applies to every letter typed
     * in between; the key labels stay lower case.
     */
    private boolean mUpperCase;
    private OnClickSubmitListener mSubmitListener;

    /**
     * @param showSubmit whether the bottom row carries the submit key
     */
    public SafeKeyboard(Context context, LinearLayout keyPlace, RelativeLayout rootView,
                        LinearLayout editContainer, boolean showSubmit) {
        mContext = context;
        mKeyPlace = keyPlace;
        mEditContainer = editContainer;
        mKeyboardView = buildKeyboard(showSubmit);
        mKeyPlace.addView(mKeyboardView);
        // A tap on the empty part of the screen closes the keyboard.
        if (rootView != null) {
            rootView.setOnClickListener(v -> hideKeyboard());
        }
        // A tap on the answer area brings the keyboard back for the field being edited.
        if (mEditContainer != null) {
            mEditContainer.setOnClickListener(v -> {
                if (mCurrentEdit != null) {
                    mCurrentEdit.requestFocus();
                }
                showKeyboard();
            });
        }
    }

    public void setOnClickSubmitListener(OnClickSubmitListener listener) {
        mSubmitListener = listener;
    }

    /**
     * Registers a field: the system keyboard is kept away from it and, while it has focus, the
     * keys type into it.
     */
    public void putEditText(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mCurrentEdit = editText;
                showKeyboard();
            }
        });
        editText.setOnClickListener(v -> {
            mCurrentEdit = editText;
            showKeyboard();
        });
        // The first field registered becomes the target; a later one takes over here only if it
        // already has focus.
        if (mCurrentEdit == null || editText.hasFocus()) {
            mCurrentEdit = editText;
        }
    }

    private void showKeyboard() {
        mKeyPlace.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        mKeyPlace.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return mKeyPlace.getVisibility() == View.VISIBLE;
    }

    private LinearLayout buildKeyboard(boolean showSubmit) {
        LinearLayout board = new LinearLayout(mContext);
        board.setOrientation(LinearLayout.VERTICAL);
        board.setBackgroundColor(Color.parseColor("#D1D5DB"));
        // Keys have zero width and are sized by weight, so each row fills the full width: ten
        // top-row keys get a tenth each and nine middle-row keys a ninth each. On the last row,
        // shift and delete weigh 1.5 each, so 1.5 + 7 + 1.5 = 10 and its letters match the top
        // row's width.
        for (int i = 0; i < ROWS.length; i++) {
            LinearLayout row = newRow(board);
            if (i == ROWS.length - 1) {
                addKey(row, "⇧", KEY_SHIFT, 1.5f);
            }
            for (char c : ROWS[i].toCharArray()) {
                addKey(row, String.valueOf(c), String.valueOf(c), 1f);
            }
            if (i == ROWS.length - 1) {
                addKey(row, "⌫", KEY_DELETE, 1.5f);
            }
        }
        // Bottom weights total 1+1+4+1 = 7 without submit, giving the space key 4/7 of the width,
        // or 9 with submit's 2, giving it 4/9.
        LinearLayout bottom = newRow(board);
        addKey(bottom, "'", "'", 1f);
        addKey(bottom, "-", "-", 1f);
        addKey(bottom, "空格", " ", 4f);
        addKey(bottom, ".", ".", 1f);
        if (showSubmit) {
            TextView submit = addKey(bottom, "提交", KEY_SUBMIT, 2f);
            submit.setBackgroundColor(Color.parseColor("#2BB673"));
            submit.setTextColor(Color.WHITE);
        }
        return board;
    }

    private LinearLayout newRow(LinearLayout board) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        board.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addKey(LinearLayout row, String label, String tag, float weight) {
        TextView key = new TextView(mContext);
        key.setText(label);
        key.setTag(tag);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(18);
        key.setTextColor(Color.parseColor("#333333"));
        key.setBackgroundColor(Color.WHITE);
        // 7 dp in pixels, truncated: at density 3.0 this is 21 px. The margins below are 2 raw
        // pixels.
        int pad = (int) (7 * mContext.getResources().getDisplayMetrics().density);
        key.setPadding(0, pad, 0, pad);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        lp.setMargins(2, 2, 2, 2);
        row.addView(key, lp);
        key.setOnClickListener(v -> onKey(tag));
        return key;
    }

    /**
     * Submit and shift are handled before the field check, so they act even when no field is
     * registered.
     */
    private void onKey(String tag) {
        if (KEY_SUBMIT.equals(tag)) {
            if (mSubmitListener != null) {
                mSubmitListener.onClickSubmit();
            }
            return;
        }
        if (KEY_SHIFT.equals(tag)) {
            mUpperCase = !mUpperCase;
            return;
        }
        if (mCurrentEdit == null) {
            return;
        }
        Editable text = mCurrentEdit.getText();
        // A selection of -1 is clamped to 0, so typing then inserts at the start. min and max
        // order the ends because a selection dragged backwards has its start after its end.
        int start = Math.max(mCurrentEdit.getSelectionStart(), 0);
        int end = Math.max(mCurrentEdit.getSelectionEnd(), 0);
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        // Removes the selection, or else the one character before the cursor: "cat" with the
        // cursor at 3 becomes "ca"; at position 0 nothing happens.
        if (KEY_DELETE.equals(tag)) {
            if (from != to) {
                text.delete(from, to);
            } else if (from > 0) {
                text.delete(from - 1, from);
            }
        } else {
            // Replaces any selection with the tag: "cat" with 1..3 selected becomes "co" after the
            // o key.
            text.replace(from, to, mUpperCase ? tag.toUpperCase() : tag);
        }
    }

    public interface OnClickSubmitListener {
        void onClickSubmit();
    }
}
