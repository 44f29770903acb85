/*
 * Robolectric tests for the answer-details screen of a finished homework, run against the stub
 * server with user u1 signed in before each test. Each screen is opened with an Intent that
 * carries a result id and a category, given 1500 ms of idle time to load, and then checked through
 * its visible texts, the span colours of its my-answer rows, or views inside its RecyclerView.
 * Reading parts are checked for texts, scores and recording playback. Objective parts are checked
 * for answer colours and the full-screen picture preview. One test binds the row delegates and the
 * cloze formatter directly, with no screen.
 */
package com.galnerex.interactive;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.ui.XSAnswerDetailsActivity;
import com.galnerex.interactive.ui.XSImagePreviewActivity;
import com.galnerex.interactive.ui.adapter.answer.details.sen.SentenceJustDelegate;
import com.galnerex.interactive.ui.adapter.answer.details.sen.SentenceJustEntity;
import com.galnerex.interactive.ui.adapter.answer.details.util.QuestionUIUtils;
import com.galnerex.interactive.ui.adapter.answer.details.words.WordsBeanDelegate;
import com.galnerex.interactive.ui.adapter.answer.details.words.WordsBeanEntity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.task.ui.XSRecordDetailActivity;
import com.ixnevel.corelib.core.network.service.task.entity.XSSenAnswerDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSWordsAnswerDetailEntity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tall w400dp-h2000dp screen gives the RecyclerView room to lay out the rows these tests reach
 * by child index, since getChildCount counts only rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class XSAnswerDetailsTest {

    /**
     * Runs before every test, so each one starts signed in as u1 with the hd1 answers present in
     * the stub server's answers list.
     */
    @Before
    public void signIn() throws IOException {
        StubServer server = AppTestSupport.server();
        AppTestSupport.signIn("u1");
        // other tests clear the answers: the finished homework's come back from the seed
        JsonArray answers = server.list("answers");
        // Matches the id with its quotes, so an entry for a longer id such as hd10 does not count
        // as present; when hd1 is absent, every answer in the seed file is appended to the live
        // list rather than replacing it.
        if (!answers.toString().contains("\"hd1\"")) {
            answers.addAll(JsonParser.parseString(Files.readString(Paths.get("stubs/server/intd_seed.json")))
                    .getAsJsonObject().getAsJsonArray("answers"));
        }
    }

    /**
     * Builds the Intent the screen reads: the result id under task_detail.result_id and the part's
     * category number, such as 180 for the single-choice rows checked below.
     */
    private XSAnswerDetailsActivity open(String resultId, int category) {
        return show(new Intent().putExtra("task_detail.result_id", resultId).putExtra("task_detail.category_id", category));
    }

    private XSAnswerDetailsActivity show(Intent intent) {
        XSAnswerDetailsActivity activity = Robolectric.buildActivity(XSAnswerDetailsActivity.class, intent).setup().get();
        // Gives the created screen 1500 ms of idle time so its request to the stub server can
        // return and fill the list before callers assert.
        AppTestSupport.idleFor(1500);
        return activity;
    }

    private static void assertShows(XSAnswerDetailsActivity activity, String... texts) {
        // Reads the texts once; each failure message prints the whole list, so a missing text can
        // be compared with what was on screen.
        List<String> shown = AppTestSupport.visibleTexts(activity);
        for (String text : texts) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    /** The colour of the answer in each "my answer" row, in order. */
    private static List<Integer> answerColours(XSAnswerDetailsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows of other layouts have no my-answer view and are skipped, so an index into the
            // result counts answered rows, not list positions.
            TextView mine = list.getChildAt(i).findViewById(R.id.id_item_answer_detail_my_answer);
            if (mine != null) {
                Spanned text = (Spanned) mine.getText();
                // Takes the first ForegroundColorSpan of the text; a my-answer row with no such
                // span would throw here instead of adding a colour.
                colours.add(text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
            }
        }
        return colours;
    }

    private static int colour(int res) {
        // Resolves a colour resource to its ARGB int so it can be compared with the span colours
        // read by answerColours.
        return RuntimeEnvironment.getApplication().getResources().getColor(res);
    }

    @Test
    public void readingPartsShowTextScoresAndRecordings() {
        // the report of the finished homework opens a part's answers
        XSRecordDetailActivity report = Robolectric.buildActivity(XSRecordDetailActivity.class,
                new Intent().putExtra("task_detail.result_id", "hd1")).setup().get();
        AppTestSupport.idleFor(1500);
        // The click helper reports whether a view with that text was found and clicked; the Intent
        // this starts is then replayed into a details screen by show.
        assertTrue(InteractiveTestSupport.click(report.getWindow().getDecorView(), "单词朗读"));
        Intent words = AppTestSupport.nextStartedActivity();
        assertShows(show(words), "cat", "88分");
        assertShows(open("hd1", 2), "I have a cat.", "72分");
        assertShows(open("hd1", 3), "My cat is black.", "80分");
        // Category 4 lists two lines, and each line has its own score.
        XSAnswerDetailsActivity rolePlay = open("hd1", 4);
        assertShows(rolePlay, "Is this your cat?", "91分", "Yes, it is.", "65分");
        // the student's recording of a line plays; a second tap waits for it
        RecyclerView list = rolePlay.findViewById(R.id.recyclerView);
        // Registers the student's recording URL with an 800 ms duration and no preparation delay,
        // so playback can finish within the 1500 ms of idle time below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BuildConfigs.getInstance().getDataHost() + "files/tkr41.wav"),
                new ShadowMediaPlayer.MediaInfo(800, 0));
        android.view.View mine = list.getChildAt(0).findViewById(R.id.id_sentence_detail_play_mine_rp);
        mine.performClick();
        // While the recording plays, the button is not clickable, so a second tap has no effect;
        // after 1500 ms of idle time, which is past the 800 ms duration, it is clickable again.
        assertTrue(!mine.isClickable());
        AppTestSupport.idleFor(1500);
        assertTrue(mine.isClickable());
    }

    @Test
    public void objectivePartsColourRightAndWrongAnswers() {
        int right = colour(R.color.ssound_color_answer_detail_correct);
        int wrong = colour(R.color.ssound_color_answer_detail_not_correct);
        XSAnswerDetailsActivity single = open("hd1", 180);
        assertShows(single, "我的答案：A", "正确答案：A", "正确答案：B", "解析：原文说 My cat is black。");
        List<Integer> singleColours = answerColours(single);
        // The first single-choice row, answered A where A is correct, is expected in the primary
        // colour rather than the correct colour; the second row is expected in the not-correct
        // colour.
        assertEquals(colour(R.color.ssound_colorPrimary), (int) singleColours.get(0));
        assertEquals(wrong, (int) singleColours.get(1));

        XSAnswerDetailsActivity reading = open("hd1", 183);
        assertShows(reading, "Tom has a dog. The dog is brown. It likes bones.", "我的答案：B", "我的答案：暂无", "正确答案：C");
        // Rows in order: the B answer in the correct colour, then the row with no answer in the
        // not-correct colour.
        assertEquals(List.of(right, wrong), answerColours(reading));
        // the passage's picture is asked of the data host, and opens full-screen; back closes it
        String address = "uri=" + BuildConfigs.getInstance().getDataHost() + "files/y41.png,";
        // Child 0 is the passage row, which holds the title picture.
        SimpleDraweeView title = ((RecyclerView) reading.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.id_title_pic);
        assertTrue(String.valueOf(title.getController()).contains(address));
        title.performClick();
        XSImagePreviewActivity picture = AppTestSupport.next(XSImagePreviewActivity.class);
        ViewPager pages = picture.findViewById(R.id.imagePreviewVp);
        // A passage with one picture gives the preview a single page, and that page's drawee asks
        // for the same address.
        assertEquals(1, pages.getAdapter().getCount());
        assertTrue(String.valueOf(((SimpleDraweeView) pages.getChildAt(0)).getController()).contains(address));
        picture.onBackPressed();
        assertTrue(picture.isFinishing());

        XSAnswerDetailsActivity cloze = open("hd1", 182);
        assertShows(cloze, "我的答案：cat", "我的答案：white", "正确答案：black");
        // In the cloze, cat is expected in the correct colour and white in the not-correct colour.
        assertEquals(List.of(right, wrong), answerColours(cloze));
    }

    @Test
    public void answersNotYetPublishedShowWhenThey() {
        // Category 200 of hd2 leads to the not-yet-published dialog. The dialog appears only after
        // loading, so idleUntil polls for it instead of waiting a fixed time.
        open("hd2", 200);
        AppTestSupport.idleUntil(() -> InteractiveTestSupport.dialogTexts().contains("答案尚未公布"));
        // dialogTexts joins a dialog's texts with |, so this checks that the title is followed
        // directly by the release-time line, with each text ended by the separator.
        assertTrue(InteractiveTestSupport.dialogTexts().contains("答案尚未公布|2099-01-01 08:00:00 后可查看答案|"));
    }

    private static String text(BaseRecyclerAdapter.BaseViewHolder holder, int id) {
        // Assumes the view under that id is a TextView and returns its current text as a plain
        // String.
        return ((TextView) holder.getView(id)).getText().toString();
    }

    @Test
    public void rowsShowOnlyTheirOwnAnswerAndAClozeEndingInABlankShowsIt() {
        // a row bound again for an item with no answer keeps nothing of the answered one
        Gson gson = new Gson();
        // The quality field is itself a JSON string, so its quotes are escaped twice, once for
        // Java and once for the outer JSON; its refText, Hi, is the text the row shows.
        String answered = "{\"answer\":{\"score\":\"72\",\"quality\":\"{\\\"refText\\\":\\\"Hi\\\"}\"}}";
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        BaseRecyclerAdapter.BaseViewHolder sentence = new BaseRecyclerAdapter.BaseViewHolder(
                inflater.inflate(R.layout.ssound_item_layout_sentence_detail, null));
        SentenceJustDelegate sentences = new SentenceJustDelegate();
        sentences.handlerWayForItem(SentenceJustEntity.instance(null, gson.fromJson(answered, XSSenAnswerDetailEntity.ContentBean.class)), sentence, 0);
        assertEquals("Hi", text(sentence, R.id.id_sentence_detail_tv));
        // Binding the same holder again with an empty answer must clear the text, hide the score
        // and remove the click listener that the first bind set on the original-audio button.
        sentences.handlerWayForItem(SentenceJustEntity.instance(null, gson.fromJson("{}", XSSenAnswerDetailEntity.ContentBean.class)), sentence, 1);
        assertEquals("", text(sentence, R.id.id_sentence_detail_tv));
        assertEquals(View.GONE, sentence.getView(R.id.id_sentence_detail_score_tv).getVisibility());
        assertFalse(sentence.getView(R.id.id_sentence_detail_play_original_rp).hasOnClickListeners());

        BaseRecyclerAdapter.BaseViewHolder word = new BaseRecyclerAdapter.BaseViewHolder(
                inflater.inflate(R.layout.ssound_item_layout_words_detail, null));
        WordsBeanDelegate words = new WordsBeanDelegate();
        // The same answer JSON, with Hi replaced by cat, feeds the word delegate through its own
        // ContentBean type.
        words.handlerWayForItem(WordsBeanEntity.instance(null, gson.fromJson(answered.replace("Hi", "cat"), XSWordsAnswerDetailEntity.ContentBean.class)), word, 0);
        assertEquals("cat", text(word, R.id.id_word_detail_tv));
        words.handlerWayForItem(WordsBeanEntity.instance(null, gson.fromJson("{}", XSWordsAnswerDetailEntity.ContentBean.class)), word, 1);
        // With no answer, both the score text and the word text are left empty rather than keeping
        // cat and 72.
        assertEquals("", text(word, R.id.id_word_detail_score_tv));
        assertEquals("", text(word, R.id.id_word_detail_tv));

        TextView cloze = new TextView(RuntimeEnvironment.getApplication());
        // There is one blank, flagged at the end of A, and its answer is cat. The flag is replaced
        // by the answer with a non-breaking space on each side, giving A, NBSP, cat, NBSP.
        QuestionUIUtils.showPlanB(List.of(QuestionUIUtils.FillAnswer.instance("", "cat", true)), cloze, "A" + QuestionUIUtils.replacementFlag);
        assertEquals("A\u00a0cat\u00a0", cloze.getText().toString());
    }
}
