package com.ixnevel.corelib.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.uioption.IUIOption;

/**
 * Base of the screens with a presenter: lays out getLayoutID(), creates the presenter
 * (mCoreHandler) and attaches the screen's UIOption, then runs onInitView, onInitListener and
 * getData. The screen gets app events while it lives.
 */
public abstract class XSBaseActivity<P extends XSCommonPresenter> extends BaseActivity
        implements EventBusManager.SubscriberListener {

    protected P mCoreHandler;

    public abstract int getLayoutID();

    public abstract P getPresenter();

    public abstract IUIOption getUIOperational();

    public abstract void onInitView();

    public abstract void onInitListener();

    public abstract void getData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());
        mCoreHandler = getPresenter();
        if (mCoreHandler != null) {
            mCoreHandler.attach(getUIOperational());
        }
        EventBusManager.getInstance().register(this);
        onInitView();
        onInitListener();
        getData();
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
    }

    /**
     * Whether the screen can still be changed (not finishing, not destroyed).
     */
    public boolean canOptionUI() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onDestroy() {
        EventBusManager.getInstance().unRegister(this);
        if (mCoreHandler != null) {
            mCoreHandler.deAttach();
            mCoreHandler.onDestroy();
        }
        super.onDestroy();
    }
}
