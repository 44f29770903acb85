/*
 * Drives the word and sentence reading screens through the stub server, with a synthetic 440 Hz
 * tone as microphone input. open builds a JobCacheEntity from the first items of one part of
 * homework h1, stores it through IntentUtils and starts the screen with an empty Intent. It then
 * answers the countdown with result code 200. readAndStop waits out the 400 ms original, records
 * for about a second of test time and stops. Scores, colours and saved answers are read from the
 * screen and from the server's answers list through saved, and the recorder source is cleared
 * after each test.
 */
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
import com.galnerex.mrouter.core.NativeConfigs;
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
import java.nio.file.Files;

import stubserver.StubServer;

import static com.galnerex.interactive.InteractiveTestSupport.dialogTexts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Word and sentence reading as the task detail hands a part over: countdown, the original plays,
 * the learner reads (a tone fed to the recorder), the score shows and is saved, next, preview.
 */
@RunWith(RobolectricTestRunner.class)
public class XSWordActivityTest {
    /**
     * The stub server from setUp; saved searches its answers list.
     */
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = InteractiveTestSupport.signIn();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // Feeds a continuous 440 Hz sine sampled at 16000 Hz with amplitude 8000 within the 16-bit
        // range; mSample carries over between reads, so consecutive buffers join without a jump.
        // For example, sample 4 is 8000 × sin(2π × 440 × 4 / 16000) ≈ 8000 × 0.637 ≈ 5099.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long mSample;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // The product is already a double before the division by 16000, so the phase
                    // is not cut by integer division; the cast to short truncates toward zero.
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSample++ / 16000));
                }
                // Reports every requested sample as filled, so each read returns a full buffer.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // Clears the fed source so that later tests do not record this tone.
        ShadowAudioRecord.clearSource();
    }

    /** The first items of a part of h1, its audio already downloaded, opened past the countdown. */
    private <A extends Activity> A open(Class<A> type, int part, int items, String cacheJson, boolean audio) throws Exception {
        // Reads the part from the homework held by the stub server; index 0 serves the word screen
        // and index 1 the sentence screen in these tests.
        JsonObject data = InteractiveTestSupport.homework(mServer).getAsJsonArray("parts").get(part).getAsJsonObject();
        JsonArray content = new JsonArray();
        for (int i = 0; i < items; i++) {
            JsonElement item = data.getAsJsonArray("content").get(i);
            content.add(item);
            File file = new File(FileUtil.getAudioPath(item.getAsJsonObject().get("sound_eng_url").getAsString()));
            // With audio true, createNewFile must create the file, so it must not exist
            // beforehand; with audio false, the || stops before the call and no file is made,
            // which is what leads to the no-audio toast.
            assertTrue(!audio || file.createNewFile());
        }
        JobCacheEntity entity = new JobCacheEntity();
        entity.resultId = "h1";
        entity.category = data.get("category").getAsInt();
        // dataJson holds only the copied items; for example, items = 2 gives a content array with
        // the first two items.
        entity.dataJson = "{\"category\":" + entity.category + ",\"content\":" + content + "}";
        entity.cacheJson = cacheJson;
        // The screen reads this stored entity, which is why it can start from an empty Intent.
        IntentUtils.getInstance(RuntimeEnvironment.getApplication()).putString(entity);
        A activity = Robolectric.buildActivity(type, new Intent()).setup().get();
        Intent countDown = AppTestSupport.nextStartedActivity();
        assertEquals(CountDownActivity.class.getName(), countDown.getComponent().getClassName());
        // The first started activity must be the countdown, and returning result code 200 for it
        // moves the screen past the countdown.
        shadowOf(activity).receiveResult(countDown, 200, null);
        return activity;
    }

    /** Recording starts when the original ends; a second of reading (test clock), then a tap. */
    private static void readAndStop(Activity activity) throws InterruptedException {
        // 600 ms covers the 400 ms original, after which recording must already be running.
        AppTestSupport.idleFor(600);
        RecordProgress2 record = activity.findViewById(R.id.recordRp);
        assertTrue(record.isRunning());
        AppTestSupport.idleFor(1000);
        Thread.sleep(300);
        record.performClick();
        // Waits at most 30 rounds for the recording to stop completely, then 1000 ms more for the
        // score and the save to appear.
        for (int i = 0; i < 30 && record.isRunningAll(); i++) {
            Thread.sleep(50);
            AppTestSupport.idleFor(100);
        }
        AppTestSupport.idleFor(1000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject saved(String contentId) {
        // Searches the server's answers in order and returns the first one with that content_id,
        // or null when there is none.
        for (JsonElement answer : mServer.list("answers")) {
            if (answer.getAsJsonObject().get("content_id").getAsString().equals(contentId)) {
                return answer.getAsJsonObject();
            }
        }
        return null;
    }

    private String savedScore(String contentId) {
        JsonObject answer = saved(contentId);
        // Returns null when no answer was saved, so tests can assert that nothing was stored.
        return answer == null ? null : answer.get("score").getAsString();
    }

    @Test
    public void wordsAreReadScoredSavedOneByOneThenPreviewed() throws Exception {
        XSWordActivity activity = open(XSWordActivity.class, 0, 2, "[]", true);
        assertEquals("apple", text(activity, R.id.contentTv));
        readAndStop(activity);
        // The tone scores 100 and the score is drawn in the grade-3 colour.
        assertEquals("100", text(activity, R.id.scoreTv));
        assertEquals(activity.getColor(R.color.ssound_color_answer_grade_3), ((TextView) activity.findViewById(R.id.scoreTv)).getCurrentTextColor());
        assertEquals("[æpl]", text(activity, R.id.symbolTv));
        assertEquals("100", savedScore("w1"));
        // the engine keeps the recording on its audio host: the saved audioUrl serves the WAV made
        JsonObject quality = saved("w1").getAsJsonObject("quality");
        // The recording is stored under the task record path and named after the engine's tokenId;
        // the bytes fetched from audioUrl must equal that file's bytes.
        File wav = new File(NativeConfigs.getTaskRecordPath(), quality.get("tokenId").getAsString() + ".wav");
        assertArrayEquals(Files.readAllBytes(wav.toPath()), AppTestSupport.fetch(quality.get("audioUrl").getAsString()));

        activity.findViewById(R.id.nextTv).performClick();
        AppTestSupport.idleFor(500);
        assertEquals("banana", text(activity, R.id.contentTv));
        readAndStop(activity);
        assertEquals("100", savedScore("w2"));
        // After the last word the answers come back from the server for the preview.
        activity.findViewById(R.id.nextTv).performClick();
        AppTestSupport.idleFor(1500);
        assertTrue(activity.isFinishing());
        // Both answers come back from the server into the preview cache, two entries in all.
        assertEquals(2, new JSONArray(IntentUtils.getInstance(activity).getEntity(PreviewCacheEntity.class).cacheJson).length());
    }

    @Test
    public void resumesAtTheFirstUnansweredWordAndSaysWhenItsAudioIsMissing() throws Exception {
        // The cache marks w1 as answered, so the screen opens at the second word; audio is false,
        // so no files exist and the no-audio toast shows.
        XSWordActivity activity = open(XSWordActivity.class, 0, 3, "[{\"content_id\":\"w1\",\"score\":\"90\",\"quality\":{}}]", false);
        assertEquals("banana", text(activity, R.id.contentTv));
        assertEquals(activity.getString(R.string.ssound_txt_no_audio), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingToADeletedWorkShowsTheDeletedDialog() throws Exception {
        XSWordActivity activity = open(XSWordActivity.class, 0, 1, "[]", true);
        // Flags the shared homework as deleted only while the answer is saved; finally removes the
        // flag even if reading throws, so later tests see the homework unflagged.
        InteractiveTestSupport.homework(mServer).addProperty("deleted", true);
        try {
            readAndStop(activity);
        } finally {
            InteractiveTestSupport.homework(mServer).remove("deleted");
        }
        assertTrue(dialogTexts().contains("本次作业已被老师删除"));
        // No score is saved for w1 once the homework is flagged as deleted.
        assertNull(savedScore("w1"));
    }

    @Test
    public void aRecordingWithNoAudioAsksToRetryThenToCheckTheNetwork() throws Exception {
        // A source that returns 0 samples per read gives a recording with no audio.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                return 0;
            }
        });
        XSWordActivity activity = open(XSWordActivity.class, 0, 1, "[]", true);
        readAndStop(activity);
        // The first failure is shown as try 1 of 2; two more taps on the record button, with idle
        // time between them, lead to the network error dialog.
        assertTrue(dialogTexts(), dialogTexts().contains("网络连接失败（第1次/共2次）"));
        activity.findViewById(R.id.recordRp).performClick();
        AppTestSupport.idleFor(500);
        activity.findViewById(R.id.recordRp).performClick();
        AppTestSupport.idleFor(1000);
        assertTrue(dialogTexts().contains("网络环境异常"));
    }

    @Test
    public void sentencesAreScoredAndColouredWordByWord() throws Exception {
        XSSentenceActivity activity = open(XSSentenceActivity.class, 1, 1, "[]", true);
        assertEquals("I like apples.", text(activity, R.id.contentTv));
        readAndStop(activity);
        assertEquals("100", text(activity, R.id.scoreTv));
        Spanned content = (Spanned) ((TextView) activity.findViewById(R.id.contentTv)).getText();
        assertEquals(3, content.getSpans(0, content.length(), ForegroundColorSpan.class).length);
        assertEquals("100", savedScore("s1"));
    }
}
