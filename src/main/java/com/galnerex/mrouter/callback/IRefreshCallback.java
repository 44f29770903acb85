package com.galnerex.mrouter.callback;

/**
 * A page that reloads when ConfigProxy asks all pages to refresh.
 */
public interface IRefreshCallback {
    void onRefresh();
}
