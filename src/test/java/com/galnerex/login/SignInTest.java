/*
 * Signs in through LoginActivity's account and password fields and button against the stub server,
 * then checks the stored session and user, the error toasts, and that the screen stays usable
 * after a refusal. setUp starts the stub server before building the activity. signIn waits until
 * the button is enabled again or the screen finishes, which covers both success and refusal.
 */
package com.galnerex.login;

import android.view.View;
import android.widget.EditText;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.caidou.ui.LoginActivity;
import com.galnerex.caidou.ui.StudentHomeActivity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign-in through LoginActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private LoginActivity mActivity;

    @Before
    public void setUp() {
        // Called before the activity is built; its return value is not needed here.
        AppTestSupport.server();
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(String account, String password) {
        ((EditText) mActivity.findViewById(R.id.net_login_account)).setText(account);
        ((EditText) mActivity.findViewById(R.id.net_login_password)).setText(password);
        View button = mActivity.findViewById(R.id.net_login_button);
        button.performClick();
        // Until the server's answer is handled: the screen closes or the button is back on.
        AppTestSupport.idleUntil(() -> button.isEnabled() || mActivity.isFinishing());
    }

    @Test
    public void seedAccountSignsInAndStoresTheSession() {
        signIn("student1", "123456");
        // A non-empty access token marks a stored session.
        assertFalse(BuildConfigs.getInstance().getAccessToken().isEmpty());
        UserInfoConfigs user = UserInfoConfigs.getInstance();
        assertEquals("u1", user.getId());
        assertEquals("李明", user.getTrueName());
        assertEquals("七年级一班", user.getClassName());
        assertFalse(user.isVip());
        assertTrue(mActivity.isFinishing());
        // On success the login screen finishes and starts the student home.
        assertEquals(StudentHomeActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldIsRefused() {
        signIn("student1", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // After a refused sign-in the stored token stays empty.
        assertEquals("", BuildConfigs.getInstance().getAccessToken());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        signIn("student1", "654321");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", BuildConfigs.getInstance().getAccessToken());
        assertFalse(mActivity.isFinishing());
        // The button is enabled again so the user can retry.
        assertTrue(mActivity.findViewById(R.id.net_login_button).isEnabled());
    }
}
