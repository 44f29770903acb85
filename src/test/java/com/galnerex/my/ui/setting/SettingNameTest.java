/*
 * Drives the name-setting screen and the app's handling of a rejected access token under
 * Robolectric, against the stub server from AppTestSupport. The first test saves a blank name and
 * then a real one. It checks the toast, the server's student record and the local user settings,
 * and it resets the name in a finally block. The second test uses an unknown token, then a stored
 * token on a fresh start from the welcome screen, and counts the toasts and sign-in screens that
 * follow.
 */
package com.galnerex.my.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.caidou.ui.LoginActivity;
import com.galnerex.caidou.ui.StudentHomeActivity;
import com.galnerex.caidou.ui.WelcomeActivity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.galnerex.my.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Setting the true name, and an invalid token signing out (once), through SettingNameActivity and home. */
@RunWith(RobolectricTestRunner.class)
public class SettingNameTest {

    private SettingNameActivity open() {
        Intent intent = new Intent().putExtra("FromActivity", "AppHomeActivity");
        return Robolectric.buildActivity(SettingNameActivity.class, intent).setup().get();
    }

    /**
     * Types the name and clicks save; the caller reads the outcome only after the wait below
     * returns.
     */
    private static void save(SettingNameActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.net_setting_name_input)).setText(name);
        View button = activity.findViewById(R.id.net_setting_name_save);
        button.performClick();
        // Until the server's answer is handled: the screen closes or the button is back on.
        AppTestSupport.idleUntil(() -> button.isEnabled() || activity.isFinishing());
    }

    /**
     * A spaces-only name counts as empty: it is refused with a toast and the screen stays open. A
     * real name then reaches the server and the local settings and closes the screen.
     */
    @Test
    public void nameIsRefusedWhenEmptyThenSavedOnServerAndLocally() {
        // The returned object is the server's own student record, so its "truename" shows what the
        // save stored without another request.
        JsonObject student = AppTestSupport.signIn("u2");
        SettingNameActivity activity = open();
        try {
            save(activity, "  ");
            assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());

            save(activity, "张小明");
            assertEquals("张小明", student.get("truename").getAsString());
            assertEquals("张小明", UserInfoConfigs.getInstance().getTrueName());
            assertTrue(activity.isFinishing());
        } finally {
            // Puts the seed student's name back on the shared server so later tests start from an
            // empty name.
            student.addProperty("truename", "");
        }
    }

    @Test
    public void invalidTokenSignsOutToSignIn() {
        AppTestSupport.server();
        // This token matches no session on the stub server, so the save request is refused.
        BuildConfigs.getInstance().setAccessToken("no-such-token");
        SettingNameActivity activity = open();
        save(activity, "张小明");
        assertEquals("登录失效，请尝试重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", BuildConfigs.getInstance().getAccessToken());
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());

        // a fresh start with a stored sign-in the server dropped: home's first calls all fail, one
        // toast and one sign-in screen follow
        int toasts = ShadowToast.shownToastCount();
        // Seeds a stored session (token, user id, name) so the welcome screen goes on to the
        // student home rather than to sign-in.
        BuildConfigs.getInstance().setAccessToken("dropped-token");
        UserInfoConfigs.getInstance().setId("u1");
        UserInfoConfigs.getInstance().setTrueName("张小明");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppTestSupport.next(StudentHomeActivity.class);
        // The first failed call clears the token. The extra 2000 ms idle lets the remaining calls
        // fail too, so a second toast or sign-in would show up in the counts.
        AppTestSupport.idleUntil(() -> BuildConfigs.getInstance().getAccessToken().isEmpty());
        AppTestSupport.idleFor(2000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("登录失效，请尝试重新登录", ShadowToast.getTextOfLatestToast());
        // Drains every started intent, skipping those without a component and counting only those
        // naming LoginActivity.
        int signIns = 0;
        for (Intent next; (next = AppTestSupport.nextStartedActivity()) != null; ) {
            signIns += next.getComponent() != null && LoginActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, signIns);
    }
}
