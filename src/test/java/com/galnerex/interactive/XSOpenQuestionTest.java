package com.galnerex.interactive;

import android.widget.EditText;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.ui.XSOpenQuestionActivity;
import com.galnerex.interactive.ui.adapter.open.question.TextEntity;
import com.galnerex.interactive.ui.utils.OpenQuestionPageHelper;
import com.google.gson.Gson;
import com.ixnevel.corelib.core.network.service.task.entity.DataEntity;
import com.ixnevel.corelib.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class XSOpenQuestionTest {

    @Before
    public void signIn() {
        InteractiveTestSupport.signInToOpenParts();
    }

    /** Opens the open-question part of hd2 from the task detail (it hands over the part's data and answers). */
    private XSOpenQuestionActivity open() {
        XSOpenQuestionActivity activity = Robolectric.buildActivity(XSOpenQuestionActivity.class,
                InteractiveTestSupport.openPart("hd2", "开放题")).setup().get();
        // a person reads the page first: taps less than 500 ms after the part's tap count as one
        AppTestSupport.idleFor(500);
        return activity;
    }

    private static void answerAndNext(XSOpenQuestionActivity activity, String text) {
        EditText input = activity.findViewById(R.id.id_open_text_et);
        input.setText(text);
        activity.findViewById(R.id.id_open_next_bt).performClick();
        AppTestSupport.idleFor(1500);
    }

    @Test
    public void answersEachPageResumesAndSubmits() {
        XSOpenQuestionActivity activity = open();
        // the second question's audio came with the part, for 播放题目音频
        assertTrue(FileUtil.fileIsExists(FileUtil.getAudioPath("files/o52.wav")));
        assertTrue(AppTestSupport.visibleTexts(activity).containsAll(Arrays.asList("1/2",
                "请根据题目要求作答，老师会批改。", "What is your favourite animal? Why?", "下一题")));
        // an unanswered question is not saved
        answerAndNext(activity, " ");
        assertEquals("请完成本题作答后再继续", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.visibleTexts(activity).contains("1/2"));
        answerAndNext(activity, "Cats, because they are quiet.");
        assertTrue(AppTestSupport.visibleTexts(activity).containsAll(Arrays.asList("2/2", "提交", "播放题目音频")));

        // saved on the server: opening again resumes at the unanswered question
        XSOpenQuestionActivity again = open();
        assertTrue(AppTestSupport.visibleTexts(again).contains("2/2"));
        answerAndNext(again, "My dog is brown. He is big. He likes bones.");
        assertEquals("提交成功，等待老师批改", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    @Test
    public void resumePositionAndCachedAnswers() {
        List<String> ids = Arrays.asList("a", "b", "c");
        assertEquals(-1, OpenQuestionPageHelper.makeSurePostion("[]", ids));
        assertEquals(0, OpenQuestionPageHelper.makeSurePostion("[{\"content_id\":\"a\"}]", ids));
        assertEquals(1, OpenQuestionPageHelper.makeSurePostion("[{\"content_id\":\"a\"},{\"content_id\":\"b\"},{\"content_id\":\"c\"}]", ids));

        DataEntity bean = new Gson().fromJson("{\"content\":[[[{\"id\":\"a\",\"stitle_type\":\"3\",\"qname\":\"Q\","
                + "\"answer_type\":[\"text\",\"sound\"]}]]]}", DataEntity.class);
        // a text answer is read from "result"; a quality that is not an array holds no file
        List<List> pages = new ArrayList<>();
        OpenQuestionPageHelper.formatData(pages, bean, new ArrayList<>(), "",
                "[{\"content_id\":\"a\",\"result\":\"hi\",\"quality\":{\"type\":\"2\"}}]", null);
        assertEquals("hi", ((TextEntity) pages.get(0).get(1)).inputStr);
    }
}
