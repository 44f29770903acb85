/*
 * Tests the mock exam tab (MockExamFragment) and the screens it opens: filter popups, the offline
 * view and its retry, the region picker, records, free and VIP albums, and the operation entry.
 * openTab signs in, stores the "red_dot" flag, shows the fragment and waits for a given text. Each
 * tab controller is kept in mTabs so the @After method pauses, stops and destroys it. Helpers find
 * views by their shown text and wait for texts to appear or go, since the lists fill from server
 * answers.
 */
package com.galnerex.task;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.example.ui.widget.toolbar.SToolBar;
import com.galnerex.caidou.AppTestSupport;
import com.galnerex.caidou.ui.OperationTransActivity;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.ixnevel.h5.utils.H5PathUtils;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.ui.mockexam.FreeAlbumActivity;
import com.ixnevel.mockexam.ui.mockexam.MockExamAddressActivity;
import com.ixnevel.mockexam.ui.mockexam.MockExamFragment;
import com.ixnevel.mockexam.ui.mockexam.records.MockExamRecordsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mock exam tab (MockExamFragment) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MockExamTest {

    /**
     * Controllers of the tabs this test opened, torn down after it so no tab outlives its test.
     */
    private final List<ActivityController<FragmentActivity>> mTabs = new ArrayList<>();

    @After
    public void closeTabs() {
        for (ActivityController<FragmentActivity> tab : mTabs) {
            tab.pause().stop().destroy();
        }
    }

    /**
     * operationSeen is stored under "red_dot"; with false the tab starts OperationTransActivity,
     * which the last test relies on.
     */
    private FragmentActivity openTab(boolean operationSeen, String shown) {
        TaskTestSupport.signIn("u1");
        XSSpUtil.getSingleInstance().putBoolean("red_dot", operationSeen);
        ActivityController<FragmentActivity> tab = AppTestSupport.show(MockExamFragment.newInstance());
        mTabs.add(tab);
        TaskTestSupport.shownAfter(tab.get(), shown);
        return tab.get();
    }

    private static void waitGone(Activity activity, String text) {
        AppTestSupport.idleUntil(() -> !AppTestSupport.visibleTexts(activity).contains(text));
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case. The first
     * match is returned, and get(0) throws when nothing matches.
     */
    private static View find(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        // The matched text view's parent is taken as the row, which holds only while the text sits
        // directly in the row layout.
        return (View) find(activity.getWindow().getDecorView(), text).getParent();
    }

    /**
     * Clicks a filter, idles briefly so its popup shows, then clicks the condition inside the
     * latest popup window.
     */
    private static void choose(FragmentActivity tab, int filter, String condition) {
        tab.findViewById(filter).performClick();
        AppTestSupport.idleFor(100);
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), condition).performClick();
    }

    @Test
    public void albumGridFiltersReloadDownToTheEmptyRow() {
        FragmentActivity tab = openTab(true, "七年级英语听说模拟");
        // the filter bar shows with the conditions, an answer apart from the list's
        TaskTestSupport.shownAfter(tab, "全部地区");
        assertTrue(AppTestSupport.visibleTexts(tab).containsAll(List.of("全部地区", "全部年级", "全部类型", "全部状态",
                "八年级期中听说测试", "南京中考听说模拟", "中考听说冲刺课程", "VIP")));
        // Picking a grade reloads the grid: the first album goes and the grade label shows the
        // chosen grade.
        choose(tab, R.id.id_filter_grade, "八年级");
        waitGone(tab, "七年级英语听说模拟");
        assertTrue(AppTestSupport.visibleTexts(tab).containsAll(List.of("八年级", "八年级期中听说测试")));
        // Adding the done status leaves no album, so the empty row appears.
        choose(tab, R.id.id_filter_status, "已做");
        TaskTestSupport.shownAfter(tab, "暂无数据");
        assertFalse(AppTestSupport.visibleTexts(tab).contains("八年级期中听说测试"));
    }

    @Test
    public void noNetworkShowsItsViewUntilARetryOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real active network info is kept so it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the tab opens on its no-network view.
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentActivity tab = openTab(true, "网络不可用，请检查网络设置");
        // The toolbar's right view, which opens the records, is hidden while offline.
        assertEquals(View.INVISIBLE, ((SToolBar) tab.findViewById(R.id.id_mock_exam_tool_bar)).getRightView().getVisibility());
        // a city picked while still offline leaves the tab as it is
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50100));
        // Idles so the posted event is handled while still offline; the list must not load from
        // it.
        AppTestSupport.idleFor(100);
        shadowOf(cm).setActiveNetworkInfo(online);
        // The retry button loads the list once the network is back.
        tab.findViewById(R.id.text_fresh_homework).performClick();
        TaskTestSupport.shownAfter(tab, "七年级英语听说模拟");
    }

    /**
     * Choosing a city finishes the picker and reloads the tab without the album shown before. The
     * city is also saved, so the picker opened again marks it selected.
     */
    @Test
    public void cityPickedInTheRegionPickerIsSavedAndReloadsTheTab() {
        FragmentActivity tab = openTab(true, "南京中考听说模拟");
        tab.findViewById(R.id.id_filter_area).performClick();
        MockExamAddressActivity picker = AppTestSupport.next(MockExamAddressActivity.class);
        TaskTestSupport.shownAfter(picker, "北京市");
        find(picker.getWindow().getDecorView(), "北京市").performClick();
        assertTrue(picker.isFinishing());
        waitGone(tab, "南京中考听说模拟");
        // the area label is filled with the conditions, which may answer after the list
        assertTrue(TaskTestSupport.shownAfter(tab, "北京市").contains("北京市"));

        tab.findViewById(R.id.id_filter_area).performClick();
        picker = AppTestSupport.next(MockExamAddressActivity.class);
        TaskTestSupport.shownAfter(picker, "北京市");
        assertTrue(find(picker.getWindow().getDecorView(), "北京市").isSelected());
    }

    @Test
    public void recordsOpenTheirDetailsAndAVipAlbumAsksForVip() throws Exception {
        FragmentActivity tab = openTab(true, "八年级期中听说测试");
        ((SToolBar) tab.findViewById(R.id.id_mock_exam_tool_bar)).getRightView().performClick();
        MockExamRecordsActivity records = AppTestSupport.next(MockExamRecordsActivity.class);
        TaskTestSupport.shownAfter(records, "86分");
        // The listener is registered only around the click, so it collects just the event the row
        // posts. The row posts event 50103 with the record id rather than starting a screen
        // itself.
        List<EventBusManager.MessageEvent> events = new ArrayList<>();
        EventBusManager.SubscriberListener listener = events::add;
        EventBusManager.getInstance().register(listener);
        row(records, "七年级英语听说模拟 模拟卷一").performClick();
        EventBusManager.getInstance().unRegister(listener);
        assertEquals(50103, events.get(0).eventType);
        assertEquals("r1", events.get(0).data);
        // the page home opens for it shows that record
        String page = new String(AppTestSupport.fetch(H5PathUtils.h5ExamDetails("r1")), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("七年级英语听说模拟 模拟卷一") && page.contains("86分") && page.contains("2026-12-10 19:30"));

        // A paper in the free album only gives the toast.
        row(tab, "七年级英语听说模拟").performClick();
        FreeAlbumActivity album = AppTestSupport.next(FreeAlbumActivity.class);
        TaskTestSupport.shownAfter(album, "模拟卷二");
        find(album.getWindow().getDecorView(), "模拟卷二").performClick();
        assertEquals("未添加答卷页面", ShadowToast.getTextOfLatestToast());

        // This album is the VIP one, so choosing its paper shows a dialog instead of the toast.
        row(tab, "八年级期中听说测试").performClick();
        album = AppTestSupport.next(FreeAlbumActivity.class);
        TaskTestSupport.shownAfter(album, "期中卷");
        find(album.getWindow().getDecorView(), "期中卷").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sprintEntryDetailSelectsTheSprintCourses() {
        // With red_dot false the operation screen opens over the tab. Its detail button makes the
        // grid reload to the sprint courses.
        FragmentActivity tab = openTab(false, "七年级英语听说模拟");
        OperationTransActivity operation = AppTestSupport.next(OperationTransActivity.class);
        operation.findViewById(com.galnerex.caidou.R.id.id_operation_detail).performClick();
        waitGone(tab, "七年级英语听说模拟");
        assertTrue(AppTestSupport.visibleTexts(tab).containsAll(List.of("冲刺课程", "中考听说冲刺课程")));
    }
}
