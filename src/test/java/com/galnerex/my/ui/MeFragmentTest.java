package com.galnerex.my.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ui.widget.MyInfoItemView;
import com.galnerex.caidou.AppTestSupport;
import com.galnerex.caidou.ui.HomeTestSupport;
import com.galnerex.caidou.ui.LoginActivity;
import com.galnerex.caidou.ui.StudentHomeActivity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.my.R;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.galnerex.my.ui.feedback.FeedBackActivity;
import com.galnerex.my.ui.myclass.MyClassActivity;
import com.galnerex.my.ui.problem.CommonProblemActivity;
import com.galnerex.my.ui.setting.SettingActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.core.EventBusManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10-J14: the me tab of home, as a student uses it. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private final List<ActivityController<?>> mOpened = new ArrayList<>();
    private JsonObject mUser;
    private JsonObject mSaved;
    private View mPage;

    @Before
    public void setUp() {
        mUser = AppTestSupport.server().find("users", "u1");
        mSaved = mUser.deepCopy();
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

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(controller);
        AppTestSupport.idleFor(800);
        return controller.get();
    }

    /** Signs in, opens home and taps the me tab. */
    private void openMeTab() {
        HomeTestSupport.signIn("student1");
        StudentHomeActivity home = open(StudentHomeActivity.class, null);
        View bar = ((ViewGroup) home.findViewById(com.galnerex.caidou.R.id.tabView)).getChildAt(1);
        ((View) HomeTestSupport.shownText(bar, "我的").getParent().getParent()).performClick();
        AppTestSupport.idleFor(1000);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                mPage = fragment.getView();
            }
        }
    }

    private View view(int id) {
        return mPage.findViewById(id);
    }

    private MyInfoItemView item(int id) {
        return (MyInfoItemView) view(id);
    }

    private static String subtitle(MyInfoItemView item) {
        return ((TextView) item.getChildAt(2)).getText().toString();
    }

    /** The activity the app opened next, started as the app starts it. */
    private android.app.Activity openNext(Class<? extends android.app.Activity> expected) {
        Intent next = AppTestSupport.nextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected, next);
    }

    @Test
    public void profileShowsTheStudentAndTheNoNetworkViewRetries() {
        ConnectivityManager cm = (ConnectivityManager) BuildConfigs.getInstance().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        openMeTab();
        assertEquals(View.VISIBLE, view(R.id.rv_no_network).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        view(R.id.text_fresh_homework).performClick();
        AppTestSupport.idleFor(800);
        assertEquals(View.GONE, view(R.id.rv_no_network).getVisibility());
        assertEquals("李明", ((TextView) view(R.id.student_name)).getText().toString());
        assertEquals("七年级一班", subtitle(item(R.id.item_class)));
        assertEquals(View.GONE, view(R.id.vip_point).getVisibility());
    }

    @Test
    public void noClassOffersAddingOneAndVipShowsItsEndDate() {
        mUser.addProperty("classId", "");
        mUser.addProperty("isVip", 1);
        mUser.addProperty("vipEndtime", "2027-03-01");
        openMeTab();
        assertEquals("添加班级", subtitle(item(R.id.item_class)));
        assertEquals(View.VISIBLE, view(R.id.vip_point).getVisibility());
        assertEquals("VIP有效期至2027-03-01", subtitle(item(R.id.item_vip)));
    }

    @Test
    public void tappingTheMeTabFetchesTheUserAndBuyingVipStaysUnpaid() {
        openMeTab();
        mUser.addProperty("truename", "李小明");
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(2));
        AppTestSupport.idleFor(1000);
        assertEquals("李小明", UserInfoConfigs.getInstance().getTrueName());

        // the pay centre is billing, not built in: it answers unpaid and nothing changes
        item(R.id.item_vip).performClick();
        AppTestSupport.idleFor(500);
        assertNull(AppTestSupport.nextStartedActivity());
        assertFalse(UserInfoConfigs.getInstance().isVip());
        assertEquals(View.GONE, view(R.id.vip_point).getVisibility());
    }

    @Test
    public void myClassFeedbackFaqAndSettingsOpenTheirPages() {
        openMeTab();
        item(R.id.item_class).performClick();
        MyClassActivity myClass = (MyClassActivity) openNext(MyClassActivity.class);
        assertTrue(AppTestSupport.visibleTexts(myClass).contains("学校：实验中学\n班级：七年级一班"));

        item(R.id.item_feedback).performClick();
        FeedBackActivity feedback = (FeedBackActivity) openNext(FeedBackActivity.class);
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望多一些听力练习");
        feedback.findViewById(R.id.feedback_submit).performClick();
        AppTestSupport.idleFor(1000);
        assertTrue(feedback.isFinishing());
        JsonElement stored = AppTestSupport.server().list("feedback").get(AppTestSupport.server().list("feedback").size() - 1);
        assertEquals("希望多一些听力练习", stored.getAsJsonObject().get("content").getAsString());

        item(R.id.item_question).performClick();
        CommonProblemActivity faq = (CommonProblemActivity) openNext(CommonProblemActivity.class);
        assertTrue(shadowOf((WebView) ((ViewGroup) faq.findViewById(android.R.id.content)).getChildAt(0))
                .getLastLoadedUrl().endsWith("/files/h5/faq.html"));

        ((com.example.ui.widget.toolbar.SToolBar) view(R.id.id_me_tool_bar)).getRightView().performClick();
        SettingActivity setting = (SettingActivity) openNext(SettingActivity.class);
        setting.findViewById(R.id.setting_logout).performClick();
        AppTestSupport.idleFor(500);
        assertEquals("", BuildConfigs.getInstance().getAccessToken());
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eyeCareAsksForThePermissionThenTintsAndPausesInTheBackground() {
        openMeTab();
        android.widget.CompoundButton eyeSwitch = item(R.id.item_save_eyes).getSwitchView();
        ShadowSettings.setCanDrawOverlays(false);
        eyeSwitch.setChecked(true);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, AppTestSupport.nextStartedActivity().getAction());
        assertEquals("请先开启权限", ShadowToast.getTextOfLatestToast());
        assertFalse(eyeSwitch.isChecked());

        ShadowSettings.setCanDrawOverlays(true);
        eyeSwitch.setChecked(true);
        WindowManager wm = (WindowManager) BuildConfigs.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
        int windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
        // the app goes to the background: the tint is taken off, and put back on return
        ActivityManager am = (ActivityManager) BuildConfigs.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                BuildConfigs.getInstance().getApplication().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(30000108));
        assertEquals(windows - 1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(30000107));
        assertEquals(windows, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
        eyeSwitch.setChecked(false);
        assertEquals(windows - 1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());

        ShadowDialog.reset();
        ((ViewGroup) item(R.id.item_save_eyes)).getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
