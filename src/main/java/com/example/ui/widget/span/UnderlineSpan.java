/*
 * Stands in for the characters it covers. getSize reserves mText's width, and draw paints mText in
 * mColor with a line beneath it, then restores the paint's colour so the following text keeps its
 * own.
 */
package com.example.ui.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.text.style.ReplacementSpan;

/**
 * Draws its own text (in place of the characters it covers) in one colour, underlined: a filled
 * blank of a cloze answer.
 */
public class UnderlineSpan extends ReplacementSpan {
    private final String mText;
    private final int mColor;

    private UnderlineSpan(String text, int color) {
        mText = text;
        mColor = color;
    }

    public static UnderlineSpan createSpan(String text, @ColorInt int color) {
        return new UnderlineSpan(text, color);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The covered characters' width is ignored, and fm is left untouched, so the line height
        // is unchanged.
        return Math.round(paint.measureText(mText));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setColor(mColor);
        canvas.drawText(mText, x, y, paint);
        float lineY = y + paint.descent() / 2;
        canvas.drawLine(x, lineY, x + paint.measureText(mText), lineY, paint);
        paint.setColor(color);
    }
}
