/*
 * Lays out a weighted content frame above a 52 dp bar, and setTabViewChild builds one bar item per
 * TabViewChild. mChildren, mIcons, mTitles and mDots are filled in the same loop, so one index
 * names the same tab in each list. switchFragment runs one synchronous transaction that shows or
 * adds the chosen page and hides the others, then tints each icon and title. It runs once when the
 * tabs are set and again on each tap, before the click listener is called.
 */
package com.example.ui.widget.tabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages above, a bar of tabs below. A tap shows the tab's fragment (added on first show, hidden
 * otherwise), tints the icons and titles and tells the listener.
 */
public class TabView extends LinearLayout {

    public interface OnTabChildClickListener {
        void onTabChildClick(int position, ImageView currentImageIcon, TextView currentTextView);
    }

    /**
     * setRedDot marks this tab, the third one.
     */
    private static final int RED_DOT_POSITION = 2;

    private final FrameLayout mContent;
    private final LinearLayout mBar;
    private final List<TabViewChild> mChildren = new ArrayList<>();
    private final List<ImageView> mIcons = new ArrayList<>();
    private final List<TextView> mTitles = new ArrayList<>();
    private final List<View> mDots = new ArrayList<>();
    private FragmentManager mFragmentManager;
    private OnTabChildClickListener mListener;
    /**
     * setTabViewChild reads this for the first page, so setTabViewDefaultPosition must be called
     * before it to take effect; switchFragment then overwrites it with the page shown.
     */
    private int mDefaultPosition;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContent = new FrameLayout(context);
        mContent.setId(R.id.home_tab_content);
        // Height 0 with weight 1 gives the content all the height the bar leaves; the frame's id
        // is the container that fragments are added to.
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mBar = new LinearLayout(context);
        mBar.setBackgroundColor(Color.WHITE);
        addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, TabViewUtil.dp2px(context, 52)));
    }

    public void setTabViewDefaultPosition(int position) {
        mDefaultPosition = position;
    }

    /**
     * Replaces any earlier tabs by clearing and rebuilding the bar and all four lists. The
     * fragment manager is stored here; before this runs, mChildren is empty, so switchFragment
     * returns without using it.
     */
    public void setTabViewChild(List<TabViewChild> children, FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        mChildren.clear();
        mChildren.addAll(children);
        mBar.removeAllViews();
        mIcons.clear();
        mTitles.clear();
        mDots.clear();
        Context context = getContext();
        for (int i = 0; i < children.size(); i++) {
            FrameLayout item = new FrameLayout(context);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setImageResource(children.get(i).mIconRes);
            int size = TabViewUtil.dp2px(context, 24);
            column.addView(icon, new LayoutParams(size, size));
            TextView title = new TextView(context);
            title.setText(children.get(i).mTitle);
            title.setTextSize(11);
            column.addView(title);
            item.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            View dot = new View(context);
            GradientDrawable red = new GradientDrawable();
            red.setShape(GradientDrawable.OVAL);
            red.setColor(Color.RED);
            dot.setBackground(red);
            dot.setVisibility(GONE);
            int dotSize = TabViewUtil.dp2px(context, 8);
            FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // FrameLayout adds the left margin to the centred position, so the 8 dp dot's centre
            // sits 24 dp right of the item's centre, past the 24 dp icon's right edge at 12 dp.
            dotParams.leftMargin = size;
            dotParams.topMargin = TabViewUtil.dp2px(context, 4);
            item.addView(dot, dotParams);
            final int position = i;
            item.setOnClickListener(v -> {
                switchFragment(position);
                if (mListener != null) {
                    mListener.onTabChildClick(position, mIcons.get(position), mTitles.get(position));
                }
            });
            mBar.addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mIcons.add(icon);
            mTitles.add(title);
            mDots.add(dot);
        }
        // An out-of-range default, which includes any value when the list is empty, shows no page
        // and leaves the icons untinted.
        switchFragment(mDefaultPosition);
    }

    public void switchFragment(int position) {
        if (position < 0 || position >= mChildren.size()) {
            return;
        }
        mDefaultPosition = position;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mChildren.size(); i++) {
            Fragment fragment = mChildren.get(i).mFragment;
            if (i == position) {
                // A fragment is added only when its tab is first chosen and is only shown or
                // hidden after that, so a tab that is never chosen never has its fragment added.
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    transaction.add(mContent.getId(), fragment);
                }
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
            // SRC_IN keeps the icon's shape from its alpha and fills that shape with the tab's
            // colour.
            int color = ContextCompat.getColor(getContext(), i == position
                    ? mChildren.get(i).mSelectedColorRes : mChildren.get(i).mUnselectedColorRes);
            mIcons.get(i).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            mTitles.get(i).setTextColor(color);
        }
        // Committed at once so the next call's isAdded checks see it; allowing state loss means a
        // switch after the activity has saved its state does not throw.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Shows or hides the dot of the third tab.
     */
    public void setRedDot(boolean show) {
        setRedDot(RED_DOT_POSITION, show);
    }

    /**
     * Positions outside the built tabs are ignored, including every position before
     * setTabViewChild has run.
     */
    public void setRedDot(int position, boolean show) {
        if (position >= 0 && position < mDots.size()) {
            mDots.get(position).setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setOnTabChildClickListener(OnTabChildClickListener listener) {
        mListener = listener;
    }
}
