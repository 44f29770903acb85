/*
 * Drives the word and sentence previews, the score menu and the record-detail report with
 * Robolectric against a StubServer, signed in as u2 on homework h2 (h1 for sentence parts). signIn
 * resets the stub so the homework is not flagged deleted and u2 has no answers, then installs a
 * square-wave audio source so recordings hear voice. setUp runs it before each test and resets the
 * fast-tap guard. openPreview stores a PreviewCacheEntity through IntentUtils before the activity
 * is built, so the screen finds its part on setup. answers, params, row and signIn are static so
 * TextReadingTest reuses them.
 */
package com.galnerex.interactive.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.ui.widget.RecordProgress2;
import com.example.ui.widget.dialog.XSDialog;
import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.interactive.ScoreMenuActivity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.PreviewCacheEntity;
import com.galnerex.task.ui.XSRecordDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.XSDialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The word preview (re-record, submit, score menu), the report and redo, as student2 (u2). */
@RunWith(RobolectricTestRunner.class)
public class PreviewSubmitTest {
    /**
     * Stub backend for the current test, set in setUp; answer reads u2's answers to h2 from it.
     */
    private StubServer mServer;

    /** Loud square wave: the engine stand-in hears voice. */
    static void feedVoice() {
        // Replaces the shadow AudioRecord source for every later read, until a test sets its own,
        // as the engine-error test does.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Running sample counter kept across reads, so the wave continues across buffer
            // boundaries instead of restarting at each read.
            int mN;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // mN / 20 flips parity every 20 samples, giving a 40-sample period at ±9000:
                    // samples 0–19 are 9000, 20–39 are -9000, and 40 starts high again.
                    data[offset + i] = (short) ((mN++ / 20) % 2 == 0 ? 9000 : -9000);
                }
                // Reports the whole requested size as read, so the reader never sees a short read.
                return size;
            }
        });
    }

    /** Signs student2 in, with no answers to the work yet. */
    static StubServer signIn(String resultId) {
        StubServer server = AppTestSupport.server();
        AppTestSupport.signIn("u2");
        // Clears any deleted flag, such as redoOfDeletedWorkShowsTheDeletedDialog sets, so each
        // test starts with the work live.
        server.find("homework", resultId).remove("deleted");
        // answers returns a separate list, so removing from the server's list here does not
        // disturb this loop.
        for (JsonObject a : answers(server, resultId)) {
            server.list("answers").remove(a);
        }
        feedVoice();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        // Every test in this class starts on h2 with u2 signed in and no answers saved.
        mServer = signIn("h2");
        AppTestSupport.resetFastTapGuard();
    }

    /**
     * Matches on the serialized JSON text, so an answer counts only if its compact Gson form
     * contains "user":"u2" and "result_id":"<id>" exactly; a new list is built on each call.
     */
    static List<JsonObject> answers(StubServer server, String resultId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.list("answers")) {
            if (e.toString().contains("\"user\":\"u2\"") && e.toString().contains("\"result_id\":\"" + resultId + "\"")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /**
     * Returns the first of u2's h2 answers with this content id, or null when none exists; tests
     * poll it to wait for a save and check it for null after a redo.
     */
    private JsonObject answer(String contentId) {
        for (JsonObject a : answers(mServer, "h2")) {
            if (a.get("content_id").getAsString().equals(contentId)) {
                return a;
            }
        }
        return null;
    }

    /**
     * A new mutable map on each call, so a test can add fields without touching another call's
     * map; the token is read at call time, so this must run after sign-in.
     */
    static Map<String, Object> params(String resultId) {
        Map<String, Object> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        params.put("result_id", resultId);
        return params;
    }

    /**
     * Measures and lays out at a fixed 1080x1920 first, because a RecyclerView here has no child
     * views until laid out; getChildAt gives null if row i is not among the laid-out children.
     */
    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    /**
     * category is part + 1, so part index 0 opens category 1 and index 1 category 2; cacheJson
     * "[]" carries no saved answers, so rows start unanswered.
     */
    private <T extends XSWordPreviewActivity> T openPreview(Class<T> screen, String resultId, int part) {
        PreviewCacheEntity cache = new PreviewCacheEntity();
        cache.resultId = resultId;
        cache.category = part + 1;
        // Only the chosen part's JSON goes into the cache; a part index past the parts array
        // throws.
        cache.dataJson = mServer.find("homework", resultId).getAsJsonArray("parts").get(part).toString();
        cache.cacheJson = "[]";
        IntentUtils.getInstance(RuntimeEnvironment.getApplication()).putString(cache);
        // setup() runs create, start and resume, so the screen reads the cache stored just above.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private XSWordPreviewActivity openPreview() {
        return openPreview(XSWordPreviewActivity.class, "h2", 0);
    }

    @Test
    public void sentencePartShowsSentenceRows() {
        // Part index 1 of h1 holds sentences; its first row shows the sentence text.
        RecyclerView list = openPreview(XSSentencePreviewActivity.class, "h1", 1).findViewById(R.id.recyclerView);
        assertEquals("I like apples.", ((TextView) row(list, 0).findViewById(R.id.contentTv)).getText().toString());
    }

    @Test
    public void anEngineErrorLeavesWordAndSentenceRowsReadyToRecordAgain() {
        // no audio comes, so the engine reports an error
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Returning 0 samples gives the recorder no audio at all.
                return 0;
            }
        });
        // Both screen types are checked with the same steps; each has its own list, so rows are
        // looked up per screen.
        for (XSWordPreviewActivity preview : List.of(openPreview(), openPreview(XSSentencePreviewActivity.class, "h1", 1))) {
            RecyclerView list = preview.findViewById(R.id.recyclerView);
            row(list, 0).findViewById(R.id.parentLl).performClick();
            RecordProgress2 record = row(list, 0).findViewById(R.id.recordRp);
            // Start recording, let 300 ms pass, then tap again to stop, so the engine receives a
            // recording with no samples.
            record.performClick();
            AppTestSupport.idleFor(300);
            record.performClick();
            // Waits on the record control itself, since the error arrives after the stop tap is
            // handled.
            AppTestSupport.idleUntil(() -> !record.isRunningAll());
            assertFalse(record.isRunningAll());
            // Both the record and the play controls must take taps again, so the row can be
            // recorded once more.
            assertTrue(record.isClickable() && row(list, 0).findViewById(R.id.playRp).isClickable());
        }
    }

    @Test
    public void submitWithoutNetworkShowsTheNetworkCheckDialog() throws Exception {
        XSWordPreviewActivity preview = openPreview();
        // The server cannot be reached: the calls go to a closed port of this machine.
        Field field = Api.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        // The current instance is kept so the finally block can put it back; without that, later
        // tests would keep the unreachable URL.
        Object api = field.get(null);
        Constructor<Api> constructor = Api.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        field.set(null, constructor.newInstance("http://127.0.0.1:9/"));
        try {
            preview.findViewById(R.id.commitBt).performClick();
            AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof XSDialog);
        } finally {
            field.set(null, api);
        }
        // the submit spinner gave way to the network check dialog
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The preview stays open after the dialog so the submit can be tried again.
        assertFalse(preview.isFinishing());
    }

    @Test
    public void wordPreviewReRecordSubmitScoreMenuThenReportAndRedo() throws Exception {
        XSWordPreviewActivity preview = openPreview();
        RecyclerView list = preview.findViewById(R.id.recyclerView);
        View row = row(list, 0);
        assertEquals("teacher", ((TextView) row.findViewById(R.id.wordTv)).getText().toString());
        // Before any recording the row shows its unanswered mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tipErrorTv).getVisibility());
        // Submitting with a row unanswered keeps the preview open to record it.
        preview.findViewById(R.id.commitBt).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast("还有未完成的题目"));
        assertTrue(ShadowToast.showedToast("还有未完成的题目"));
        assertFalse(preview.isFinishing());

        // Re-record the row: the engine scores it, the row shows the score and the server keeps it.
        row.findViewById(R.id.parentLl).performClick();
        row(list, 0).findViewById(R.id.recordRp).performClick();
        // The answer appears in the stub once the save request is handled, so this wait covers
        // both scoring and upload.
        AppTestSupport.idleUntil(() -> answer("w4") != null);
        JsonObject saved = answer("w4");
        // The square-wave input scores above 60.
        assertTrue(Integer.parseInt(saved.get("score").getAsString()) > 60);
        // The row shows the same score string the server saved.
        assertEquals(saved.get("score").getAsString(), ((TextView) row(list, 0).findViewById(R.id.scoreTv)).getText().toString());

        // Submit the part: the score menu opens with the part's score and the preview closes.
        preview.findViewById(R.id.commitBt).performClick();
        AppTestSupport.idleUntil(preview::isFinishing);
        // next builds the activity that the preview started.
        ScoreMenuActivity menu = AppTestSupport.next(ScoreMenuActivity.class);
        List<String> texts = AppTestSupport.visibleTexts(menu);
        assertTrue(texts.contains(saved.get("score").getAsString()));
        // h2 has one part only: no "next part", back to the list posts 21.
        assertFalse(texts.contains("下一题型"));
        List<Integer> events = new ArrayList<>();
        // Registered after the score menu opens, so only events from its back button and the later
        // redo are recorded.
        EventBusManager.getInstance().register(e -> events.add(e.eventType));
        menu.findViewById(R.id.scoreMenuBackTv).performClick();
        assertTrue(events.contains(21));
        assertTrue(menu.isFinishing());

        // The whole work is submitted from the task detail; the report shows the total and the part.
        Api.instance().getTaskService().submitAllTask(params("h2")).blockingFirst();
        XSRecordDetailActivity report = Robolectric.buildActivity(XSRecordDetailActivity.class,
                new Intent().putExtra("task_detail.result_id", "h2")).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(report).contains("单词朗读"));
        texts = AppTestSupport.visibleTexts(report);
        assertTrue(texts.contains("单词朗读"));
        // The part's score is shown with the 分 suffix.
        assertTrue(texts.contains(saved.get("score").getAsString() + "分"));

        // A done part opens its answer details.
        ((android.view.ViewGroup) report.findViewById(com.galnerex.task.R.id.recordDetailPartsLl)).getChildAt(0).performClick();
        // nextStartedActivity reads the started intent without building the details screen.
        assertEquals(XSAnswerDetailsActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());

        // Redo: the server clears the answers and the work opens again.
        report.findViewById(com.galnerex.task.R.id.recordDetailRedoTv).performClick();
        AppTestSupport.idleUntil(report::isFinishing);
        // After redo the server holds no answer from u2 for w4.
        assertEquals(null, answer("w4"));
        // Event 23 reaches the listener registered before the score menu's back tap.
        assertTrue(events.contains(23));
    }

    @Test
    public void redoOfDeletedWorkShowsTheDeletedDialog() throws Exception {
        Map<String, Object> params = params("h2");
        params.put("category", "1");
        params.put("content_id", "w4");
        params.put("score", "75");
        params.put("quality", "{}");
        // Saves an answer for w4 scored 75 straight through the service, then submits the whole
        // work, so the report has a done part to show.
        Api.instance().getTaskService().submitWorkByXTBC(params, params("h2")).blockingFirst();
        Api.instance().getTaskService().submitAllTask(params("h2")).blockingFirst();
        XSRecordDetailActivity report = Robolectric.buildActivity(XSRecordDetailActivity.class,
                new Intent().putExtra("task_detail.result_id", "h2")).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(report).contains("75分"));
        assertTrue(AppTestSupport.visibleTexts(report).contains("75分"));
        // The teacher deletes the work before the student asks to redo it.
        mServer.find("homework", "h2").addProperty("deleted", true);
        report.findViewById(com.galnerex.task.R.id.recordDetailRedoTv).performClick();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The report stays open and u2's w4 answer keeps its score of 75.
        assertFalse(report.isFinishing());
        assertEquals("75", answer("w4").get("score").getAsString());
        // an answer to hand the work back without its data shows no redo dialog
        Dialog deleted = ShadowDialog.getLatestDialog();
        // A reply with code 0 and no data leaves the latest dialog the same object, so no new
        // dialog was shown.
        XSDialogUtils.showWorkRedoDialog(report, "{\"code\":0}");
        assertEquals(deleted, ShadowDialog.getLatestDialog());
    }

    @Test
    public void practiceReportIsBuiltWithoutARequest() {
        // Score 88 and the memo come only from extras, and the texts are read with no idling, so
        // the report fills them during setup.
        Intent intent = new Intent().putExtra("task_detail.result_id", "r1").putExtra("task_detail.category_id", 1)
                .putExtra("task_detail.score", 88).putExtra("task_detail.memo", "读得不错")
                .putExtra("task_detail.is_practice", true);
        XSRecordDetailActivity report = Robolectric.buildActivity(XSRecordDetailActivity.class, intent).setup().get();
        List<String> texts = AppTestSupport.visibleTexts(report);
        assertTrue(texts.contains("88分"));
        assertTrue(texts.contains("老师留言：读得不错"));
        // Practice reports do not show redo; this rules out VISIBLE without requiring GONE or
        // INVISIBLE.
        assertNotEquals(View.VISIBLE, report.findViewById(com.galnerex.task.R.id.recordDetailRedoTv).getVisibility());
    }
}
