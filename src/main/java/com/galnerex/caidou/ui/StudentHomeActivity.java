package com.galnerex.caidou.ui;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.mrouter.CoreRouter;

/**
 * The student's home: AppHomeActivity's tabs. Opened by sign-in and by the welcome screen when a
 * session is stored.
 */
@Route(path = CoreRouter.PATH_HOME)
public class StudentHomeActivity extends AppHomeActivity {

    /**
     * No redeem-code jump is offered here.
     */
    @Override
    protected boolean isConvertCodeActivity() {
        return false;
    }

    @Override
    protected void initUI() {
        initUIDefault();
    }
}
