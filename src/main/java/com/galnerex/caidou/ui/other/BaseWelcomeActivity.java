/*
 * Shows the welcome layout, then after a fixed delay on a main-thread Handler routes onward and
 * finishes itself. The choice is made from whether BuildConfigs holds a non-empty access token:
 * with one it goes to the home path, otherwise to XSSpUtil.LOGIN_PATH. onDestroy drops the pending
 * hand-on, so a welcome left early starts nothing.
 */
package com.galnerex.caidou.ui.other;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galnerex.caidou.R;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.utils.XSSpUtil;

/**
 * The welcome screen: shown for a moment, then it hands on to home when a session is stored, or to
 * sign-in.
 */
public class BaseWelcomeActivity extends Activity {

    /**
     * Delay before handOn runs: 1500 ms, that is 1.5 seconds.
     */
    private static final long WELCOME_MILLIS = 1500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssound_activity_welcome);
        mHandler.postDelayed(this::handOn, WELCOME_MILLIS);
    }

    private void handOn() {
        // The token is read only when the delay ends, so a session stored or cleared meanwhile is
        // seen; null and "" both count as signed out.
        boolean signedIn = !TextUtils.isEmpty(BuildConfigs.getInstance().getAccessToken());
        ARouter.getInstance().build(signedIn ? CoreRouter.PATH_HOME : XSSpUtil.LOGIN_PATH).navigation(this);
        // Finishing takes the welcome off the back stack, so back from home or sign-in does not
        // come here again.
        finish();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected boolean isFirstRun() {
        return false;
    }
}
