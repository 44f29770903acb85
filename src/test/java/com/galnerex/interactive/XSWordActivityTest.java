package com.galnerex.interactive;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.example.ui.widget.RecordProgress2;
import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.ui.XSSentenceActivity;
import com.galnerex.interactive.ui.XSWordActivity;
import com.galnerex.interactive.ui.interactive.CountDownActivity;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.utils.FileUtil;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Word and sentence reading as the task detail opens them: countdown, the original plays, the
 * learner reads (audio fed to the recorder), the score shows and is saved, next, the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class XSWordActivityTest {
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = InteractiveTestSupport.signIn();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** A 440 Hz tone: a voice for the recorder. */
    private static void speak() {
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

    /** Hands the part over as the task detail does (its audio already downloaded) and opens it. */
    private <A extends Activity> A open(Class<A> type, int partIndex, int items, String cacheJson) throws IOException {
        JsonObject part = InteractiveTestSupport.homework(mServer).getAsJsonArray("parts").get(partIndex).getAsJsonObject();
        JsonArray content = new JsonArray();
        for (int i = 0; i < items; i++) {
            JsonElement item = part.getAsJsonArray("content").get(i);
            content.add(item);
            File audio = new File(FileUtil.getAudioPath(item.getAsJsonObject().get("sound_eng_url").getAsString()));
            try (FileOutputStream out = new FileOutputStream(audio)) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        JobCacheEntity entity = new JobCacheEntity();
        entity.resultId = "h1";
        entity.category = part.get("category").getAsInt();
        entity.dataJson = "{\"category\":" + entity.category + ",\"content\":" + content + "}";
        entity.cacheJson = cacheJson;
        IntentUtils.getInstance(RuntimeEnvironment.getApplication()).putString(entity);
        A activity = Robolectric.buildActivity(type, new Intent()).setup().get();
        Intent countDown = AppTestSupport.nextStartedActivity();
        assertEquals(CountDownActivity.class.getName(), countDown.getComponent().getClassName());
        shadowOf(activity).receiveResult(countDown, 200, null);
        return activity;
    }

    /**
     * The original plays, recording starts when it ends; the learner reads for a second (of the
     * test clock, which the recorder keeps pace with) and taps to stop.
     */
    private static void readAndStop(Activity activity) throws InterruptedException {
        AppTestSupport.idleFor(600);
        assertTrue(((RecordProgress2) activity.findViewById(R.id.recordRp)).isRunning());
        AppTestSupport.idleFor(1000);
        Thread.sleep(300);
        activity.findViewById(R.id.recordRp).performClick();
        for (int i = 0; i < 40 && activity.findViewById(R.id.scoreRl).getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(50);
            AppTestSupport.idleFor(100);
        }
        AppTestSupport.idleFor(1000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject savedAnswer(String contentId) {
        for (JsonElement element : mServer.list("answers")) {
            if (element.getAsJsonObject().get("content_id").getAsString().equals(contentId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void wordsAreReadScoredSavedOneByOneThenPreviewed() throws Exception {
        speak();
        XSWordActivity activity = open(XSWordActivity.class, 0, 2, "[]");
        assertEquals("apple", text(activity, R.id.contentTv));
        readAndStop(activity);
        assertEquals("100", text(activity, R.id.scoreTv));
        assertEquals(activity.getColor(R.color.ssound_color_answer_grade_3), ((TextView) activity.findViewById(R.id.scoreTv)).getCurrentTextColor());
        assertEquals("[æpl]", text(activity, R.id.symbolTv));
        assertEquals("100", savedAnswer("w1").get("score").getAsString());
        assertEquals("apple", savedAnswer("w1").getAsJsonObject("quality").get("refText").getAsString());

        activity.findViewById(R.id.nextTv).performClick();
        AppTestSupport.idleFor(500);
        assertEquals("banana", text(activity, R.id.contentTv));
        readAndStop(activity);
        assertEquals("100", savedAnswer("w2").get("score").getAsString());

        // After the last word: the answers come back from the server and the preview opens.
        activity.findViewById(R.id.nextTv).performClick();
        AppTestSupport.idleFor(1500);
        assertTrue(activity.isFinishing());
        PreviewCacheEntity preview = IntentUtils.getInstance(activity).getEntity(PreviewCacheEntity.class);
        assertEquals(2, new JSONArray(preview.cacheJson).length());
    }

    @Test
    public void silenceScoresLow() throws Exception {
        XSWordActivity activity = open(XSWordActivity.class, 0, 1, "[]");
        readAndStop(activity);
        assertEquals("0", text(activity, R.id.scoreTv));
        assertEquals(activity.getColor(R.color.ssound_color_answer_grade_1), ((TextView) activity.findViewById(R.id.scoreTv)).getCurrentTextColor());
    }

    @Test
    public void resumesAtTheFirstUnansweredWord() throws Exception {
        XSWordActivity activity = open(XSWordActivity.class, 0, 3, "[{\"content_id\":\"w1\",\"score\":\"90\",\"quality\":{}}]");
        assertEquals("banana", text(activity, R.id.contentTv));
        assertEquals(activity.getString(R.string.ssound_txt_start_before), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingADeletedWorkShowsTheDeletedDialog() throws Exception {
        speak();
        XSWordActivity activity = open(XSWordActivity.class, 0, 1, "[]");
        InteractiveTestSupport.homework(mServer).addProperty("deleted", true);
        try {
            readAndStop(activity);
        } finally {
            InteractiveTestSupport.homework(mServer).remove("deleted");
        }
        assertTrue(InteractiveTestSupport.dialogTexts(), InteractiveTestSupport.dialogTexts().contains("本次作业已被老师删除"));
        assertEquals(null, savedAnswer("w1"));
    }

    @Test
    public void sentencesAreReadScoredAndColouredWordByWord() throws Exception {
        speak();
        XSSentenceActivity activity = open(XSSentenceActivity.class, 1, 1, "[]");
        assertEquals("I like apples.", text(activity, R.id.contentTv));
        readAndStop(activity);
        assertEquals("100", text(activity, R.id.scoreTv));
        assertEquals("我喜欢苹果。", text(activity, R.id.senceTv));
        Spanned content = (Spanned) ((TextView) activity.findViewById(R.id.contentTv)).getText();
        ForegroundColorSpan[] colours = content.getSpans(0, content.length(), ForegroundColorSpan.class);
        assertEquals(3, colours.length);
        assertEquals("100", savedAnswer("s1").get("score").getAsString());
    }
}
