package com.ixnevel.corelib.core.base;

import com.ixnevel.corelib.core.base.uioption.IUIOption;

/**
 * Base of the presenters: holds the screen (its UIOption) while it is attached.
 */
public class XSCommonPresenter<T extends IUIOption> {

    protected T mUIOption;

    @SuppressWarnings("unchecked")
    public void attach(IUIOption uiOption) {
        mUIOption = (T) uiOption;
    }

    public void deAttach() {
        mUIOption = null;
    }

    public boolean isAttached() {
        return mUIOption != null;
    }

    /**
     * Called when the screen is destroyed, after deAttach.
     */
    protected void onDestroy() {
    }
}
