package com.example.ui.utils;

import android.content.Context;
import android.support.annotation.DimenRes;

/**
 * dp / sp conversions.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A dimension resource in dp (its pixel size divided by the density).
     */
    public static int getCodeDp(Context context, @DimenRes int dimenRes) {
        return Math.round(context.getResources().getDimension(dimenRes) / context.getResources().getDisplayMetrics().density);
    }

    /**
     * A dimension resource in sp (for TextView.setTextSize, or AbsoluteSizeSpan in dip).
     */
    public static int getCodeSp(Context context, @DimenRes int dimenRes) {
        return Math.round(context.getResources().getDimension(dimenRes) / context.getResources().getDisplayMetrics().scaledDensity);
    }
}
