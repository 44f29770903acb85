package com.example.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scrolls a sentence that is longer than the room on screen.
 */
public class ScrollerLayout extends ScrollView {

    public ScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
