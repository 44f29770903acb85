/*
 * Holds one shared list of refresh callbacks. Callers register with addRefreshCallback and
 * unregister with removeRefreshCallback, and refreshAll calls onRefresh on each registered
 * callback in the order it was added.
 */
package com.galnerex.mrouter.core;

import com.galnerex.mrouter.callback.IRefreshCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pages that reload on demand, until they remove themselves; refreshAll() asks each to
 * reload.
 */
public class ConfigProxy {

    private static final ConfigProxy sInstance = new ConfigProxy();
    private final List<IRefreshCallback> mRefreshCallbacks = new ArrayList<>();

    public static ConfigProxy getInstance() {
        return sInstance;
    }

    public void addRefreshCallback(IRefreshCallback callback) {
        // A callback that is already registered is not added again, so refreshAll reaches it once.
        if (!mRefreshCallbacks.contains(callback)) {
            mRefreshCallbacks.add(callback);
        }
    }

    public void removeRefreshCallback(IRefreshCallback callback) {
        mRefreshCallbacks.remove(callback);
    }

    public void refreshAll() {
        // It loops over a copy, so a callback can remove itself or others during onRefresh without
        // a ConcurrentModificationException.
        for (IRefreshCallback callback : new ArrayList<>(mRefreshCallbacks)) {
            callback.onRefresh();
        }
    }
}
