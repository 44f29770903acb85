/*
 * Exercises the me tab of StudentHomeActivity as student1: the profile after a no-network retry,
 * the VIP item and user refresh events, the pages behind the class, feedback, FAQ and settings
 * items, and eye-care mode. openMeTab opens home through HomeTestBase, taps the tab and keeps the
 * fragment's root view in mPage, which item searches. Tests edit mUser, inherited from
 * HomeTestBase, before a tab tap or event, so the next user fetch returns the change. post sends
 * an EventBus code and idles 800 ms so its handlers finish.
 */
package com.galnerex.my.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ui.widget.MyInfoItemView;
import com.example.ui.widget.toolbar.SToolBar;
import com.galnerex.caidou.AppTestSupport;
import com.galnerex.caidou.ui.HomeTestBase;
import com.galnerex.caidou.ui.StudentHomeActivity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.galnerex.my.R;
import com.galnerex.my.ui.feedback.FeedBackActivity;
import com.galnerex.my.ui.myclass.MyClassActivity;
import com.galnerex.my.ui.problem.CommonProblemActivity;
import com.galnerex.my.ui.setting.SettingActivity;
import com.google.gson.JsonArray;
import com.ixnevel.corelib.core.EventBusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab of home, as a student uses it. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends HomeTestBase {

    private StudentHomeActivity mHome;
    private View mPage;

    private void openMeTab() {
        mHome = openHome("student1");
        tapTab(mHome, "我的");
        mPage = ((MeFragment) shownPage(mHome)).getView();
    }

    private MyInfoItemView item(int id) {
        return mPage.findViewById(id);
    }

    private static String subtitle(MyInfoItemView item) {
        // The subtitle is read as the item's third child, so this depends on the item's child
        // order.
        return ((TextView) item.getChildAt(2)).getText().toString();
    }

    private <T extends android.app.Activity> T openNext(Class<T> type) {
        // Builds the screen the previous tap started as the given type.
        return open(type, nextScreen());
    }

    private static void post(int code) {
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(code));
        // 800 ms of idling lets requests started by the event complete.
        AppTestSupport.idleFor(800);
    }

    @Test
    public void profileShowsAfterTheNoNetworkViewsRetry() {
        ConnectivityManager cm = (ConnectivityManager) BuildConfigs.getInstance().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved and cleared, so the tab opens in its no-network view; the
        // saved info is restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // a user the server sends no avatar for
        mUser.remove("avatar");
        openMeTab();
        assertTrue(mPage.findViewById(R.id.rv_no_network).isShown());
        shadowOf(cm).setActiveNetworkInfo(network);
        // The retry, with the network back, loads the profile and hides the no-network view.
        mPage.findViewById(R.id.text_fresh_homework).performClick();
        AppTestSupport.idleFor(800);
        assertFalse(mPage.findViewById(R.id.rv_no_network).isShown());
        assertEquals("李明", ((TextView) mPage.findViewById(R.id.student_name)).getText().toString());
        assertEquals("七年级一班", subtitle(item(R.id.item_class)));
        // The seeded student is not VIP, so the VIP mark stays hidden.
        assertFalse(mPage.findViewById(R.id.vip_point).isShown());
    }

    @Test
    public void buyingVipStaysUnpaidAndTheMeTabEventFetchesTheUser() throws Exception {
        openMeTab();
        // the pay centre is billing, not built in: it answers unpaid and nothing changes
        item(R.id.item_vip).performClick();
        AppTestSupport.idleFor(500);
        // No screen starts and the VIP mark stays hidden after the unpaid answer.
        assertNull(AppTestSupport.nextStartedActivity());
        assertFalse(mPage.findViewById(R.id.vip_point).isShown());

        // Changes the server's user: a new name, an empty classId and VIP with an end date.
        mUser.addProperty("truename", "李小明");
        mUser.addProperty("classId", "");
        mUser.addProperty("isVip", 1);
        mUser.addProperty("vipEndtime", "2027-03-01");
        // a tap on the me tab (event 2) fetches the user
        tapTab(mHome, "我的");
        // Waits on the stored name, which changes only once the fetch reply is handled.
        AppTestSupport.idleUntil(() -> "李小明".equals(UserInfoConfigs.getInstance().getTrueName()));
        assertEquals("李小明", UserInfoConfigs.getInstance().getTrueName());
        assertTrue(mPage.findViewById(R.id.vip_point).isShown());
        assertEquals("VIP有效期至2027-03-01", subtitle(item(R.id.item_vip)));
        // a page refresh (30000101) shows there is no class now
        post(30000101);
        // With classId empty the class item shows the add-class subtitle.
        assertEquals("添加班级", subtitle(item(R.id.item_class)));
    }

    @Test
    public void myClassFeedbackFaqAndSettingsOpenTheirPages() throws Exception {
        openMeTab();
        item(R.id.item_class).performClick();
        // The class page shows school and class from the server as one two-line text.
        assertTrue(AppTestSupport.visibleTexts(openNext(MyClassActivity.class)).contains("学校：实验中学\n班级：七年级一班"));

        item(R.id.item_feedback).performClick();
        FeedBackActivity feedback = openNext(FeedBackActivity.class);
        feedback.findViewById(R.id.feedback_submit).performClick();
        // Empty content is refused with a toast and the page stays open.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望多一些听力练习");
        feedback.findViewById(R.id.feedback_submit).performClick();
        AppTestSupport.idleUntil(feedback::isFinishing);
        assertTrue(feedback.isFinishing());
        // The newest stored feedback entry holds the typed text.
        JsonArray stored = AppTestSupport.server().list("feedback");
        assertEquals("希望多一些听力练习", stored.get(stored.size() - 1).getAsJsonObject().get("content").getAsString());

        item(R.id.item_question).performClick();
        ViewGroup faq = openNext(CommonProblemActivity.class).findViewById(android.R.id.content);
        // The FAQ page's WebView is the first child of the content view and loads a URL ending in
        // /files/h5/faq.html.
        assertTrue(shadowOf((WebView) faq.getChildAt(0)).getLastLoadedUrl().endsWith("/files/h5/faq.html"));

        ((SToolBar) mPage.findViewById(R.id.id_me_tool_bar)).getRightView().performClick();
        openNext(SettingActivity.class).findViewById(R.id.setting_logout).performClick();
        // signed out: the session is gone and every screen closes (sign-in opens through ARouter)
        assertEquals("", BuildConfigs.getInstance().getAccessToken());
        // The first screen this test opened has finished after logout.
        assertTrue(mOpened.get(0).get().isFinishing());
    }

    @Test
    public void eyeCareAsksForThePermissionThenTintsRemindsAndPausesInTheBackground() {
        openMeTab();
        CompoundButton eyeSwitch = item(R.id.item_save_eyes).getSwitchView();
        // Without overlay permission, checking the switch opens the overlay-permission settings
        // and the switch turns itself off again.
        ShadowSettings.setCanDrawOverlays(false);
        eyeSwitch.setChecked(true);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, AppTestSupport.nextStartedActivity().getAction());
        assertFalse(eyeSwitch.isChecked());

        ShadowSettings.setCanDrawOverlays(true);
        ShadowWindowManagerImpl windows = Shadow.extract(BuildConfigs.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE));
        int shown = windows.getViews().size();
        eyeSwitch.setChecked(true);
        // The tint is an added window, so the window manager's view count grows by one.
        assertEquals(shown + 1, windows.getViews().size());
        // with the tint on, the study time is told every 15 minutes
        int toasts = ShadowToast.shownToastCount();
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        assertEquals("你已经学习15分钟了，休息一下眼睛吧", ShadowToast.getTextOfLatestToast());
        // the app goes to the background: the tint comes off, and back on return
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                BuildConfigs.getInstance().getApplication().getPackageName(), 1, null);
        // A process list holding only this package at IMPORTANCE_CACHED makes the app look
        // backgrounded when event 30000108 arrives.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) BuildConfigs.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        post(30000108);
        assertEquals(shown, windows.getViews().size());
        // the reminder pauses and goes on with the tint
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        // Only one reminder was shown in 30 minutes, so no reminder fired while the app was
        // backgrounded.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        post(30000107);
        assertEquals(shown + 1, windows.getViews().size());
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        // 30 minutes: the counter went on from 15 after the return, without counting the 15
        // backgrounded minutes.
        assertEquals("你已经学习30分钟了，休息一下眼睛吧", ShadowToast.getTextOfLatestToast());
        eyeSwitch.setChecked(false);
        assertEquals(shown, windows.getViews().size());
        // the mode is off: no more reminders
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        // Exactly two reminders in all, at 15 and 30 minutes, none after switching off.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // the title: what eye-care mode is
        ((ViewGroup) item(R.id.item_save_eyes)).getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
