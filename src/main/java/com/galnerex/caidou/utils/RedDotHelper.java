package com.galnerex.caidou.utils;

import com.example.ui.widget.tabview.TabView;

/**
 * Shows or hides the red dot of one home tab.
 */
public class RedDotHelper {

    private final TabView mTabView;

    public RedDotHelper(TabView tabView) {
        mTabView = tabView;
    }

    public void autoDot(int position, boolean show) {
        mTabView.setRedDot(position, show);
    }
}
