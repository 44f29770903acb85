/*
 * Each test signs in through InteractiveTestSupport and opens the dictation screen for the part
 * named in openPart. It answers words by clicking the tagged keys of the on-screen keyboard and
 * reads what was stored from the stub server's answers list. answer moves from the first word to
 * the second with the next button, finishes with the submit key and returns the preview screen
 * that opens. submit then hands the answers in from the preview and returns the next started
 * intent, the score screen. Server data that a test changes, such as the deleted flag on h1, is
 * put back in a finally block.
 */
package com.galnerex.interactive;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ui.widget.dialog.XSDialog;
import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.ui.XSDictationActivity;
import com.galnerex.interactive.ui.XSDictationPreviewActivity;
import com.galnerex.interactive.ui.interactive.CountDownActivity;
import com.galnerex.interactive.ui.interactive.ScoreMenuActivity;
import com.galnerex.task.ui.XSRecordDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dictation of homework h1 (desk, chair) from the task detail, its preview and submit. */
@RunWith(RobolectricTestRunner.class)
public class DictationTest {
    /**
     * The stub server returned by sign-in, used to read saved answers and to change the homework
     * record.
     */
    private StubServer mServer;

    @Before
    public void signIn() {
        mServer = InteractiveTestSupport.signInToOpenParts();
    }

    private static XSDictationActivity open() {
        return Robolectric.buildActivity(XSDictationActivity.class, InteractiveTestSupport.openPart("单词听写")).setup().get();
    }

    /**
     * Each character is a click on the keyboard key tagged with it; a character that has no key
     * gives a NullPointerException.
     */
    private static void type(Activity screen, String keys) {
        for (char c : keys.toCharArray()) {
            screen.findViewById(R.id.llKeyPlace).findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    /**
     * The position counter, shown as n/total.
     */
    private static String counter(XSDictationActivity activity) {
        return ((TextView) activity.findViewById(R.id.numIndexTv)).getText().toString();
    }

    private JsonObject saved(String contentId) {
        for (JsonElement answer : mServer.list("answers")) {
            // Looks the answer up by its content_id in the JSON text and returns the first match,
            // or null if nothing is saved yet.
            if (answer.toString().contains("\"content_id\":\"" + contentId)) {
                return answer.getAsJsonObject();
            }
        }
        return null;
    }

    /** Types both words: the first handed in with the next button, the second with the submit key. */
    private XSDictationPreviewActivity answer(XSDictationActivity activity, String first, String second) {
        type(activity, first);
        activity.findViewById(R.id.nextBt).performClick();
        // The counter reaching 2/2 shows that the first word was handed in and the second is up.
        AppTestSupport.idleUntil(() -> "2/2".equals(counter(activity)));
        type(activity, second);
        activity.findViewById(R.id.llKeyPlace).findViewWithTag("submit").performClick();
        // Submitting the last word finishes the dictation screen, which opens the preview.
        AppTestSupport.idleUntil(activity::isFinishing);
        return AppTestSupport.next(XSDictationPreviewActivity.class);
    }

    private static Intent submit(XSDictationPreviewActivity preview) {
        preview.findViewById(R.id.commitBt).performClick();
        // The preview finishes once its hand-in is done; the intent it started is returned, or
        // null.
        AppTestSupport.idleUntil(preview::isFinishing);
        return AppTestSupport.nextStartedActivity();
    }

    @Test
    public void typedWithKeyboardSavedPreviewedCorrectedAndSubmitted() {
        XSDictationActivity activity = open();
        // Opening the dictation first starts the countdown screen.
        assertEquals(CountDownActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        assertEquals("1/2", counter(activity));
        // Tapping the tip replaces it with the first word's hint text.
        activity.findViewById(R.id.tipTv).performClick();
        assertEquals("n. 书桌", ((TextView) activity.findViewById(R.id.tipTv)).getText().toString());
        XSDictationPreviewActivity preview = answer(activity, "desk", "chiar");
        // Handing in the first word saved it at once and wrote an image named after h1 and d1 in
        // the app's files.
        assertEquals("desk", saved("d1").get("result").getAsString());
        assertTrue(new File(activity.getFilesDir(), "dictation/h1_d1.png").isFile());
        // The misspelt second word is listed in the preview.
        assertTrue(AppTestSupport.visibleTexts(preview).contains("chiar"));

        RecyclerView list = preview.findViewById(R.id.recyclerView);
        // Row 1 is the second word; its edit icon opens that row's input.
        list.getChildAt(1).findViewById(R.id.editIv).performClick();
        AppTestSupport.idleFor(300);
        View row = list.getChildAt(1);
        // the row bound to the other word and back, as scrolling does, keeps this word's draft
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, 0);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, 1);
        // The input is focused and the cursor put at its end so the keyboard's delete key removes
        // the last letters: three deletes take chiar to ch, and typing air gives chair.
        EditText input = row.findViewById(R.id.inputEt);
        input.requestFocus();
        input.setSelection(input.length());
        for (int i = 0; i < 3; i++) {
            preview.findViewById(R.id.llKeyPlace).findViewWithTag("delete").performClick();
        }
        type(preview, "air");
        assertEquals("chair", input.getText().toString());
        // OK saves the corrected word, and the server's answer for d2 changes to chair.
        row.findViewById(R.id.okTv).performClick();
        AppTestSupport.idleUntil(() -> "chair".equals(saved("d2").get("result").getAsString()));

        Intent score = submit(preview);
        // Submitting marks both stored answers right, and the score screen is started with 100.
        assertTrue(saved("d1").get("right").getAsBoolean());
        assertTrue(saved("d2").get("right").getAsBoolean());
        assertEquals(ScoreMenuActivity.class.getName(), score.getComponent().getClassName());
        assertEquals(100, score.getIntExtra("score_menu.score", -1));

        // the report's dictation row opens no answer details: its marking stays on the preview
        XSRecordDetailActivity report = Robolectric.buildActivity(XSRecordDetailActivity.class,
                new Intent().putExtra("task_detail.result_id", "h1")).setup().get();
        // The report loads over the network, so the test waits for the dictation row to show
        // before clicking it.
        AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(report).contains("单词听写"));
        InteractiveTestSupport.click(report.getWindow().getDecorView(), "单词听写");
        assertEquals(null, AppTestSupport.nextStartedActivity());
    }

