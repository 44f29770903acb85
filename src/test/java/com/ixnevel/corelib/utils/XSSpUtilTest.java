/*
 * Covers two corelib helpers on a bare BaseActivity built through Robolectric. realLogoutAction
 * must clear the token and user settings, finish open screens and start LoginActivity.
 * PermissionHelp must run its callback only when the permission is granted.
 */
package com.ixnevel.corelib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.caidou.ui.LoginActivity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.utils.permission.PermissionHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XSSpUtilTest {

    @Test
    public void logoutForgetsTheSessionClosesScreensAndOpensSignIn() {
        // Seeds a session and a live screen so the logout has something to clear and close.
        BuildConfigs.getInstance().setAccessToken("t-1");
        UserInfoConfigs.getInstance().setTrueName("李明");
        UserInfoConfigs.getInstance().setIsVip(1);
        Activity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();

        XSSpUtil.realLogoutAction();
        // the sign-in screen may be started through the main looper
        AppTestSupport.idleFor(500);

        assertEquals("", BuildConfigs.getInstance().getAccessToken());
        // With no user, the true name reads null and the VIP flag 0.
        assertNull(UserInfoConfigs.getInstance().getTrueName());
        assertEquals(0, UserInfoConfigs.getInstance().getIsVip());
        assertTrue(screen.isFinishing());
        Intent next = AppTestSupport.nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void permissionCallbackRunsWhenGrantedAndOnlyThen() {
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String[] audio = {Manifest.permission.RECORD_AUDIO};
        AtomicInteger runs = new AtomicInteger();

        // The first request only asks for the permission, which Robolectric records with its
        // request code. Feeding that code back with a denial must still not run the callback.
        PermissionHelp.with(activity).permissions(audio).request(runs::incrementAndGet);
        assertEquals(0, runs.get());
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, audio, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, runs.get());

        // Once the shadow application grants the permission, a new request runs the callback at
        // once, without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionHelp.with(activity).permissions(audio).request(runs::incrementAndGet);
        assertEquals(1, runs.get());
    }
}
