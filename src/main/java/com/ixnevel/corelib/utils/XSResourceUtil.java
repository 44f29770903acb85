/*
 * Every lookup goes through the Application held by BuildConfigs, so that Application must be set
 * first. The int-varargs setTvDrawables turns resource ids into drawables and passes them to the
 * Drawable version, which sizes each one and places up to four.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.TextView;

import com.galnerex.mrouter.core.BuildConfigs;

/**
 * Resources of the app read through the Application, and small helpers to put drawables on views.
 */
public class XSResourceUtil {

    private static Context context() {
        // This is null until the Application is set, and every getter below dereferences it.
        return BuildConfigs.getInstance().getApplication();
    }

    public static String getString(@StringRes int resId) {
        return context().getString(resId);
    }

    public static String getString(@StringRes int resId, Object... args) {
        return context().getString(resId, args);
    }

    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    public static Drawable getDrawableCompat(@DrawableRes int resId) {
        return ContextCompat.getDrawable(context(), resId);
    }

    /**
     * Tints the drawable in the colour resource.
     */
    public static void setDrawablesTint(Drawable drawable, @ColorRes int colorRes) {
        if (drawable != null) {
            // Wrapping and mutate give the drawable its own state, so the tint does not spread to
            // other drawables loaded from the same resource.
            DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), getColor(colorRes));
        }
    }

    /**
     * Puts drawables around a text: left, top, right, bottom in this order (missing ones are none).
     */
    public static void setTvDrawables(TextView textView, Drawable... drawables) {
        Drawable[] four = new Drawable[4];
        // Entries past the fourth are ignored, and a shorter or null array leaves the remaining
        // sides null. For example, two drawables set only left and top.
        for (int i = 0; drawables != null && i < drawables.length && i < 4; i++) {
            Drawable d = drawables[i];
            if (d != null) {
                // setCompoundDrawables draws nothing without bounds, so each drawable gets its
                // intrinsic size here.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            four[i] = d;
        }
        textView.setCompoundDrawables(four[0], four[1], four[2], four[3]);
    }

    /**
     * The same with drawable resources (0 is none).
     */
    public static void setTvDrawables(TextView textView, int... drawableRes) {
        Drawable[] drawables = new Drawable[drawableRes == null ? 0 : drawableRes.length];
        for (int i = 0; i < drawables.length; i++) {
            // A 0 maps to null, leaving that side empty, and positions are kept: (0, id) puts id
            // on top.
            drawables[i] = drawableRes[i] == 0 ? null : getDrawableCompat(drawableRes[i]);
        }
        setTvDrawables(textView, drawables);
    }

    public static void setViewBackGround(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
