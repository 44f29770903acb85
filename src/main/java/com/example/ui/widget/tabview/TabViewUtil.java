/*
 * Converts dp to pixels for the tab bar by delegating to DisplayUtil.dip2px.
 */
package com.example.ui.widget.tabview;

import android.content.Context;

import com.example.ui.utils.DisplayUtil;

public class TabViewUtil {

    public static int dp2px(Context context, float dp) {
        return DisplayUtil.dip2px(context, dp);
    }
}
