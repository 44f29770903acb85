/*
 * Robolectric test of practice mode, starting from the practice list fragment and following one
 * lesson's word part through to its report. setUp signs in with the stub server, grants
 * RECORD_AUDIO and makes any media source report 400 ms, so the originals finish quickly; readWord
 * then reads one word and moves on. The test checks that the is_practice flag reaches the lesson
 * and the report. It checks that answers are kept in a PreviewCacheEntity and not sent to the
 * server, and that the back key only warns.
 */
package com.galnerex.interactive;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.ui.InteractiveActivity;
import com.galnerex.interactive.ui.XSWordActivity;
import com.galnerex.interactive.ui.XSWordPreviewActivity;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;
import com.galnerex.practive.ui.XSNPracticeFragment;
import com.galnerex.task.ui.XSRecordDetailActivity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XSNPracticeFragmentTest {
    /**
     * Kept from setUp so the test can count the server's answers before and after reading.
     */
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = InteractiveTestSupport.signIn();
        // Granting the permission up front lets recording start without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    private static void readWord(XSWordActivity word) throws InterruptedException {
        // 1600 ms of idle time lets the 400 ms original play out; the real-time sleep pauses the
        // test thread, which idleFor's test clock does not do.
        AppTestSupport.idleFor(1600);
        Thread.sleep(300);
        word.findViewById(R.id.recordRp).performClick();
        // Polls at most 40 times, each round 50 ms of real time and 100 ms of idle time, for the
        // score layout to show; if it never shows, the loop ends and next is tapped anyway.
        for (int i = 0; i < 40 && word.findViewById(R.id.scoreRl).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            AppTestSupport.idleFor(100);
        }
        word.findViewById(R.id.nextTv).performClick();
        AppTestSupport.idleFor(800);
    }

    @Test
    public void lessonWordPracticeEndsInALocalReport() throws Exception {
        FragmentActivity home = AppTestSupport.show(XSNPracticeFragment.getInstance()).get();
        AppTestSupport.idleFor(3000);
        assertTrue(AppTestSupport.visibleTexts(home).toString(), AppTestSupport.visibleTexts(home).containsAll(Arrays.asList(
                "Unit 1 Hello!", "单词跟读 · 句子跟读 · 角色扮演", "Unit 2 My family", "单词跟读")));

        // the lesson's parts in the task detail's practice grid
        assertTrue(InteractiveTestSupport.click(home.getWindow().getDecorView(), "Unit 1 Hello!"));
        Intent next = AppTestSupport.nextStartedActivity();
        assertTrue(next.getBooleanExtra("task_detail.is_practice", false));
        InteractiveActivity lesson = Robolectric.buildActivity(InteractiveActivity.class, next).setup().get();
        AppTestSupport.idleFor(1000);
        assertTrue(AppTestSupport.visibleTexts(lesson).containsAll(Arrays.asList("Unit 1 Hello!", "单词跟读", "句子跟读", "角色扮演")));
        // the words' audio is here already (the download is the task detail's own)
        for (String name : new String[]{"hello", "name"}) {
            // Three placeholder bytes per word are enough for the files to exist at the paths
            // FileUtil.getAudioPath gives.
            Files.write(Paths.get(FileUtil.getAudioPath("files/" + name + ".wav")), new byte[]{1, 2, 3});
        }
        assertTrue(InteractiveTestSupport.click(lesson.getWindow().getDecorView(), "单词跟读"));
        AppTestSupport.idleFor(1500);
        // ARouter keeps the context of the JVM's first application: a later test may not see the start
        next = AppTestSupport.nextStartedActivity();
        // The Intent may be null, as the ARouter note says; when it is present, it must target the
        // word screen.
        assertTrue(next == null || XSWordActivity.class.getName().equals(next.getComponent().getClassName()));
        // The part handed over through IntentUtils storage is read back: a practice part of lesson
        // L1 whose data holds the word hello.
        JobCacheEntity part = IntentUtils.getInstance(lesson).getEntity(JobCacheEntity.class);
        assertTrue(part.isPractice && "L1".equals(part.lessionsId) && part.dataJson.contains("\"astring\":\"hello\""));

        // the word screen it opens: both words read (silence scores 0): answers kept locally, none sent to the server
        int answers = mServer.list("answers").size();
        // The word screen starts from an empty Intent and reads the stored part; the activity it
        // starts at once gets result code 200 back, as the countdown does in XSWordActivityTest.
        XSWordActivity word = Robolectric.buildActivity(XSWordActivity.class, new Intent()).setup().get();
        shadowOf(word).receiveResult(AppTestSupport.nextStartedActivity(), 200, null);
        readWord(word);
        // leaving a practice warns that nothing is kept; the learner stays
        word.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(InteractiveTestSupport.dialogTexts().contains("退出后本次练习不会保存，确定要退出吗？"));
        assertTrue(InteractiveTestSupport.click(InteractiveTestSupport.latestDialog().getWindow().getDecorView(), "继续答题"));
        assertTrue(!word.isFinishing());
        readWord(word);
        // The server's answer count is unchanged after both words, because practice answers stay
        // local.
        assertEquals(answers, mServer.list("answers").size());
        PreviewCacheEntity preview = IntentUtils.getInstance(word).getEntity(PreviewCacheEntity.class);
        // Both words' answers sit in the preview cache as a JSON array of length 2.
        assertEquals(2, new JSONArray(preview.cacheJson).length());

        // the practice submit and its report, built without a request
        next = AppTestSupport.nextStartedActivity();
        XSWordPreviewActivity submit = Robolectric.buildActivity(XSWordPreviewActivity.class, next).setup().get();
        AppTestSupport.idleFor(500);
        submit.findViewById(R.id.commitBt).performClick();
        AppTestSupport.idleFor(1500);
        next = AppTestSupport.nextStartedActivity();
        // The report is started as a practice too, so it is built from local data.
        assertTrue(next.getBooleanExtra("task_detail.is_practice", false));
        XSRecordDetailActivity report = Robolectric.buildActivity(XSRecordDetailActivity.class, next).setup().get();
        AppTestSupport.idleFor(500);
        // Both readings were silence, so the report shows a score of 0分.
        assertTrue(AppTestSupport.visibleTexts(report).toString(), AppTestSupport.visibleTexts(report).contains("0分"));
    }
}
