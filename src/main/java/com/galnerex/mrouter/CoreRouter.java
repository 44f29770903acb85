package com.galnerex.mrouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galnerex.mrouter.callback.RouterNavCallback;
import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.utils.XSActivityManager;

import java.util.ArrayList;

/**
 * Opens the app's screens through ARouter. Each method builds the path that its target's @Route
 * carries; put the same path on the screen you write:
 *
 * | method                           | path                                         | extras (Intent keys)                                   |
 * |----------------------------------|----------------------------------------------|--------------------------------------------------------|
 * | mainActivityHome                 | /main/activity_home                          | -                                                      |
 * | mainActivityOperation            | /main/activity_operation                     | -                                                      |
 * | jumpToTaskDetail                 | /interactive/activity_interactive_task       | task_detail.result_id, xs_parcelable_role_play_cmd_continue (2-arg form) |
 * | jumpToTaskDetailWordsPreview     | /interactive/activity_job_task_words_preview | (IntentUtils)                                          |
 * | jumpToTaskDetailSentencePreview  | /interactive/activity_job_task_sentence_preview | (IntentUtils)                                       |
 * | jumpToTaskDetailText             | /interactive/activity_job_task_text          | (IntentUtils)                                          |
 * | jumpToTaskDetailTextPreview      | /interactive/activity_job_task_text_preview  | (IntentUtils)                                          |
 * | jumpToTaskDetailDictationPreview | /interactive/activity_job_task_dictation_preview | (IntentUtils)                                      |
 * | jumpToRolePlayPreview            | /interactive/activity_job_task_role_play_preview | role_play.origin_list (Parcelable list), role_play.complete, task_detail.result_id, task_detail.category (String), role_play.time (long seconds) |
 * | jumpToTaskRecordDetail           | /task/activity_record_detail (class name holds "RecordDetail") | task_detail.result_id; 4-arg form also task_detail.category_id, task_detail.score (ints), task_detail.memo, task_detail.is_practice=true |
 * | jumpToNetCheck                   | /interactive/activity_net_check              | -                                                      |
 * | jumpToPreview                    | /preview/activity_image_preview              | preview.urls (String list)                             |
 * | jumpToAddClassActivity           | /my/activity_add_class                       | -                                                      |
 * | myActivityMyClass                | /my/activity_my_class                        | -                                                      |
 * | myActivityFeedBack               | /my/activity_feedback                        | -                                                      |
 * | myActivityCommonProblem          | /my/activity_common_problem                  | -                                                      |
 * | myActivitySetting                | /my/activity_setting                         | -                                                      |
 * | payActivityVipCenter             | /pay/activity_vip_center (billing: not built, so the callback's onLost runs) | -                     |
 * | mockExamActivityAnswerHome       | /mockexam/activity_answer_home (paper answering: not built, onLost) | mock.created, mock.pager_id, mock.task_id, mock.title, mock.is_task |
 * | (sign-in, XSSpUtil)              | /login/activity_login                        | -                                                      |
 */
public class CoreRouter {

    public static final String PATH_HOME = "/main/activity_home";
    public static final String PATH_OPERATION = "/main/activity_operation";
    public static final String PATH_TASK_DETAIL = "/interactive/activity_interactive_task";
    public static final String PATH_WORDS_PREVIEW = "/interactive/activity_job_task_words_preview";
    public static final String PATH_SENTENCE_PREVIEW = "/interactive/activity_job_task_sentence_preview";
    public static final String PATH_TEXT = "/interactive/activity_job_task_text";
    public static final String PATH_TEXT_PREVIEW = "/interactive/activity_job_task_text_preview";
    public static final String PATH_DICTATION_PREVIEW = "/interactive/activity_job_task_dictation_preview";
    public static final String PATH_ROLE_PLAY_PREVIEW = "/interactive/activity_job_task_role_play_preview";
    public static final String PATH_RECORD_DETAIL = "/task/activity_record_detail";
    public static final String PATH_NET_CHECK = "/interactive/activity_net_check";
    public static final String PATH_IMAGE_PREVIEW = "/preview/activity_image_preview";
    public static final String PATH_ADD_CLASS = "/my/activity_add_class";
    public static final String PATH_MY_CLASS = "/my/activity_my_class";
    public static final String PATH_FEEDBACK = "/my/activity_feedback";
    public static final String PATH_COMMON_PROBLEM = "/my/activity_common_problem";
    public static final String PATH_SETTING = "/my/activity_setting";
    public static final String PATH_VIP_CENTER = "/pay/activity_vip_center";
    public static final String PATH_MOCK_ANSWER_HOME = "/mockexam/activity_answer_home";

    private static final CoreRouter sInstance = new CoreRouter();

    public static CoreRouter getInstance() {
        return sInstance;
    }

    private Postcard build(String path) {
        return ARouter.getInstance().build(path);
    }