    @Test
    public void emptyAnswerCannotGoOnAndWrongAnswerIsMarkedWrong() {
        XSDictationActivity activity = open();
        // Submitting with nothing typed only shows a toast and stays on the first word.
        activity.findViewById(R.id.llKeyPlace).findViewWithTag("submit").performClick();
        AppTestSupport.idleFor(500);
        assertEquals("请先输入答案", ShadowToast.getTextOfLatestToast());
        assertEquals("1/2", counter(activity));
        // The first answer carries a trailing space yet is marked right, while the misspelt second
        // is wrong; one right out of two gives a score of 50.
        Intent score = submit(answer(activity, "desk ", "chiar"));
        assertTrue(saved("d1").get("right").getAsBoolean());
        assertFalse(saved("d2").get("right").getAsBoolean());
        assertEquals(50, score.getIntExtra("score_menu.score", -1));
    }

    @Test
    public void resumesAtFirstUnansweredWordAndShowsTheDeletedDialog() {
        XSDictationActivity first = open();
        type(first, "desk");
        first.findViewById(R.id.nextBt).performClick();
        // Only the first word is handed in before the screen is opened a second time.
        AppTestSupport.idleUntil(() -> saved("d1") != null);

        XSDictationActivity activity = open();
        // The reopened screen shows its start_before toast and starts at the first unanswered
        // word, so the counter reads 2/2.
        assertEquals(activity.getString(R.string.ssound_txt_start_before), ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", counter(activity));
        // With h1 marked deleted on the server, handing in the next word brings up an XSDialog and
        // nothing is saved for d2.
        mServer.find("homework", "h1").addProperty("deleted", true);
        try {
            type(activity, "chair");
            activity.findViewById(R.id.nextBt).performClick();
            AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof XSDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(null, saved("d2"));
        } finally {
            // Put back so later tests see h1 as it was.
            mServer.find("homework", "h1").remove("deleted");
        }
    }
}
