/*
 * Walks the text-reading flow of h1's part at index 2 as u2: XSTextActivity reads paragraphs until
 * time runs out and each sentence's answer lands in the stub server, then XSTextPreviewActivity
 * shows the piece and its submit opens the next piece or the score menu. setUp reuses
 * PreviewSubmitTest.signIn, so u2 has no answers and recordings hear voice, and keeps the part's
 * JSON for the cache entities each screen reads from IntentUtils. The second test seeds answers
 * and a preview cache by hand, then checks view recycling during a reading and the final submit.
 */
package com.galnerex.interactive.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.ui.widget.RecordProgress2;
import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.interactive.ScoreMenuActivity;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.utils.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Text reading paragraph by paragraph, the text preview and the next text, as student2. */
@RunWith(RobolectricTestRunner.class)
public class TextReadingTest {
    private StubServer mServer;
    /**
     * JSON of h1's part at index 2, shared by both tests as the screens' dataJson.
     */
    private String mPart;

    @Before
    public void setUp() {
        mServer = PreviewSubmitTest.signIn("h1");
        mPart = mServer.find("homework", "h1").getAsJsonArray("parts").get(2).toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Reads until the paragraph's time is up; it is then scored and saved, one answer a sentence. */
    private void readParagraph(RecyclerView list, int savedAfter) {
        // Lays the list out at each poll so bound rows exist as on a device, and waits until the
        // server holds at least savedAfter answers in total, a count that includes earlier
        // paragraphs.
        AppTestSupport.idleUntil(() -> {
            // the list is laid out at each step, as on a screen
            PreviewSubmitTest.row(list, 0);
            return PreviewSubmitTest.answers(mServer, "h1").size() >= savedAfter;
        });
        // A further 500 ms lets the screen handle the replies once the count is reached.
        AppTestSupport.idleFor(500);
    }

    @Test
    public void paragraphsAreReadScoredSavedThenPreviewedAndTheNextTextOpens() throws Exception {
        JobCacheEntity job = new JobCacheEntity();
        job.resultId = "h1";
        // Category 3 with an empty cacheJson starts the reading with no saved answers.
        job.category = 3;
        job.title = "课文朗读";
        job.dataJson = mPart;
        job.cacheJson = "[]";
        // Stored before the activity is built, so setup finds the job.
        IntentUtils.getInstance(RuntimeEnvironment.getApplication()).putString(job);
        XSTextActivity text = Robolectric.buildActivity(XSTextActivity.class).setup().get();
        assertEquals("My Bike", text(text, R.id.titleTv));
        assertEquals("开始朗读", text(text, R.id.buttonTv));
        RecyclerView list = text.findViewById(R.id.recyclerView);

        text.findViewById(R.id.buttonTv).performClick();
        // The first paragraph brings the total to 2 answers.
        readParagraph(list, 2);
        // The first paragraph shows its score, the second is current (once the saves' answers are back).
        AppTestSupport.idleUntil(() -> "2/2".equals(text(text, R.id.numIndexTv)));
        assertEquals("2/2", text(text, R.id.numIndexTv));
        assertTrue(((TextView) PreviewSubmitTest.row(list, 0).findViewById(R.id.scoreTv)).getText().length() > 0);
        // The second paragraph raises the total to 3, after which the piece ends and the screen
        // closes.
        readParagraph(list, 3);
        AppTestSupport.idleUntil(text::isFinishing);

        XSTextPreviewActivity preview = AppTestSupport.next(XSTextPreviewActivity.class);
        RecyclerView rows = preview.findViewById(R.id.recyclerView);
        // The piece just read has two paragraphs.
        assertEquals(2, rows.getAdapter().getItemCount());
        // a scored paragraph is not marked unanswered
        assertEquals(View.GONE, PreviewSubmitTest.row(rows, 0).findViewById(R.id.tipErrorTv).getVisibility());
        // The text has one more piece: submitting opens it, resumed after the saved answers.
        preview.findViewById(R.id.commitBt).performClick();
        // Submitting a piece that is not the last opens a new reading screen, not the score menu.
        XSTextActivity second = AppTestSupport.next(XSTextActivity.class);
        assertEquals("At the Zoo", text(second, R.id.titleTv));
        assertEquals("课文朗读", text(second, R.id.ssound_tool_bar_center));
        assertEquals("1/1", text(second, R.id.numIndexTv));
    }

    @Test
    public void previewShowsAParagraphWithoutEvaluationAndTheLastTextSubmitsThePart() throws Exception {
        // A quality JSON with an overall score and per-character details; x3 gets an empty quality
        // instead.
        String quality = "{\"tokenId\":\"tk\",\"result\":{\"overall\":80,\"details\":[{\"text\":\"A\","
                + "\"snt_details\":[{\"char\":\"A\",\"score\":80}]}]}}";
        StringBuilder cache = new StringBuilder("[");
        // Four answers are saved in order at score 80, and the same loop builds their cache
        // entries.
        for (String id : new String[]{"x1", "x2", "x3", "x4"}) {
            Map<String, Object> params = PreviewSubmitTest.params("h1");
            params.put("category", "3");
            params.put("content_id", id);
            params.put("score", "80");
            params.put("quality", id.equals("x3") ? "" : quality);
            Api.instance().getTaskService().submitWorkByXTBC(params, params).blockingFirst();
            // A comma precedes every entry except x1's, so the text is a valid array once "]" is
            // added.
            cache.append(id.equals("x1") ? "" : ",").append("{\"content_id\":\"").append(id).append("\",\"quality\":")
                    .append(id.equals("x3") ? "\"\"" : quality).append("}");
        }
        PreviewCacheEntity entity = new PreviewCacheEntity();
        entity.resultId = "h1";
        entity.category = 3;
        entity.dataJson = mPart;
        // The first piece's answers, the second paragraph's without an evaluation.
        entity.cacheJson = cache.substring(0, cache.lastIndexOf(",{")) + "]";
        IntentUtils.getInstance(RuntimeEnvironment.getApplication()).putString(entity);
        RecyclerView list = Robolectric.buildActivity(XSTextPreviewActivity.class).setup().get().findViewById(R.id.recyclerView);
        // The first row shows the saved score of 80.
        assertEquals("80", ((TextView) PreviewSubmitTest.row(list, 0).findViewById(R.id.scoreTv)).getText().toString());
        assertEquals("It is very fast.", ((TextView) PreviewSubmitTest.row(list, 1).findViewById(R.id.contentTv)).getText().toString());
        // the open row bound on the other row's views, as scrolling does, and read there: a tap on
        // the other row during the reading leaves it open
        PreviewSubmitTest.row(list, 0).findViewById(R.id.parentLl).performClick();
        // Rebinding swaps the two holders' positions, so each row's views carry the other row, as
        // recycling on scroll does.
        RecyclerView.ViewHolder first = list.getChildViewHolder(PreviewSubmitTest.row(list, 0));
        RecyclerView.ViewHolder second = list.getChildViewHolder(list.getChildAt(1));
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(second, 0);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(first, 1);
        RecordProgress2 reading = second.itemView.findViewById(R.id.recordRp);
        // Start reading on the holder now bound to position 0, tap the other holder's row during
        // the reading, then stop.
        reading.performClick();
        first.itemView.findViewById(R.id.parentLl).performClick();
        reading.performClick();
        AppTestSupport.idleUntil(() -> !reading.isRunningAll());
        // Rebinds every row so the checks see the adapter's state rather than the swapped
        // bindings.
        list.getAdapter().notifyDataSetChanged();
        // Row 0 stays open with its buttons; row 1 stays closed.
        assertEquals(View.VISIBLE, PreviewSubmitTest.row(list, 0).findViewById(R.id.buttonLl).getVisibility());
        assertEquals(View.GONE, PreviewSubmitTest.row(list, 1).findViewById(R.id.buttonLl).getVisibility());

        // The last piece: submitting sends the part and opens the score menu.
        entity.cacheJson = cache + "]";
        IntentUtils.getInstance(RuntimeEnvironment.getApplication()).putString(entity);
        XSTextPreviewActivity preview = Robolectric.buildActivity(XSTextPreviewActivity.class).setup().get();
        preview.findViewById(R.id.commitBt).performClick();
        AppTestSupport.idleUntil(preview::isFinishing);
        assertEquals(ScoreMenuActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
    }
}
