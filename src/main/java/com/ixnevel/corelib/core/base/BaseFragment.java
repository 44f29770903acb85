package com.ixnevel.corelib.core.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.Postcard;
import com.galnerex.mrouter.callback.RouterNavCallback;
import com.ixnevel.corelib.R;
import com.ixnevel.corelib.core.EventBusManager;

/**
 * Base of the app's fragments: inflates getFragmentLayoutId(), runs setupViews(), gets app events
 * while it lives, and drives the pull-to-refresh list of a layout holding
 * R.id.ssound_base_swipe_refresh and R.id.ssound_base_recycler_view.
 */
public abstract class BaseFragment extends Fragment implements EventBusManager.SubscriberListener {

    protected Activity mActivity;
    protected View mRootView;
    /** How the current load was started (0 first load, 1 pull to refresh, 2 refresh by an event). */
    protected int mRefreshState;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    protected abstract int getFragmentLayoutId();

    protected abstract void setupViews();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusManager.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getFragmentLayoutId(), container, false);
        setupViews();
        return mRootView;
    }

    public View findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    /**
     * Whether the fragment is on a live activity.
     */
    public boolean isCanShow() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
    }

    /**
     * The layout's swipe-refresh view; pulling it calls onRefresh(1).
     */
    protected SwipeRefreshLayout getSwipeRefreshLayout(boolean enabled, boolean refreshing) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ssound_base_swipe_refresh);
        mSwipeRefreshLayout.setEnabled(enabled);
        mSwipeRefreshLayout.setRefreshing(refreshing);
        mSwipeRefreshLayout.setOnRefreshListener(() -> onRefresh(1));
        return mSwipeRefreshLayout;
    }

    protected RecyclerView getGridLayoutRecyclerView(int orientation, int spanCount, boolean reverseLayout) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ssound_base_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount, orientation, reverseLayout));
        return recyclerView;
    }

    protected void setSwipeRefreshLayoutRefreshState(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    protected void closeSwipeRefreshLayoutRefresh() {
        setSwipeRefreshLayoutRefreshState(false);
    }

    /**
     * A reload; refreshState tells how it was started.
     */
    protected void onRefresh(int refreshState) {
        mRefreshState = refreshState;
    }

    @Override
    public void onDestroy() {
        EventBusManager.getInstance().unRegister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * The answer of the pay centre (CoreRouter.payActivityVipCenter): success once paid, failure
     * otherwise. No pay module is built in, so the route is lost and the answer is unpaid.
     */
    public abstract static class PayStateCallback extends RouterNavCallback {

        public abstract void success();

        public abstract void failure();

        @Override
        public void onLost(Postcard postcard) {
            super.onLost(postcard);
            failure();
        }

        @Override
        public void onFail(Postcard postcard, Throwable throwable) {
            super.onFail(postcard, throwable);
            failure();
        }
    }
}
