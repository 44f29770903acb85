/*
 * A LinearLayoutManager, vertical by default, with one flag that RecyclerView consults through the
 * canScroll checks.
 */
package com.example.ui.adapterv1.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose scrolling can be switched off.
 */
public class WrapperLinerLayoutManager extends LinearLayoutManager {

    /**
     * Read on every scroll check, so a change takes effect at the next touch or scroll.
     */
    private boolean mScrollEnabled = true;

    public WrapperLinerLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // ANDed with the parent's answer, so turning the flag on never adds an axis the
        // orientation lacks.
        return mScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return mScrollEnabled && super.canScrollHorizontally();
    }
}
