/*
 * Marks the view selected for a given time, so a selected-state drawable can animate, then
 * unselects it and calls the listener. A single pending end runnable is the timer, and start and
 * stop both remove it first.
 */
package com.example.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 播放原文时的动画图标：start(时长) 开始，时长到了回调 listener；stop() 中途停止且不回调。
 */
public class FrameView extends AppCompatImageView {
    /**
     * One stored runnable, so removeCallbacks can cancel exactly this one.
     */
    private final Runnable mEnd = this::onEnd;
    private FrameListener mListener;
    private boolean mRunning;
    private boolean mAutoCancel = true;

    public interface FrameListener {
        void onFrameEnd();
    }

    public FrameView(Context context) {
        this(context, null);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(FrameListener listener) {
        mListener = listener;
    }

    /**
     * true：离开窗口时停止动画
     */
    public void setAutoCancel(boolean autoCancel) {
        mAutoCancel = autoCancel;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void start(long time) {
        // Restarting drops the old end, so the time counts from this call.
        removeCallbacks(mEnd);
        mRunning = true;
        setSelected(true);
        // A negative time is clamped to 0, which ends the run at the next main-loop pass.
        postDelayed(mEnd, Math.max(time, 0));
    }

    public void stop() {
        removeCallbacks(mEnd);
        mRunning = false;
        setSelected(false);
    }

    private void onEnd() {
        // Stops first, so the listener sees isRunning false and may call start again.
        stop();
        if (mListener != null) {
            mListener.onFrameEnd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With autoCancel off, the pending end is not removed.
        if (mAutoCancel) {
            stop();
        }
    }
}
