package com.example.ui.widget.tabview;

import android.content.Context;

public class TabViewUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
