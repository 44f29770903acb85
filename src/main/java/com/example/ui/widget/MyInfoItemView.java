/*
 * Builds a settings-style row in code, with four children left to right: the title, a hidden icon,
 * a subtitle that takes the remaining width, and a hidden switch. Only the title comes from XML;
 * everything else is set through the setters after construction.
 */
package com.example.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.example.ui.utils.DisplayUtil;


/**
 * A row of the me page: title (android:text) with an optional icon, a subtitle on the right, or a
 * switch in its place.
 */
public class MyInfoItemView extends LinearLayout {

    private final TextView mTitleView;
    private final ImageView mTitleIcon;
    private final TextView mSubTitleView;
    private final Switch mSwitchView;

    public MyInfoItemView(Context context) {
        this(context, null);
    }

    public MyInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centres children vertically. The 16 dp side padding and 52 dp minimum height are
        // converted to pixels.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtil.dip2px(context, 16);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(DisplayUtil.dip2px(context, 52));
        setBackgroundColor(Color.WHITE);
        // Requests only android:text, so index 0 is that attribute; null attrs give a null title.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        // Recycling returns the TypedArray for reuse; it must not be read after this.
        a.recycle();
        mTitleView = new TextView(context);
        mTitleView.setText(title);
        mTitleView.setTextColor(Color.parseColor("#333333"));
        // The size is in sp, the default unit of setTextSize.
        mTitleView.setTextSize(15);
        addView(mTitleView);
        mTitleIcon = new ImageView(context);
        mTitleIcon.setVisibility(GONE);
        int icon = DisplayUtil.dip2px(context, 18);
        // An 18 dp square icon, placed 6 dp after the title.
        LayoutParams iconParams = new LayoutParams(icon, icon);
        iconParams.leftMargin = DisplayUtil.dip2px(context, 6);
        addView(mTitleIcon, iconParams);
        mSubTitleView = new TextView(context);
        mSubTitleView.setGravity(Gravity.END);
        mSubTitleView.setTextColor(Color.parseColor("#999999"));
        mSubTitleView.setTextSize(13);
        // Zero width with weight 1 fills the space between the title part and the switch, and END
        // gravity keeps its text at the right.
        addView(mSubTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSwitchView = new Switch(context);
        mSwitchView.setVisibility(GONE);
        // Added last, so when shown it sits at the right edge after the subtitle.
        addView(mSwitchView);
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
        // The same listener goes on the title and the icon, so tapping either calls it; the row
        // itself gets no listener here.
        mTitleIcon.setOnClickListener(listener);
    }

    public void setTitleIcon(int drawableRes) {
        // Takes a drawable resource id and also makes the icon visible.
        mTitleIcon.setImageResource(drawableRes);
        mTitleIcon.setVisibility(VISIBLE);
    }

    public void setSubTitleView(String text) {
        mSubTitleView.setText(text);
    }

    public void setSubTitleViewColor(int color) {
        // Takes a colour value, not a resource id.
        mSubTitleView.setTextColor(color);
    }

    public void showSwitch() {
        // Only shows the switch; the subtitle keeps its text, so leave it empty to show the switch
        // alone.
        mSwitchView.setVisibility(VISIBLE);
    }

    public CompoundButton getSwitchView() {
        // Returned as a CompoundButton, for example to attach a checked-change listener.
        return mSwitchView;
    }
}
