package com.example.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.example.ui.R;

/**
 * Holds a page's content (its children in the layout) and covers it while loading or after an
 * error: setState(STATE_NORMAL) shows the content, STATE_LOADING a spinner, STATE_ERROR a
 * "tap to retry" view that calls the error listener.
 */
public class AbnormalStateView extends FrameLayout {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_ERROR = 3;

    private View mLoadingView;
    private View mErrorView;
    private int mState = STATE_NORMAL;

    public AbnormalStateView(Context context) {
        this(context, null);
    }

    public AbnormalStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureOverlays();
    }

    private void ensureOverlays() {
        if (mLoadingView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            mLoadingView = inflater.inflate(R.layout.ssound_widget_state_loading, this, false);
            mErrorView = inflater.inflate(R.layout.ssound_widget_state_error, this, false);
            addView(mLoadingView);
            addView(mErrorView);
            setState(mState);
        }
    }

    public void setState(int state) {
        ensureOverlays();
        mState = state;
        mLoadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mErrorView.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
    }

    public int getState() {
        return mState;
    }

    public void setErrorOnClickListener(OnClickListener listener) {
        ensureOverlays();
        mErrorView.setOnClickListener(listener);
    }
}
