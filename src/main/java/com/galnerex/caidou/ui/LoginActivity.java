/*
 * Registers the login screen under XSSpUtil.LOGIN_PATH for routing; all behaviour comes from
 * BaseLoginActivity, since onCreate only calls super.
 */
package com.galnerex.caidou.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.login.ui.login.BaseLoginActivity;
import com.ixnevel.corelib.utils.XSSpUtil;

@Route(path = XSSpUtil.LOGIN_PATH)
public class LoginActivity extends BaseLoginActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
