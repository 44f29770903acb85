/*
 * Each test opens the home screen through HomeTestBase, signed in with a seed account of the stub
 * server. It then drives the screen with tab taps, key events, EventBus messages and changes made
 * directly to the server's stored data. mUser is the live server record for u1, so properties
 * added here change what home loads, and the base class restores that record after each test.
 * Dialogs and toasts are read from Robolectric's shadows, and started screens from the
 * application's recorded intents.
 */
package com.galnerex.caidou.ui;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.caidou.R;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.PreferencesManager;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.galnerex.my.ui.setting.SettingNameActivity;
import com.galnerex.task.ui.XSTaskFragment;
import com.google.gson.JsonArray;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.ixnevel.dubbing.ui.DubbingFragment;
import com.ixnevel.h5.ui.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home screen (and a session time-out on it): its tabs, events, reminders and the operation overlay. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HomeTestBase {

    /**
     * A back-key press; the same event object is passed to onKeyDown each time.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * Runs the looper for half a second after posting, so whatever the subscribers post onward has
     * run before the test checks.
     */
    private static void post(int code, Object data) {
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(code, data, null));
        AppTestSupport.idleFor(500);
    }

    @Test
    public void tabsSwitchPagesKeepTheTabOnRecreationAndBackTwiceExits() {
        // Set before home opens, so the tab bar shows the dot when it is built.
        XSSpUtil.getSingleInstance().putBoolean("red_dot", true);
        StudentHomeActivity home = openHome("student1");
        assertTrue(AppTestSupport.visibleTexts(home).containsAll(Arrays.asList("作业", "练习", "模考", "配音", "我的")));
        // The task page is the one shown first.
        assertTrue(shownPage(home) instanceof XSTaskFragment);
        // "red_dot" marks the mock exam tab until it is tapped
        View dot = ((ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabView)).getChildAt(1)).getChildAt(2)).getChildAt(1);
        // The dot is child 1 of the third tab (index 2) in the bar, which is child 1 of tabView,
        // the same bar that tapTab uses.
        assertTrue(dot.isShown());
        tapTab(home, "模考");
        assertFalse(dot.isShown());
        tapTab(home, "配音");
        assertTrue(AppTestSupport.visibleTexts(home).contains("配音\n暂无配音内容"));
        // recreate goes through the activity's saved state; the controller's new instance must
        // still show the dubbing page, not fall back to the first tab.
        mOpened.get(0).recreate();
        home = (StudentHomeActivity) mOpened.get(0).get();
        assertTrue(shownPage(home) instanceof DubbingFragment);

        // The first press only shows the warning toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        // a second press more than 2 s later only warns again; one within 2 s exits
        home.mClickTime = System.currentTimeMillis() - 2500;
        home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertFalse(home.isFinishing());
        // This press follows the previous one within the 2 s window, so home finishes.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(home.isFinishing());
    }

    @Test
    public void userWithoutTrueNameIsSentToSetName() {
        openHome("student2");
        // mStarted was filled by openHome from what home started while opening, so this checks
        // only that phase.
        assertTrue(mStarted.contains(SettingNameActivity.class.getName()));
    }

    @Test
    public void eventsSwitchTabOpenPagesAndRefreshTheUser() throws Exception {
        StudentHomeActivity home = openHome("student1");
        tapTab(home, "配音");
        // Event 32 brings the task page back from the dubbing tab.
        post(32, null);
        assertTrue(shownPage(home) instanceof XSTaskFragment);

        // 50103 opens the browser on the exam-details page with the data as its id, and 50104
        // opens the h5 file named by its data.
        post(50103, "e1");
        Intent page = AppTestSupport.nextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL").endsWith("/files/h5/exam_details.html?id=e1"));
        post(50104, "next.html");
        assertTrue(AppTestSupport.nextStartedActivity().getStringExtra("URL").endsWith("/files/h5/next.html"));
        // no URL: the pay centre, not built in (billing): the app's own fallback runs
        boolean[] fallback = {false};
        // The app calls this callback when 50104 carries no URL; it is reset to null right after
        // the post so other tests keep the default.
        BuildConfigs.getInstance().setPayActivityCallback(() -> fallback[0] = true);
        post(50104, "");
        BuildConfigs.getInstance().setPayActivityCallback(null);
        assertTrue(fallback[0]);
        // The fallback ran instead of a page opening, so no screen was started.
        assertNull(AppTestSupport.nextStartedActivity());

        // The server's record changes first, so the reload that 50107 triggers returns the new
        // name; the reply comes on another thread, hence idleUntil.
        mUser.addProperty("truename", "李小明");
        post(50107, null);
        AppTestSupport.idleUntil(() -> "李小明".equals(UserInfoConfigs.getInstance().getTrueName()));
        assertEquals("李小明", UserInfoConfigs.getInstance().getTrueName());
        post(50114, "期中模考");
        // 50114 shows a dialog that carries the given text.
        assertTrue(shows(ShadowDialog.getLatestDialog(), "期中模考"));
    }

    @Test
    public void timedOutSessionShowsItsDialogOnceHomeIsOnTopAndKeepsTheSession() {
        openHome("student1");
        // Kept to show at the end that the time-out leaves the stored token unchanged.
        String token = BuildConfigs.getInstance().getAccessToken();
        JsonArray sessions = AppTestSupport.server().list("sessions");
        // Setting expires to 0 on the last stored session makes the next call with this token come
        // back as timed out.
        sessions.get(sessions.size() - 1).getAsJsonObject().addProperty("expires", 0L);
        // met while another screen is on top: no dialog there, the session stays
        ActivityController<SettingNameActivity> other = Robolectric.buildActivity(SettingNameActivity.class,
                new Intent().putExtra("FromActivity", "AppHomeActivity")).setup();
        ((EditText) other.get().findViewById(com.galnerex.my.R.id.net_setting_name_input)).setText("张小明");
        // Saving the name makes a call with the expired session while this screen, not home, is on
        // top.
        other.get().findViewById(com.galnerex.my.R.id.net_setting_name_save).performClick();
        // The save button being enabled again is how the test knows that the reply was handled.
        AppTestSupport.idleUntil(() -> other.get().findViewById(com.galnerex.my.R.id.net_setting_name_save).isEnabled());
        // The failed save leaves the name screen open.
        assertFalse(other.get().isFinishing());
        other.pause().stop().destroy();
        // Home comes back on top; the earlier time-out must not show its dialog late.
        mOpened.get(0).pause().resume();
        assertEquals(0, timeOutDialogs());
        // met on home: two calls fail together, one dialog
        post(50107, null);
        post(50107, null);
        AppTestSupport.idleFor(1000);
        assertEquals(1, timeOutDialogs());
        // The time-out leaves the app's stored token as it was.
        assertEquals(token, BuildConfigs.getInstance().getAccessToken());
    }

    private static long timeOutDialogs() {
        // Counts the dialogs shown so far that still show the time-out text; shows also requires
        // the dialog to be showing.
        return ShadowDialog.getShownDialogs().stream().filter(d -> shows(d, "登录超时")).count();
    }

    @Test
    public void vipReminderShowsOnceADay() {
        // Clearing the stored VIP date makes the reminder due when home opens.
        PreferencesManager.getInstance(BuildConfigs.getInstance().getApplication()).writeCurrentTimeForVIP("");
        // The server's user becomes a VIP with 5 days left, so the reminder text carries the 5.
        mUser.addProperty("isVip", 1);
        mUser.addProperty("vipDays", "5");
        openHome("student1");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(shows(first, "VIP还有5天过期"));
        first.dismiss();
        // A second home on the same day shows no new dialog: the latest is still the dismissed
        // one.
        openHome("student1");
        assertEquals(first, ShadowDialog.getLatestDialog());
        // a redeemed code: its dialog shows once, on the next resume
        AppHomeActivity.setRedeemCodeSuccessInStudentHomeActivity = true;
        // mOpened.get(1) is the second home; the static flag is read on resume and reset once its
        // dialog is shown.
        mOpened.get(1).pause().resume();
        assertTrue(shows(ShadowDialog.getLatestDialog(), "恭喜您兑换成功"));
        assertFalse(AppHomeActivity.setRedeemCodeSuccessInStudentHomeActivity);
    }

    @Test
    public void pushIdIsReportedOnceAndStored() throws Exception {
        PreferencesManager prefs = PreferencesManager.getInstance(BuildConfigs.getInstance().getApplication());
        // An empty stored id makes home obtain one and report it.
        prefs.writeRegistrationId("");
        // a device with no ANDROID_ID: the push service still issues an id
        Settings.Secure.putString(BuildConfigs.getInstance().getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, null);
        openHome("student1");
        // Waits until home has stored the id, then checks that the same id reached the server's
        // user record.
        AppTestSupport.idleUntil(() -> !prefs.readRegistrationId().isEmpty());
        assertEquals(prefs.readRegistrationId(), mUser.get("registration_id").getAsString());
        // Removed on the server so that any second report would show up; with the id already
        // stored, opening home again sends none.
        mUser.remove("registration_id");
        openHome("student1");
        assertFalse(mUser.has("registration_id"));
    }

    @Test
    public void operationOverlayOpensTheSprintCourseOrCloses() {
        // Starts false so the detail tap can be seen to set it.
        XSSpUtil.getSingleInstance().putBoolean("red_dot", false);
        int[] posted = {0};
        // Remembers the type of the last event posted while this listener is registered.
        EventBusManager.SubscriberListener listener = event -> posted[0] = event.eventType;
        EventBusManager.getInstance().register(listener);
        OperationTransActivity operation = open(OperationTransActivity.class, null);
        // Back is ignored: the overlay is left only through its two buttons.
        operation.onBackPressed();
        assertFalse(operation.isFinishing());
        operation.findViewById(R.id.id_operation_detail).performClick();
        // Unregistered before the assertions, so later posts cannot change posted.
        EventBusManager.getInstance().unRegister(listener);
        assertEquals(50110, posted[0]);
        assertTrue(operation.isFinishing());
        // The first overlay is taken out of mOpened and torn down here, so the base class does not
        // tear it down a second time.
        mOpened.remove(0).pause().stop().destroy();
        assertTrue(XSSpUtil.getSingleInstance().getBoolean("red_dot"));
        operation = open(OperationTransActivity.class, null);
        operation.findViewById(R.id.id_operation_close).performClick();
        assertTrue(operation.isFinishing());
    }
}
