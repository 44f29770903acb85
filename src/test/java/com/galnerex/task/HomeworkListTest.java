/*
 * Tests the student homework tab (XSTaskFragment, hosted through AppTestSupport.show) against the
 * stub server's seed data. It covers which cards show for a class student, finished works and
 * their reports, joining a class by code, pull-to-refresh after the teacher changes works, and a
 * class the server does not know. TaskTestSupport.signIn also copies the user's class id and VIP
 * flag into UserInfoConfigs, and every check waits on visible texts, because the lists fill only
 * after server answers. Tests that edit the shared server's lists, records or routes restore them
 * in finally blocks.
 */
package com.galnerex.task;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.ui.InteractiveActivity;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.galnerex.task.ui.XSAddClassActivity;
import com.galnerex.task.ui.XSRecordDetailActivity;
import com.galnerex.task.ui.XSTaskFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.TaskRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The homework list (and joining a class from its no-class card) through XSTaskFragment. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkListTest {

    /**
     * The view holder exists only once the list has laid out that row, so callers first wait for
     * the card texts to show.
     */
    private static void clickStart(FragmentActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.ssound_base_recycler_view);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.id_task_fl_start_job).performClick();
    }

    /**
     * Position 0 is the open card and position 1 the locked one; a work of another class must not
     * appear.
     */
    @Test
    public void classStudentSeesOpenAndLockedCardsAndTheWorksToCome() {
        TaskTestSupport.signIn("u1");
        FragmentActivity activity = AppTestSupport.show(XSTaskFragment.getInstance()).get();
        List<String> texts = TaskTestSupport.shownAfter(activity, "第一单元 朗读与听写");
        // The text just before the first card's title starts with "1/", so that label sits
        // directly above the title in the shown order.
        assertTrue(texts.get(texts.indexOf("第一单元 朗读与听写") - 1).startsWith("1/"));
        assertTrue(texts.contains("第二单元 单词朗读"));
        assertFalse(texts.contains("二班 句子朗读"));
        // the allowed work opens to a student who is not VIP; the other one is locked
        assertEquals("开始作业", texts.get(texts.indexOf("第一单元 朗读与听写") + 2));
        assertTrue(texts.contains("升级VIP做作业"));
        // Works that have not started are shown as one text block, with a date header line
        // followed by title, state and due time, rather than as cards.
        TextView toCome = activity.findViewById(R.id.tasks_unstarted);
        assertTrue(toCome.getText().toString().contains("2099-01-20 开始：\n寒假 单词朗读  未开始  截止时间：2099-02-20 22:00:00"));

        // The locked card only toasts and starts nothing; the open card starts InteractiveActivity
        // carrying the work's result id "h1".
        clickStart(activity, 1);
        assertEquals("未添加支付页面", ShadowToast.getTextOfLatestToast());
        assertNull(AppTestSupport.nextStartedActivity());
        clickStart(activity, 0);
        Intent detail = AppTestSupport.nextStartedActivity();
        assertEquals(InteractiveActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("h1", detail.getStringExtra("task_detail.result_id"));
    }

    /**
     * Adds a handed-in but unmarked result, checks the finished rows, opens a report, redoes the
     * work with its due date moved later, and checks that home then drops it from the finished
     * works.
     */
    @Test
    public void finishedWorksAreListedUnderTheCardsAndOpenTheirReport() {
        StubServer server = AppTestSupport.server();
        TaskTestSupport.signIn("u1");
        // an open-question work handed in: the teacher has not marked it yet
        JsonObject handedIn = JsonParser.parseString("{\"id\":\"u1_hd2\",\"redo_left\":2,\"submitted\":true,\"score\":0}").getAsJsonObject();
        server.list("results").add(handedIn);
        // Deep copies are taken before anything changes, because the redo may alter the answers
        // list and the u1_hd1 result on the server; the due date element is kept to put back.
        JsonArray answers = server.list("answers").deepCopy();
        JsonObject redone = server.find("results", "u1_hd1").deepCopy();
        JsonObject hd1 = server.find("homework", "hd1");
        JsonElement due = hd1.get("end_date");
        try {
            ActivityController<FragmentActivity> home = AppTestSupport.show(XSTaskFragment.getInstance());
            FragmentActivity activity = home.get();
            List<String> texts = TaskTestSupport.shownAfter(activity, "第三单元 综合练习");
            // The finished row shows title, publish line, completion line and score as four
            // consecutive texts, in that order.
            assertEquals(List.of("第三单元 综合练习", "发布时间:2026-12-01", "完成时间:2026-12-10 20:15:00", "67分"),
                    texts.subList(texts.indexOf("第三单元 综合练习"), texts.indexOf("第三单元 综合练习") + 4));
            assertEquals("待批改", texts.get(texts.indexOf("第四单元 开放题") + 3));
            assertFalse(texts.contains("0分"));

            RecyclerView finished = activity.findViewById(R.id.tasks_finished);
            finished.findViewHolderForAdapterPosition(0).itemView.performClick();
            XSRecordDetailActivity report = AppTestSupport.next(XSRecordDetailActivity.class);
            assertTrue(TaskTestSupport.shownAfter(report, "第三单元 综合练习").contains("阅读理解"));

            // redone from its report before its due date, back on home: it leaves the finished
            // works, and the row that showed its score now shows the other work, with none
            hd1.addProperty("end_date", "2099-01-01 08:00:00");
            // The redo is accepted only because the due date now lies ahead; the report then
            // finishes.
            report.findViewById(R.id.recordDetailRedoTv).performClick();
            AppTestSupport.idleUntil(report::isFinishing);
            // Pausing and resuming home is what makes the tab ask the server again here.
            home.pause().resume();
            // Waits until only the handed-in work is left among the finished works.
            AppTestSupport.idleUntil(() -> finished.getAdapter().getItemCount() == 1);
            texts = TaskTestSupport.shownAfter(activity, "第四单元 开放题");
            assertEquals("待批改", texts.get(texts.indexOf("第四单元 开放题") + 3));
            assertFalse(texts.contains("67分"));
        } finally {
            // Undoes the changes in turn: removes the added result, puts back the copied answers
            // list, swaps the redone u1_hd1 for its saved copy and restores the due date, so other
            // tests see seed data.
            server.list("results").remove(handedIn);
            server.state().add("answers", answers);
            server.list("results").remove(server.find("results", "u1_hd1"));
            server.list("results").add(redone);
            hd1.add("end_date", due);
        }
    }

    /**
     * A student with no class sees the join card. A wrong code shows the server's message and
     * leaves the class id empty. A right code finishes the join screen, stores the class name and,
     * after a resume, lists the class works.
     */
    @Test
    public void studentWithoutClassJoinsOneFromTheCardAndThenSeesItsWorks() {
        JsonObject student = TaskTestSupport.signIn("u3");
        try {
            ActivityController<FragmentActivity> home = AppTestSupport.show(XSTaskFragment.getInstance());
            assertTrue(TaskTestSupport.shownAfter(home.get(), "加入班级").contains("加入班级"));
            home.get().findViewById(R.id.tv_addclass).performClick();
            XSAddClassActivity addClass = AppTestSupport.next(XSAddClassActivity.class);
            TextView message = addClass.findViewById(R.id.tasks_join_message);
            ((EditText) addClass.findViewById(R.id.tasks_class_code)).setText("999999");
            addClass.findViewById(R.id.tasks_join_class).performClick();
            // The message view stays empty until the server answers, so its length signals that
            // the wrong code was handled.
            AppTestSupport.idleUntil(() -> message.length() > 0);
            assertEquals("班级码不存在，请向老师确认", message.getText().toString());
            assertEquals("", UserInfoConfigs.getInstance().getClassId());

            ((EditText) addClass.findViewById(R.id.tasks_class_code)).setText("100001");
            addClass.findViewById(R.id.tasks_join_class).performClick();
            AppTestSupport.idleUntil(addClass::isFinishing);
            assertEquals("七年级一班", UserInfoConfigs.getInstance().getClassName());
            home.pause().resume();
            assertTrue(TaskTestSupport.shownAfter(home.get(), "第一单元 朗读与听写").contains("第二单元 单词朗读"));
        } finally {
            // Clears the class on the server's u3 record so the student is classless again for
            // other tests.
            student.addProperty("classId", "");
        }
    }

    @Test
    public void pullShowsWhatTheTeacherChangedDownToTheEmptyRow() throws Exception {
        StubServer server = AppTestSupport.server();
        TaskTestSupport.signIn("u2");
        FragmentActivity activity = AppTestSupport.show(XSTaskFragment.getInstance()).get();
        TaskTestSupport.shownAfter(activity, "第二单元 单词朗读");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.ssound_base_swipe_refresh);
        List<JsonObject> started = new ArrayList<>();
        // Collects the c1 works that have no start date and are not deleted, the ones already open
        // to do. Deleting all of them later empties the to-do list while the works to come remain.
        for (JsonElement work : server.list("homework")) {
            JsonObject homework = work.getAsJsonObject();
            if ("c1".equals(homework.get("classId").getAsString()) && !homework.has("start_date") && !homework.has("deleted")) {
                started.add(homework);
            }
        }
        try {
            // the teacher deletes one work, then all that have started
            server.find("homework", "h2").addProperty("deleted", true);
            // pull sets the refreshing flag itself, so the isRefreshing check below shows the tab
            // turned it off when its answer came.
            TaskTestSupport.pull(swipe);
            AppTestSupport.idleUntil(() -> !AppTestSupport.visibleTexts(activity).contains("第二单元 单词朗读"));
            assertTrue(AppTestSupport.visibleTexts(activity).contains("第一单元 朗读与听写"));
            assertFalse(swipe.isRefreshing());

            started.forEach(homework -> homework.addProperty("deleted", true));
            TaskTestSupport.pull(swipe);
            assertFalse(TaskTestSupport.shownAfter(activity, "暂时没有要做的作业").contains("第一单元 朗读与听写"));
            assertTrue(AppTestSupport.visibleTexts(activity).stream().anyMatch(t -> t.startsWith("即将开始的作业")));

            // an answer without the started list is shown as no work to do
            started.forEach(homework -> homework.remove("deleted"));
            TaskTestSupport.pull(swipe);
            TaskTestSupport.shownAfter(activity, "第一单元 朗读与听写");
            // Replaces the unfinished route with one answering an empty object, so the list must
            // treat a missing started list as nothing to do.
            server.get("task/unfinished", call -> new JsonObject());
            TaskTestSupport.pull(swipe);
            assertFalse(TaskTestSupport.shownAfter(activity, "暂时没有要做的作业").contains("第一单元 朗读与听写"));
        } finally {
            started.forEach(homework -> homework.remove("deleted"));
            // Registering the task routes again undoes the replaced route for later tests.
            new TaskRoutes().register(server);
        }
    }

    /**
     * With class c9 unknown to the server, the tab shows the load-failure row and not the join
     * card.
     */
    @Test
    public void classTheServerDoesNotKnowShowsTheFailureRow() {
        TaskTestSupport.signIn("u3");
        UserInfoConfigs.getInstance().setClassId("c9");
        FragmentActivity activity = AppTestSupport.show(XSTaskFragment.getInstance()).get();
        assertFalse(TaskTestSupport.shownAfter(activity, "作业加载失败，下拉刷新重试").contains("加入班级"));
    }
}
