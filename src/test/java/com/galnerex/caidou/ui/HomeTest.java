package com.galnerex.caidou.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.PreferencesManager;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.galnerex.my.ui.setting.SettingNameActivity;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.ixnevel.dubbing.ui.DubbingFragment;
import com.ixnevel.h5.ui.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J5-J9, J34: the home screen with its tabs, events, reminders and the operation overlay. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final List<ActivityController<?>> mOpened = new ArrayList<>();
    private JsonObject mUser;
    private JsonObject mSaved;

    @Before
    public void setUp() {
        mUser = AppTestSupport.server().find("users", "u1");
        mSaved = mUser.deepCopy();
        XSSpUtil.getSingleInstance().putBoolean("red_dot", false);
        PreferencesManager.getInstance(BuildConfigs.getInstance().getApplication()).writeCurrentTimeForVIP("");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mOpened) {
            controller.pause().stop().destroy();
        }
        for (String key : new ArrayList<>(mUser.keySet())) {
            mUser.remove(key);
        }
        mSaved.entrySet().forEach(e -> mUser.add(e.getKey(), e.getValue()));
    }

    private StudentHomeActivity openHome(String account) {
        HomeTestSupport.signIn(account);
        ActivityController<StudentHomeActivity> controller = Robolectric.buildActivity(StudentHomeActivity.class).setup();
        mOpened.add(controller);
        AppTestSupport.idleFor(1000);
        return controller.get();
    }

    private static Fragment shownPage(StudentHomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    private static void tapTab(StudentHomeActivity home, String title) {
        // the bar below the pages
        View bar = ((ViewGroup) home.findViewById(com.galnerex.caidou.R.id.tabView)).getChildAt(1);
        ((View) HomeTestSupport.shownText(bar, title).getParent().getParent()).performClick();
        AppTestSupport.idleFor(300);
    }

    @Test
    public void tabsSwitchPagesKeepTheTabOnRecreationAndBackTwiceExits() {
        XSSpUtil.getSingleInstance().putBoolean("red_dot", true);
        StudentHomeActivity home = openHome("student1");
        List<String> texts = AppTestSupport.visibleTexts(home);
        assertTrue(texts.containsAll(java.util.Arrays.asList("作业", "练习", "模考", "配音", "我的")));
        assertEquals("com.galnerex.task.ui.XSTaskFragment", shownPage(home).getClass().getName());
        tapTab(home, "配音");
        assertTrue(shownPage(home) instanceof DubbingFragment);
        assertTrue(AppTestSupport.visibleTexts(home).contains("配音\n暂无配音内容"));

        ActivityController<?> controller = mOpened.get(0);
        controller.recreate();
        home = (StudentHomeActivity) controller.get();
        assertTrue(shownPage(home) instanceof DubbingFragment);

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // a second press more than 2 s later only warns again
        home.mClickTime = System.currentTimeMillis() - 2500;
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void userWithoutTrueNameIsSentToSetName() {
        openHome("student2");
        Intent next = AppTestSupport.nextStartedActivity();
        assertEquals(SettingNameActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eventsSwitchTabOpenPagesAndRefreshTheUser() {
        StudentHomeActivity home = openHome("student1");
        tapTab(home, "配音");
        EventBusManager bus = EventBusManager.getInstance();
        bus.post(new EventBusManager.MessageEvent(32));
        assertEquals("com.galnerex.task.ui.XSTaskFragment", shownPage(home).getClass().getName());

        bus.post(new EventBusManager.MessageEvent(50103, "e1", null));
        Intent page = AppTestSupport.nextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL").endsWith("/files/h5/exam_details.html?id=e1"));
        bus.post(new EventBusManager.MessageEvent(50104, "next.html", null));
        assertTrue(AppTestSupport.nextStartedActivity().getStringExtra("URL").endsWith("/files/h5/next.html"));
        // no URL: the pay centre, which is not built in; the app's own fallback runs
        boolean[] payFallback = {false};
        BuildConfigs.getInstance().setPayActivityCallback(() -> payFallback[0] = true);
        bus.post(new EventBusManager.MessageEvent(50104, "", null));
        AppTestSupport.idleFor(300);
        assertTrue(payFallback[0]);
        assertNull(AppTestSupport.nextStartedActivity());
        BuildConfigs.getInstance().setPayActivityCallback(null);

        mUser.addProperty("truename", "李小明");
        bus.post(new EventBusManager.MessageEvent(50107));
        AppTestSupport.idleFor(1000);
        assertEquals("李小明", UserInfoConfigs.getInstance().getTrueName());

        bus.post(new EventBusManager.MessageEvent(50114, "期中模考", null));
        AppTestSupport.idleFor(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(HomeTestSupport.shows(dialog, "期中模考"));
    }

    @Test
    public void vipReminderShowsOnceADay() {
        mUser.addProperty("isVip", 1);
        mUser.addProperty("vipDays", "5");
        openHome("student1");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(HomeTestSupport.shows(first, "VIP还有5天过期"));
        first.dismiss();
        openHome("student1");
        assertEquals(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushIdIsReportedOnceAndStored() {
        PreferencesManager prefs = PreferencesManager.getInstance(BuildConfigs.getInstance().getApplication());
        prefs.writeRegistrationId("");
        Settings.Secure.putString(BuildConfigs.getInstance().getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        openHome("student1");
        String id = mUser.get("registration_id").getAsString();
        assertEquals("a1b2c3", id);
        assertEquals(id, prefs.readRegistrationId());
        mUser.remove("registration_id");
        openHome("student1");
        assertFalse(mUser.has("registration_id"));
    }

    @Test
    public void operationOverlayClosesOrOpensTheSprintCourse() {
        int[] posted = {0};
        EventBusManager.SubscriberListener listener = event -> posted[0] = event.eventType;
        EventBusManager.getInstance().register(listener);
        ActivityController<OperationTransActivity> controller = Robolectric.buildActivity(OperationTransActivity.class).setup();
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        controller.get().findViewById(com.galnerex.caidou.R.id.id_operation_detail).performClick();
        assertEquals(50110, posted[0]);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue(XSSpUtil.getSingleInstance().getBoolean("red_dot"));
        EventBusManager.getInstance().unRegister(listener);

        controller = Robolectric.buildActivity(OperationTransActivity.class).setup();
        controller.get().findViewById(com.galnerex.caidou.R.id.id_operation_close).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
