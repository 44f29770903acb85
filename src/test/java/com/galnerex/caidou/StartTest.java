/*
 * Checks that the running application is the app's BaseApplication and that the welcome screen,
 * after two seconds of main-looper time, starts LoginActivity as its next screen.
 */
package com.galnerex.caidou;

import android.content.Intent;

import com.galnerex.caidou.base.BaseApplication;
import com.galnerex.caidou.ui.LoginActivity;
import com.galnerex.caidou.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsAndWelcomeHandsOnToSignIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The welcome screen hands on after a delay, so the looper runs before the started intent
        // is read.
        AppTestSupport.idleFor(2000);
        Intent next = AppTestSupport.nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
