package com.example.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A round button with a ring that fills over a set time (playing or recording), or spins while
 * loading (waiting for a score). It shows the drawable of its android:src; UNNORMAL dims it.
 */
public class RecordProgress2 extends View {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private Drawable mIcon;
    private long mProgressTime;
    private float mProgress;
    private boolean isRunning;
    private boolean isLoading;
    private boolean isAutoCancel = true;
    private ValueAnimator mAnimator;
    private ValueAnimator mLoadingAnimator;
    private float mLoadingAngle;
    private ImageResouce mImageResouce = ImageResouce.NORMAL;
    private ProgressCallbackListener mListener;

    public RecordProgress2(Context context, AttributeSet attrs) {
        super(context, attrs);
        int src = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID, "src", 0);
        if (src != 0) {
            mIcon = context.getResources().getDrawable(src, context.getTheme());
        }
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgressTime(long progressTime) {
        mProgressTime = progressTime;
    }

    public void setAutoCancel(boolean autoCancel) {
        isAutoCancel = autoCancel;
    }

    public void setProgressCallbackListener(ProgressCallbackListener listener) {
        mListener = listener;
    }

    public void setImageResouce(ImageResouce imageResouce) {
        mImageResouce = imageResouce;
        invalidate();
    }

    /**
     * Whether the ring is filling.
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Whether the ring is filling or spinning.
     */
    public boolean isRunningAll() {
        return isRunning || isLoading;
    }

    /**
     * Fills the ring over the progress time; at the end endProgress is called.
     */
    public void startProgress() {
        cancelAnimator();
        isRunning = true;
        mProgress = 0;
        if (mListener != null) {
            mListener.startProgress();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(Math.max(mProgressTime, 1));
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                isRunning = false;
                if (isAutoCancel) {
                    mProgress = 0;
                }
                invalidate();
                if (mListener != null) {
                    mListener.endProgress();
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Stops the ring without calling endProgress.
     */
    public void cancelProgress() {
        cancelAnimator();
        isRunning = false;
        mProgress = 0;
        invalidate();
    }

    public void startLoading() {
        stopLoading();
        isLoading = true;
        mLoadingAnimator = ValueAnimator.ofFloat(0f, 360f);
        mLoadingAnimator.setDuration(1000);
        mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mLoadingAnimator.setInterpolator(new LinearInterpolator());
        mLoadingAnimator.addUpdateListener(animation -> {
            mLoadingAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mLoadingAnimator.start();
    }

    public void stopLoading() {
        isLoading = false;
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
            mLoadingAnimator = null;
        }
        invalidate();
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimator();
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(4, getWidth() / 16f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        boolean normal = mImageResouce == ImageResouce.NORMAL;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(normal ? Color.parseColor("#2EB872") : Color.parseColor("#C8C8C8"));
        canvas.drawCircle(cx, cy, radius, mPaint);
        if (mIcon != null) {
            int half = (int) (radius * 0.6f);
            mIcon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            mIcon.setAlpha(normal ? 255 : 120);
            mIcon.draw(canvas);
        }
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#F5A623"));
        if (isLoading) {
            canvas.drawArc(mRect, mLoadingAngle - 90, 90, false, mPaint);
        } else if (mProgress > 0) {
            canvas.drawArc(mRect, -90, 360 * mProgress, false, mPaint);
        }
    }

    public interface ProgressCallbackListener {
        void startProgress();

        void endProgress();
    }

    public enum ImageResouce {
        NORMAL, UNNORMAL
    }
}
