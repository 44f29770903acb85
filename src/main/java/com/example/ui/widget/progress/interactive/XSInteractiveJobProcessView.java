package com.example.ui.widget.progress.interactive;

import android.content.Context;
import android.util.AttributeSet;

import com.example.ui.widget.ProgressByNumberView;

/**
 * Role play's progress: how many sections of the part are reached.
 */
public class XSInteractiveJobProcessView extends ProgressByNumberView {

    public XSInteractiveJobProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProcess(int total, int current) {
        setTotalNum(total);
        setCurrentNum(current);
    }
}
