package com.galnerex.interactive.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.interactive.ScoreMenuActivity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.utils.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J21 text reading paragraph by paragraph, the text preview and the next text, as student2 (u2). */
@RunWith(RobolectricTestRunner.class)
public class TextReadingTest {
    private StubServer mServer;
    private String mPart;

    @Before
    public void signIn() {
        mServer = AppTestSupport.server();
        BuildConfigs.getInstance().setAccessToken(mServer.issueToken(mServer.find("users", "u2")));
        // u2's text answers start empty
        for (int i = mServer.list("answers").size() - 1; i >= 0; i--) {
            JsonObject answer = mServer.list("answers").get(i).getAsJsonObject();
            if (answer.get("user").getAsString().equals("u2") && answer.get("category").getAsString().equals("3")) {
                mServer.list("answers").remove(i);
            }
        }
        mPart = mServer.find("homework", "h1").getAsJsonArray("parts").get(2).toString();
        PreviewSubmitTest.feedVoice();
    }

    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Reads the current paragraph aloud until its time is up; the paragraph is then scored and saved. */
    private void readParagraph(RecyclerView list, int savedAfter) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (saved() < savedAfter && System.currentTimeMillis() < end) {
            rows(list);
            Thread.sleep(50);
            AppTestSupport.idleFor(50);
        }
        AppTestSupport.idleFor(500);
    }

    private int saved() {
        int n = 0;
        for (int i = 0; i < mServer.list("answers").size(); i++) {
            JsonObject answer = mServer.list("answers").get(i).getAsJsonObject();
            n += answer.get("user").getAsString().equals("u2") && answer.get("category").getAsString().equals("3") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void paragraphsAreReadScoredSavedThenPreviewedAndTheNextTextOpens() throws Exception {
        JobCacheEntity job = new JobCacheEntity();
        job.resultId = "h1";
        job.category = 3;
        job.title = "课文朗读";
        job.dataJson = mPart;
        job.cacheJson = "[]";
        IntentUtils.getInstance(RuntimeEnvironment.getApplication()).putString(job);
        XSTextActivity text = Robolectric.buildActivity(XSTextActivity.class).setup().get();
        assertEquals("My Bike", ((TextView) text.findViewById(R.id.titleTv)).getText().toString());
        assertTrue(AppTestSupport.visibleTexts(text).contains("开始朗读"));
        RecyclerView list = text.findViewById(R.id.recyclerView);

        text.findViewById(R.id.buttonTv).performClick();
        readParagraph(list, 2);
        // The first paragraph's two sentences are saved, it shows its score, the second is current.
        assertEquals(2, saved());
        assertEquals("2/2", ((TextView) text.findViewById(R.id.numIndexTv)).getText().toString());
        assertTrue(((TextView) rows(list).get(0).findViewById(R.id.scoreTv)).getText().length() > 0);
        readParagraph(list, 3);
        assertEquals(3, saved());
        assertTrue(text.isFinishing());

        Intent next = AppTestSupport.nextStartedActivity();
        assertEquals(XSTextPreviewActivity.class.getName(), next.getComponent().getClassName());
        XSTextPreviewActivity preview = Robolectric.buildActivity(XSTextPreviewActivity.class, next).setup().get();
        RecyclerView previewList = preview.findViewById(R.id.recyclerView);
        assertEquals(2, rows(previewList).size());
        // A text with more pieces: submit opens the next piece, resumed from the answers.
        preview.findViewById(R.id.commitBt).performClick();
        AppTestSupport.idleFor(1000);
        next = AppTestSupport.nextStartedActivity();
        assertEquals(XSTextActivity.class.getName(), next.getComponent().getClassName());
        XSTextActivity second = Robolectric.buildActivity(XSTextActivity.class, next).setup().get();
        assertEquals("At the Zoo", ((TextView) second.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("1/1", ((TextView) second.findViewById(R.id.numIndexTv)).getText().toString());
    }

    @Test
    public void previewShowsAParagraphWithoutEvaluationAndTheLastTextSubmitsThePart() {
        String quality = "{\"tokenId\":\"tk\",\"result\":{\"overall\":80,\"details\":[{\"text\":\"A\","
                + "\"snt_details\":[{\"char\":\"A\",\"score\":80}]}]}}";
        for (String id : new String[]{"x1", "x2", "x3", "x4"}) {
            Map<String, Object> params = new HashMap<>();
            params.put("access-token", BuildConfigs.getInstance().getAccessToken());
            params.put("result_id", "h1");
            params.put("category", "3");
            params.put("content_id", id);
            params.put("score", "80");
            params.put("quality", id.equals("x3") ? "" : quality);
            Api.instance().getTaskService().submitWorkByXTBC(params, params).blockingFirst();
        }
        PreviewCacheEntity cache = new PreviewCacheEntity();
        cache.resultId = "h1";
        cache.category = 3;
        cache.dataJson = mPart;
        String x1 = "{\"content_id\":\"x1\",\"quality\":" + quality + "},";
        String x2 = "{\"content_id\":\"x2\",\"quality\":" + quality + "},";
        String x3 = "{\"content_id\":\"x3\",\"quality\":\"\"}";
        cache.cacheJson = "[" + x1 + x2 + x3 + "]";
        IntentUtils.getInstance(RuntimeEnvironment.getApplication()).putString(cache);
        XSTextPreviewActivity preview = Robolectric.buildActivity(XSTextPreviewActivity.class).setup().get();
        List<View> rows = rows(preview.findViewById(R.id.recyclerView));
        assertEquals("80", ((TextView) rows.get(0).findViewById(R.id.scoreTv)).getText().toString());
        assertEquals("It is very fast.", ((TextView) rows.get(1).findViewById(R.id.contentTv)).getText().toString());

        cache.cacheJson = "[" + x1 + x2 + x3 + ",{\"content_id\":\"x4\",\"quality\":" + quality + "}]";
        IntentUtils.getInstance(RuntimeEnvironment.getApplication()).putString(cache);
        preview = Robolectric.buildActivity(XSTextPreviewActivity.class).setup().get();
        preview.findViewById(R.id.commitBt).performClick();
        AppTestSupport.idleFor(1500);
        Intent menu = AppTestSupport.nextStartedActivity();
        assertEquals(ScoreMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }
}
