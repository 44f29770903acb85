package com.galnerex.interactive;

import android.Manifest;
import android.content.Intent;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.ui.InteractiveActivity;
import com.galnerex.interactive.ui.XSWordActivity;
import com.galnerex.mrouter.core.NativeConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InteractiveActivityTest {
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = InteractiveTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Plenty of free space where the audio goes.
        ShadowStatFs.registerStats(new File(NativeConfigs.getTaskDownloadPath()), 1_000_000, 1_000_000, 1_000_000);
        AppTestSupport.startDownloadService();
    }

    private InteractiveActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InteractiveActivity.class)
                .putExtra("task_detail.result_id", "h1");
        ActivityController<InteractiveActivity> controller = Robolectric.buildActivity(InteractiveActivity.class, intent).setup();
        AppTestSupport.idleFor(1500);
        return controller.get();
    }

    @Test
    public void homeworkOpensItsPartsAndAWordPartAfterItsAudioDownloads() {
        InteractiveActivity activity = open();
        assertTrue(AppTestSupport.visibleTexts(activity).containsAll(java.util.Arrays.asList(
                "第一单元 朗读与听写", "单词朗读", "共3个单词", "句子朗读", "角色扮演")));
        assertFalse(activity.findViewById(R.id.id_interactive_btn_submit).isEnabled());

        // Off Wi-Fi the download waits for the user's yes.
        assertTrue(InteractiveTestSupport.click(activity.getWindow().getDecorView(), "单词朗读"));
        AppTestSupport.idleFor(1500);
        assertTrue(InteractiveTestSupport.dialogTexts().contains("当前是非WiFi网络！"));
        assertTrue(InteractiveTestSupport.click(InteractiveTestSupport.latestDialog().getWindow().getDecorView(), "继续下载"));
        AppTestSupport.idleFor(3000);

        assertTrue(FileUtil.fileIsExists(FileUtil.getAudioPath("files/banana.wav")));
        Intent next = AppTestSupport.nextStartedActivity();
        assertNotNull(next);
        assertEquals(XSWordActivity.class.getName(), next.getComponent().getClassName());
        JobCacheEntity part = IntentUtils.getInstance(activity).getEntity(JobCacheEntity.class);
        assertEquals("h1", part.resultId);
        assertEquals(1, part.category);
        assertTrue(part.dataJson.contains("\"astring\":\"apple\""));
        assertEquals("[]", part.cacheJson);
    }

    @Test
    public void lowStorageStopsTheDownload() {
        ShadowStatFs.registerStats(new File(NativeConfigs.getTaskDownloadPath()), 100, 10, 10);
        InteractiveActivity activity = open();
        InteractiveTestSupport.click(activity.getWindow().getDecorView(), "句子朗读");
        AppTestSupport.idleFor(1500);
        assertTrue(InteractiveTestSupport.dialogTexts().contains("内存空间不足100M！"));
        assertEquals(null, AppTestSupport.nextStartedActivity());
    }

    @Test
    public void failedDownloadSaysSo() {
        InteractiveActivity activity = open();
        // A sentence whose audio the server does not have.
        JsonObject item = InteractiveTestSupport.homework(mServer).getAsJsonArray("parts").get(1).getAsJsonObject()
                .getAsJsonArray("content").get(0).getAsJsonObject();
        String url = item.get("sound_eng_url").getAsString();
        item.addProperty("sound_eng_url", "files/missing.mp3");
        try {
            InteractiveTestSupport.click(activity.getWindow().getDecorView(), "句子朗读");
            AppTestSupport.idleFor(1500);
            InteractiveTestSupport.click(InteractiveTestSupport.latestDialog().getWindow().getDecorView(), "继续下载");
            AppTestSupport.idleFor(3000);
        } finally {
            item.addProperty("sound_eng_url", url);
        }
        assertEquals("音频下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppTestSupport.nextStartedActivity());
    }
}
