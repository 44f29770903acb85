/*
 * Reserves the same gaps around every row, including the last, in pixels converted once from dp at
 * construction. The colour constructor also paints the gap below each visible row.
 */
package com.example.ui.adapterv1.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.ui.utils.DisplayUtil;

/**
 * Space between list rows: horizontalDp at each side and verticalDp below each row, painted in
 * a colour when one is given (a divider).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontal;
    private final int mVertical;
    private final Paint mPaint;

    public SpaceItemDecoration(Context context, int horizontalDp, int verticalDp) {
        mHorizontal = DisplayUtil.dip2px(context, horizontalDp);
        mVertical = DisplayUtil.dip2px(context, verticalDp);
        // Without a paint, onDraw draws nothing and the gaps show the RecyclerView's background.
        mPaint = null;
    }

    public SpaceItemDecoration(Context context, int horizontalDp, int verticalDp, @ColorInt int color) {
        mHorizontal = DisplayUtil.dip2px(context, horizontalDp);
        mVertical = DisplayUtil.dip2px(context, verticalDp);
        mPaint = new Paint();
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For example, horizontalDp 8 at density 2 gives (int)(16 + 0.5) = 16 px on both sides.
        // Rows get no space above, so neighbouring rows are separated only by the bottom gap.
        outRect.set(mHorizontal, 0, mHorizontal, mVertical);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint == null) {
            return;
        }
        // Only attached children are painted; the side gaps stay unpainted.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The strip spans the child's own left to right edges, from its bottom down by the gap
            // height. It is drawn in onDraw, before and beneath the children.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mVertical, mPaint);
        }
    }
}
