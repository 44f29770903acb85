/*
 * A plain GridLayoutManager with the given span count and the default vertical orientation; it
 * adds no behaviour of its own.
 */
package com.example.ui.adapterv1.layout;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager of the app's lists.
 */
public class WrapperGridLayoutManager extends GridLayoutManager {

    public WrapperGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
