/*
 * Draws a filled circle with the icon and, over it, an arc that either grows from the top through
 * a full turn during a timed run or spins as a quarter arc while loading. Two self-posting
 * runnables on a main-thread handler drive these, mTick for the timed run and mSpin for loading,
 * and detaching removes both. The timed run reports its start and end to the callback listener,
 * while cancelProgress stops it silently.
 */
package com.example.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button with a ring that fills over a set time (playing or recording), or spins while
 * loading (waiting for a score). It shows the drawable of its android:src; UNNORMAL dims it. The
 * time runs on the clock, not on animations, so it holds when the system turns animations off.
 */
public class RecordProgress2 extends View {
    /**
     * Namespace used to read android:src straight from the attribute set, without a styleable.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * 40 ms per frame gives 25 redraws per second for both the ring and the spinner.
     */
    private static final long FRAME_MS = 40;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Main-looper handler, so ticks run on the UI thread and may call invalidate.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Drawable mIcon;
    /**
     * Length of a timed run in milliseconds; mTick reads it on every tick, so a change during a
     * run takes effect at once.
     */
    private long mProgressTime;
    private long mStartTime;
    /**
     * Fraction of the run done, from 0 to 1, which maps to the arc's sweep.
     */
    private float mProgress;
    private boolean isRunning;
    private boolean isLoading;
    /**
     * At the end of a run, true empties the ring and false leaves it full.
     */
    private boolean isAutoCancel = true;
    private float mLoadingAngle;
    private ImageResouce mImageResouce = ImageResouce.NORMAL;
    private ProgressCallbackListener mListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // uptimeMillis is unaffected by changes to the wall clock.
            long elapsed = SystemClock.uptimeMillis() - mStartTime;
            if (elapsed < mProgressTime) {
                // For example, a 3000 ms run at 1200 ms elapsed gives 0.4, which is a 144° arc.
                mProgress = elapsed / (float) mProgressTime;
                invalidate();
                // Reposts itself until the elapsed time reaches the run time; a run time of 0 or
                // less ends on the first tick.
                mHandler.postDelayed(this, FRAME_MS);
                return;
            }
            isRunning = false;
            mProgress = isAutoCancel ? 0 : 1;
            invalidate();
            if (mListener != null) {
                // Called after the flags are updated, so the listener sees isRunning false and may
                // start again.
                mListener.endProgress();
            }
        }
    };

    private final Runnable mSpin = new Runnable() {
        @Override
        public void run() {
            // 360 × 40 / 1000 = 14.4° per frame, one full turn per second; the modulo keeps the
            // angle within 0 to 360.
            mLoadingAngle = (mLoadingAngle + 360f * FRAME_MS / 1000) % 360;
            invalidate();
            // Has no end of its own; only stopLoading or detaching stops it.
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public RecordProgress2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Null attrs or a missing src yield 0, and then no icon is drawn.
        int src = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID, "src", 0);
        if (src != 0) {
            mIcon = context.getResources().getDrawable(src, context.getTheme());
        }
        // Round caps give the arc rounded ends.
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
        // Removes any pending tick so a restart never runs two loops.
        mHandler.removeCallbacks(mTick);
        isRunning = true;
        mProgress = 0;
        mStartTime = SystemClock.uptimeMillis();
        if (mListener != null) {
            // Called synchronously, before the first tick runs.
            mListener.startProgress();
        }
        // Posted rather than run directly, so the first frame comes at the next loop pass.
        mHandler.post(mTick);
    }

    /**
     * Stops the ring without calling endProgress.
     */
    public void cancelProgress() {
        // Unlike a finished run, this calls no endProgress.
        mHandler.removeCallbacks(mTick);
        isRunning = false;
        mProgress = 0;
        invalidate();
    }

    public void startLoading() {
        // Removing first keeps repeated calls from stacking loops and doubling the spin speed.
        mHandler.removeCallbacks(mSpin);
        isLoading = true;
        mHandler.post(mSpin);
    }

    public void stopLoading() {
        // The angle is kept, so the next startLoading resumes from it; after the redraw a partial
        // progress arc shows again if mProgress is above 0.
        isLoading = false;
        mHandler.removeCallbacks(mSpin);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops both loops so the handler holds no posts for a view that is gone.
        mHandler.removeCallbacks(mTick);
        mHandler.removeCallbacks(mSpin);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, at 160 px wide the stroke is max(4, 10) = 10 and the radius is 80 − 10 =
        // 70. The ring is centred on that radius, so it reaches out to 75, inside the bounds.
        float stroke = Math.max(4, getWidth() / 16f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // UNNORMAL switches the fill to the second colour and draws the icon at alpha 120.
        boolean normal = mImageResouce == ImageResouce.NORMAL;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(normal ? Color.parseColor("#2EB872") : Color.parseColor("#C8C8C8"));
        canvas.drawCircle(cx, cy, radius, mPaint);
        if (mIcon != null) {
            // The icon is a square whose side is 1.2 times the radius; a radius of 70 gives 42 × 2
            // = 84 px.
            int half = (int) (radius * 0.6f);
            mIcon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            mIcon.setAlpha(normal ? 255 : 120);
            mIcon.draw(canvas);
        }
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#F5A623"));
        // Loading takes precedence over progress. The 90° arc starts at the angle minus 90, so an
        // angle of 0 starts at the top.
        if (isLoading) {
            canvas.drawArc(mRect, mLoadingAngle - 90, 90, false, mPaint);
        } else if (mProgress > 0) {
            // Starts at the top (−90°) and sweeps clockwise; for example, 0.25 gives a quarter
            // ring.
            canvas.drawArc(mRect, -90, 360 * mProgress, false, mPaint);
        }
    }

    /**
     * Both methods run on the main thread: startProgress from the caller of startProgress,
     * endProgress from the tick.
     */
    public interface ProgressCallbackListener {
        void startProgress();

        void endProgress();
    }

    /**
     * Only NORMAL draws the full-colour look; any other value dims the button.
     */
    public enum ImageResouce {
        NORMAL, UNNORMAL
    }
}
