package com.galnerex.practive.ui;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.InteractiveActivity;
import com.galnerex.interactive.ui.XSWordActivity;
import com.galnerex.interactive.ui.XSWordPreviewActivity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.NativeConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;
import com.galnerex.task.ui.XSRecordDetailActivity;
import com.ixnevel.corelib.utils.IntentUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XSNPracticeFragmentTest {
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = AppTestSupport.server();
        BuildConfigs.getInstance().setAccessToken(mServer.issueToken(mServer.find("users", "u1")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowStatFs.registerStats(new File(NativeConfigs.getTaskDownloadPath()), 1_000_000, 1_000_000, 1_000_000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        AppTestSupport.startDownloadService();
        // the learner reads: a 440 Hz tone into the recorder
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long mSample;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSample++ / 16000));
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private static boolean click(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable() && v.performClick()) {
                    return true;
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (click(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void readWord(XSWordActivity word) throws InterruptedException {
        AppTestSupport.idleFor(1600);
        Thread.sleep(300);
        word.findViewById(R.id.recordRp).performClick();
        for (int i = 0; i < 40 && word.findViewById(R.id.scoreRl).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            AppTestSupport.idleFor(100);
        }
        word.findViewById(R.id.nextTv).performClick();
        AppTestSupport.idleFor(800);
    }

    @Test
    public void lessonWordPracticeEndsInALocalReport() throws Exception {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, XSNPracticeFragment.getInstance()).commitNow();
        AppTestSupport.idleFor(1500);
        assertTrue(AppTestSupport.visibleTexts(home).containsAll(Arrays.asList(
                "Unit 1 Hello!", "单词跟读 · 句子跟读 · 角色扮演", "Unit 2 My family", "单词跟读")));

        // the lesson's parts in the task detail's practice grid
        assertTrue(click(home.getWindow().getDecorView(), "Unit 1 Hello!"));
        Intent next = AppTestSupport.nextStartedActivity();
        assertTrue(next.getBooleanExtra("task_detail.is_practice", false));
        InteractiveActivity lesson = Robolectric.buildActivity(InteractiveActivity.class, next).setup().get();
        AppTestSupport.idleFor(1000);
        assertTrue(AppTestSupport.visibleTexts(lesson).containsAll(Arrays.asList("Unit 1 Hello!", "单词跟读", "句子跟读", "角色扮演")));
        assertTrue(click(lesson.getWindow().getDecorView(), "单词跟读"));
        AppTestSupport.idleFor(1500);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续下载");
        AppTestSupport.idleFor(3000);
        next = AppTestSupport.nextStartedActivity();
        assertEquals(XSWordActivity.class.getName(), next.getComponent().getClassName());
        JobCacheEntity part = IntentUtils.getInstance(lesson).getEntity(JobCacheEntity.class);
        assertTrue(part.isPractice && "L1".equals(part.lessionsId) && part.dataJson.contains("\"astring\":\"hello\""));

        // both words read: answers kept locally, none sent to the server
        int answers = mServer.list("answers").size();
        XSWordActivity word = Robolectric.buildActivity(XSWordActivity.class, next).setup().get();
        shadowOf(word).receiveResult(AppTestSupport.nextStartedActivity(), 200, null);
        readWord(word);
        readWord(word);
        assertEquals(answers, mServer.list("answers").size());
        PreviewCacheEntity preview = IntentUtils.getInstance(word).getEntity(PreviewCacheEntity.class);
        assertEquals(2, new JSONArray(preview.cacheJson).length());

        // the practice submit and its report, built without a request
        next = AppTestSupport.nextStartedActivity();
        XSWordPreviewActivity submit = Robolectric.buildActivity(XSWordPreviewActivity.class, next).setup().get();
        AppTestSupport.idleFor(500);
        submit.findViewById(R.id.commitBt).performClick();
        AppTestSupport.idleFor(1500);
        next = AppTestSupport.nextStartedActivity();
        assertTrue(next.getBooleanExtra("task_detail.is_practice", false));
        XSRecordDetailActivity report = Robolectric.buildActivity(XSRecordDetailActivity.class, next).setup().get();
        AppTestSupport.idleFor(500);
        assertTrue(AppTestSupport.visibleTexts(report).toString(), AppTestSupport.visibleTexts(report).contains("100分"));
    }
}