    // the screen on top, or the Application when none is open
    private static Context topContext() {
        Activity top = XSActivityManager.singleInstance().getTopActivity();
        return top != null ? top : BuildConfigs.getInstance().getApplication();
    }

    private void go(Postcard postcard, Context context, RouterNavCallback callback) {
        Context ctx = context != null ? context : topContext();
        if (!(ctx instanceof Activity)) {
            postcard.withFlags(postcard.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            postcard.navigation(ctx, callback);
        } catch (RuntimeException e) {
            if (callback == null) {
                throw e;
            }
            callback.onFail(postcard, e);
        }
    }

    private void go(Postcard postcard) {
        go(postcard, null, null);
    }

    public void mainActivityHome() {
        go(build(PATH_HOME));
    }

    public void mainActivityOperation() {
        go(build(PATH_OPERATION));
    }

    /**
     * Task detail of a homework (from the homework list).
     */
    public void jumpToTaskDetail(String resultId) {
        go(build(PATH_TASK_DETAIL).withString("task_detail.result_id", resultId));
    }

    /**
     * Back to the task detail already open (it gets onNewIntent) with a command.
     */
    public void jumpToTaskDetail(String resultId, String cmd) {
        go(build(PATH_TASK_DETAIL)
                .withString("task_detail.result_id", resultId)
                .withString("xs_parcelable_role_play_cmd_continue", cmd)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void jumpToTaskDetailWordsPreview() {
        go(build(PATH_WORDS_PREVIEW));
    }

    public void jumpToTaskDetailSentencePreview() {
        go(build(PATH_SENTENCE_PREVIEW));
    }

    public void jumpToTaskDetailText() {
        go(build(PATH_TEXT));
    }

    public void jumpToTaskDetailTextPreview() {
        go(build(PATH_TEXT_PREVIEW));
    }

    public void jumpToTaskDetailDictationPreview() {
        go(build(PATH_DICTATION_PREVIEW));
    }

    /**
     * The role-play preview; previewCache is handed over through IntentUtils (callers pass null).
     */
    public void jumpToRolePlayPreview(Object previewCache, ArrayList<? extends Parcelable> originList,
                                      boolean complete, String resultId, String category, long time) {
        go(build(PATH_ROLE_PLAY_PREVIEW)
                .withParcelableArrayList("role_play.origin_list", new ArrayList<Parcelable>(originList == null
                        ? new ArrayList<Parcelable>() : originList))
                .withBoolean("role_play.complete", complete)
                .withString("task_detail.result_id", resultId)
                .withString("task_detail.category", category)
                .withLong("role_play.time", time));
    }

    /**
     * The report of a submitted homework.
     */
    public void jumpToTaskRecordDetail(String resultId) {
        go(build(PATH_RECORD_DETAIL).withString("task_detail.result_id", resultId));
    }

    /**
     * The report of a practice, built from its submit answer.
     */
    public void jumpToTaskRecordDetail(String recordId, int category, int score, String memo) {
        go(build(PATH_RECORD_DETAIL)
                .withString("task_detail.result_id", recordId)
                .withInt("task_detail.category_id", category)
                .withInt("task_detail.score", score)
                .withString("task_detail.memo", memo)
                .withBoolean("task_detail.is_practice", true));
    }

    public void jumpToNetCheck() {
        go(build(PATH_NET_CHECK));
    }

    public void jumpToPreview(ArrayList<String> urls) {
        go(build(PATH_IMAGE_PREVIEW).withStringArrayList("preview.urls", urls));
    }

    public void jumpToAddClassActivity() {
        go(build(PATH_ADD_CLASS));
    }

    public void myActivityMyClass() {
        go(build(PATH_MY_CLASS));
    }

    public void myActivityFeedBack() {
        go(build(PATH_FEEDBACK));
    }

    public void myActivityCommonProblem() {
        go(build(PATH_COMMON_PROBLEM));
    }

    public void myActivitySetting() {
        go(build(PATH_SETTING));
    }

    /**
     * The VIP pay centre. No pay module is built in (billing), so the callback's onLost runs.
     */
    public void payActivityVipCenter(Context context, RouterNavCallback callback) {
        go(build(PATH_VIP_CENTER), context, callback);
    }

    /**
     * The answer home of a paper-based (mock exam) homework; not built in, so onLost runs.
     */
    public void mockExamActivityAnswerHome(Context context, Object created, String pagerId, Object taskId,
                                           String title, boolean isTask, RouterNavCallback callback) {
        go(build(PATH_MOCK_ANSWER_HOME)
                .withString("mock.created", String.valueOf(created))
                .withString("mock.pager_id", pagerId)
                .withString("mock.task_id", String.valueOf(taskId))
                .withString("mock.title", title)
                .withBoolean("mock.is_task", isTask), context, callback);
    }
}
