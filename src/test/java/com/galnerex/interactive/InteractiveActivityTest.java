/*
 * Drives InteractiveActivity, the task detail of homework h1, against a stub server with student
 * u1 signed in and the microphone, storage and download service set up. Covers the part list, the
 * non-Wi-Fi download prompt, low storage and a failed download, submitting when the homework is
 * deleted or a required score is missed, opening an answered part on its preview, and retrying
 * after no network. Tests edit the server's homework JSON in place and undo the edit in finally,
 * so later tests see the seed data again.
 */
package com.galnerex.interactive;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.ui.InteractiveActivity;
import com.galnerex.interactive.ui.XSWordActivity;
import com.galnerex.interactive.ui.XSWordPreviewActivity;
import com.galnerex.mrouter.core.NativeConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static com.galnerex.interactive.InteractiveTestSupport.click;
import static com.galnerex.interactive.InteractiveTestSupport.dialogTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InteractiveActivityTest {
    private StubServer mServer;
    /**
     * The live h1 object from the stub server; tests change its fields to alter what the server
     * answers.
     */
    private JsonObject mHomework;

    @Before
    public void setUp() {
        // Also clears answers and results, so every test starts with nothing answered.
        mServer = InteractiveTestSupport.signInToOpenParts();
        mHomework = InteractiveTestSupport.homework(mServer);
    }

    /** The task detail as a homework card opens it. */
    private InteractiveActivity open() {
        // The extra names the result to open, h1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InteractiveActivity.class)
                .putExtra("task_detail.result_id", "h1");
        InteractiveActivity activity = Robolectric.buildActivity(InteractiveActivity.class, intent).setup().get();
        // Gives the homework load time to finish before a test looks at the screen.
        AppTestSupport.idleFor(1500);
        return activity;
    }

    private static void tapInDialog(String text) {
        // Taps in the latest dialog, then idles longer than other steps so a download can finish.
        click(InteractiveTestSupport.latestDialog().getWindow().getDecorView(), text);
        AppTestSupport.idleFor(3000);
    }

    @Test
    public void homeworkOpensItsPartsAndAWordPartAfterItsAudioDownloads() {
        InteractiveActivity activity = open();
        assertTrue(AppTestSupport.visibleTexts(activity).containsAll(Arrays.asList(
                "第一单元 朗读与听写", "单词朗读", "共3个单词", "句子朗读", "共2篇课文", "角色扮演")));
        // Submit stays disabled while no answers exist.
        assertFalse(activity.findViewById(R.id.id_interactive_btn_submit).isEnabled());
        // Off Wi-Fi the download waits for the user's yes.
        click(activity.getWindow().getDecorView(), "单词朗读");
        AppTestSupport.idleFor(1500);
        // The Robolectric network is not Wi-Fi, so the download first asks "当前是非WiFi网络！" (not on
        // Wi-Fi).
        assertTrue(dialogTexts().contains("当前是非WiFi网络！"));
        tapInDialog("继续下载");
        // The word part's audio, banana.wav, is on disk once "继续下载" (continue download) is tapped.
        assertTrue(FileUtil.fileIsExists(FileUtil.getAudioPath("files/banana.wav")));
        assertEquals(XSWordActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        // The part is handed to the word screen as an entity: category 1, data holding the word
        // apple, and an empty answer cache.
        JobCacheEntity part = IntentUtils.getInstance(activity).getEntity(JobCacheEntity.class);
        assertEquals(1, part.category);
        assertTrue(part.dataJson.contains("\"astring\":\"apple\""));
        assertEquals("[]", part.cacheJson);
    }

    @Test
    public void lowStorageStopsTheDownloadAndAFailedDownloadSaysSo() {
        // 100 blocks in total, free and available make the download path look almost full, which
        // should raise the under-100M dialog.
        ShadowStatFs.registerStats(new File(NativeConfigs.getTaskDownloadPath()), 100, 10, 10);
        InteractiveActivity activity = open();
        click(activity.getWindow().getDecorView(), "句子朗读");
        AppTestSupport.idleFor(1500);
        assertTrue(dialogTexts().contains("内存空间不足100M！"));
        // With room again, a sentence whose audio the server does not have.
        ShadowStatFs.registerStats(new File(NativeConfigs.getTaskDownloadPath()), 1_000_000, 1_000_000, 1_000_000);
        // parts[1] is the sentence part; its first item's audio URL is pointed at a file the
        // server lacks, and the finally block puts the URL back.
        JsonObject item = mHomework.getAsJsonArray("parts").get(1).getAsJsonObject()
                .getAsJsonArray("content").get(0).getAsJsonObject();
        String url = item.get("sound_eng_url").getAsString();
        item.addProperty("sound_eng_url", "files/missing.mp3");
        try {
            // Idles before tapping the same part a second time.
            AppTestSupport.idleFor(1000);
            click(activity.getWindow().getDecorView(), "句子朗读");
            AppTestSupport.idleFor(1500);
            tapInDialog("继续下载");
        } finally {
            item.addProperty("sound_eng_url", url);
        }
        // The toast reads "音频下载失败" (audio download failed).
        assertEquals("音频下载失败", ShadowToast.getTextOfLatestToast());
        // No screen opens after the failed download.
        assertNull(AppTestSupport.nextStartedActivity());
    }

    /** Every item of every part answered with this score. */
    private void answerAll(int score) {
        // Builds one answer per item id with the given score, an empty quality object and an empty
        // result.
        JsonArray answers = new JsonArray();
        for (JsonElement element : mHomework.getAsJsonArray("parts")) {
            JsonObject part = element.getAsJsonObject();
            // The regex finds every "id" value anywhere in the part's content JSON, nested
            // sentences included, so each item is answered.
            Matcher ids = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(part.get("content").toString());
            while (ids.find()) {
                JsonObject answer = new JsonObject();
                answer.addProperty("user", "u1");
                answer.addProperty("result_id", "h1");
                answer.addProperty("category", part.get("category").getAsString());
                answer.addProperty("content_id", ids.group(1));
                answer.addProperty("score", String.valueOf(score));
                answer.add("quality", new JsonObject());
                answer.addProperty("result", "");
                answers.add(answer);
            }
        }
        // Replaces the answers array that sign-in reset.
        mServer.state().add("answers", answers);
    }

    private void submit(InteractiveActivity activity) {
        View button = activity.findViewById(R.id.id_interactive_btn_submit);
        // Submit must be enabled, which here means every item has an answer.
        assertTrue(button.isEnabled());
        button.performClick();
        AppTestSupport.idleFor(1500);
    }

    @Test
    public void submitAllGivesTheReportOrTheDeletedDialog() {
        answerAll(90);
        InteractiveActivity activity = open();
        // The deleted flag is set after the screen has loaded, so only the submit sees it.
        mHomework.addProperty("deleted", true);
        try {
            submit(activity);
        } finally {
            mHomework.remove("deleted");
        }
        assertTrue(dialogTexts().contains("本次作业已被老师删除"));
        // The deleted dialog leaves the task detail open.
        assertFalse(activity.isFinishing());
        AppTestSupport.idleFor(1000);
        // Flag removed, the same screen can submit.
        submit(activity);
        // The report opens and the task screens close.
        assertTrue(activity.isFinishing());
        // The result is keyed as user_result, here u1_h1.
        assertTrue(mServer.find("results", "u1_h1").get("submitted").getAsBoolean());
    }

    @Test
    public void anAnsweredWordPartOpensOnItsPreview() {
        answerAll(90);
        click(open().getWindow().getDecorView(), "单词朗读");
        AppTestSupport.idleFor(1500);
        tapInDialog("继续下载");
        assertEquals(XSWordPreviewActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        // Counting "content_id" in the cache (splits minus one) gives 3, one saved answer per
        // word.
        assertEquals(3, IntentUtils.getInstance(RuntimeEnvironment.getApplication()).getEntity(PreviewCacheEntity.class).cacheJson.split("content_id").length - 1);
    }

    @Test
    public void underTheTeachersScoreTheWorkComesBackToRedo() {
        answerAll(50);
        // Every answer scores 50 against a requirement of 80; the finally block sets it back to 0.
        mHomework.addProperty("require", 80);
        try {
            InteractiveActivity activity = open();
            // The requirement is announced as soon as the homework opens.
            assertTrue(dialogTexts().contains("本次作业老师要求必须达到80分"));
            submit(activity);
        } finally {
            mHomework.addProperty("require", 0);
        }
        assertTrue(dialogTexts().contains("本次作业未达到老师要求"));
        // Missing the requirement uses one redo, leaving 1, and clears every saved answer.
        assertEquals(1, mServer.find("results", "u1_h1").get("redo_left").getAsInt());
        assertEquals(0, mServer.list("answers").size());
    }

    @Test
    public void noNetworkShowsTheNoNetworkViewAndRetryReloads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        InteractiveActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_net_layout).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Retry reloads once the network is back.
        activity.findViewById(R.id.text_fresh_homework).performClick();
        AppTestSupport.idleFor(1500);
        assertTrue(AppTestSupport.visibleTexts(activity).contains("单词朗读"));
    }
}
