package com.galnerex.caidou.ui;

import com.ixnevel.corelib.utils.SPUtils;
import com.galnerex.caidou.ui.other.BaseWelcomeActivity;

public class WelcomeActivity extends BaseWelcomeActivity {


    @Override
    protected boolean isFirstRun() {
        // Reads the "FirstRun" preference, which is true when it was never written.
        return SPUtils.getInstance(this).getBoolean("FirstRun", true);
    }
}
