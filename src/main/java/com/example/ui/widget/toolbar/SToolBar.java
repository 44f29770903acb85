/*
 * Inflates a fixed layout into itself and keeps its left, centre and right TextViews. The
 * constructor's attributes set their first text and visibility, and the setters change them later.
 * Listeners are attached directly to the left and right views.
 */
package com.example.ui.widget.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ui.R;

/**
 * The title bar of a screen: a back button at the left, a title in the centre and an optional
 * button at the right. Layout attributes: stb_center_text, stb_right_text, stb_left_visible.
 */
public class SToolBar extends RelativeLayout {

    private final TextView mLeftView;
    private final TextView mCenterView;
    private final TextView mRightView;

    public interface OnRightClickListener {
        void onClick(View view);
    }

    public SToolBar(Context context) {
        this(context, null);
    }

    public SToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ssound_widget_tool_bar, this, true);
        mLeftView = findViewById(R.id.ssound_tool_bar_left);
        mCenterView = findViewById(R.id.ssound_tool_bar_center);
        mRightView = findViewById(R.id.ssound_tool_bar_right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SToolBar);
        setCenterTxt(a.getString(R.styleable.SToolBar_stb_center_text));
        String right = a.getString(R.styleable.SToolBar_stb_right_text);
        mRightView.setText(right);
        // The right view shows only when the attribute is present; setRightVisibility can show it
        // later.
        mRightView.setVisibility(right == null ? GONE : VISIBLE);
        // A hidden left view is INVISIBLE, not GONE, so it still takes up its space.
        mLeftView.setVisibility(a.getBoolean(R.styleable.SToolBar_stb_left_visible, true) ? VISIBLE : INVISIBLE);
        a.recycle();
        // a background of its own: pages fade it with getBackground().setAlpha
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.ssound_colorPrimary));
        }
        // mutate gives this view its own copy of the background's state, so an alpha change does
        // not reach other views drawn from the same resource.
        getBackground().mutate();
    }

    public void setCenterTxt(String text) {
        mCenterView.setText(text);
    }

    public void setLeftClickListener(OnClickListener listener) {
        mLeftView.setOnClickListener(listener);
    }

    public void setRightClickListener(OnRightClickListener listener) {
        // Adapts the listener to View.OnClickListener with a method reference; null clears the
        // click handler.
        mRightView.setOnClickListener(listener == null ? null : listener::onClick);
    }

    public void setRightVisibility(int visibility) {
        mRightView.setVisibility(visibility);
    }

    public View getLeftView() {
        return mLeftView;
    }

    public View getRightView() {
        return mRightView;
    }
}
