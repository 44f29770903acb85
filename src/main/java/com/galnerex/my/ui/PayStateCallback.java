package com.galnerex.my.ui;

import com.alibaba.android.arouter.facade.Postcard;
import com.galnerex.mrouter.callback.RouterNavCallback;

/**
 * The pay centre's answer: success() once the VIP is paid, failure() otherwise. Billing is not
 * built in (the pay centre's route has no screen), so the pay centre answers unpaid: a lost,
 * interrupted or failed route ends in failure().
 */
public abstract class PayStateCallback extends RouterNavCallback {

    public abstract void success();

    public abstract void failure();

    @Override
    public void onLost(Postcard postcard) {
        super.onLost(postcard);
        failure();
    }

    @Override
    public void onInterrupt(Postcard postcard) {
        super.onInterrupt(postcard);
        failure();
    }

    @Override
    public void onFail(Postcard postcard, Throwable throwable) {
        super.onFail(postcard, throwable);
        failure();
    }
}
