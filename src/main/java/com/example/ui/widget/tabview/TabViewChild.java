package com.example.ui.widget.tabview;

import android.support.v4.app.Fragment;

/**
 * One bottom tab: its icon, the title colours when selected and not, its title and its page.
 */
public class TabViewChild {

    final int mIconRes;
    final int mSelectedColorRes;
    final int mUnselectedColorRes;
    final String mTitle;
    final Fragment mFragment;

    public TabViewChild(int iconRes, int selectedColorRes, int unselectedColorRes, String title, Fragment fragment) {
        mIconRes = iconRes;
        mSelectedColorRes = selectedColorRes;
        mUnselectedColorRes = unselectedColorRes;
        mTitle = title;
        mFragment = fragment;
    }
}
