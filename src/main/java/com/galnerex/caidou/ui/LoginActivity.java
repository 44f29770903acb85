package com.galnerex.caidou.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.login.ui.login.BaseLoginActivity;

/**
 * Registered with ARouter. All behaviour comes from BaseLoginActivity.
 */
@Route(path = "/login/activity_login")
public class LoginActivity extends BaseLoginActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
