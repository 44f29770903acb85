/*
 * Draws a full-size track and, over it, a filled part whose width is the share of current in
 * total. Each setter invalidates, so the bar redraws after every change.
 */
package com.example.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar that fills as far as the current item of a part goes (current of total).
 */
public class ProgressByNumberView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrentNum;
    private int mTotalNum;

    public ProgressByNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentNum(int currentNum) {
        mCurrentNum = currentNum;
        invalidate();
    }

    public void setTotalNum(int totalNum) {
        mTotalNum = totalNum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.parseColor("#E8E8E8"));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        // A total of 0 or less draws only the track, which also avoids dividing by zero.
        if (mTotalNum > 0) {
            mPaint.setColor(Color.parseColor("#2EB872"));
            // For example, width 300, current 2 and total 5 give 300 × 2 / 5 = 120 px; a current
            // above the total is clamped to a full bar.
            canvas.drawRect(0, 0, getWidth() * Math.min(mCurrentNum, mTotalNum) / (float) mTotalNum, getHeight(), mPaint);
        }
    }
}
