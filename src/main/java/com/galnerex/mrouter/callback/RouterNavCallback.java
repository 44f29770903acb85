package com.galnerex.mrouter.callback;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.ixnevel.corelib.utils.LogUtils;

/**
 * ARouter navigation callback of the app; onFail is called by CoreRouter when the target screen
 * could not be started.
 */
public class RouterNavCallback extends NavCallback {

    @Override
    public void onArrival(Postcard postcard) {
    }

    @Override
    public void onLost(Postcard postcard) {
        LogUtils.warn("route lost: " + (postcard == null ? null : postcard.getPath()));
    }

    @Override
    public void onInterrupt(Postcard postcard) {
        LogUtils.warn("route interrupted: " + (postcard == null ? null : postcard.getPath()));
    }

    public void onFail(Postcard postcard, Throwable throwable) {
        LogUtils.warn("route failed: " + (postcard == null ? null : postcard.getPath()) + " " + throwable);
    }
}
