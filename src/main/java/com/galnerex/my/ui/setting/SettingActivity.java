/*
 * A settings screen with one sign-out button that hands off to XSSpUtil.realLogoutAction.
 */
package com.galnerex.my.ui.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.my.R;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.utils.XSSpUtil;

/**
 * 设置: sign-out.
 */
@Route(path = CoreRouter.PATH_SETTING)
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssound_activity_setting);
        // The screen does not call finish itself; it only starts the sign-out action.
        findViewById(R.id.setting_logout).setOnClickListener(v -> XSSpUtil.realLogoutAction());
    }
}
