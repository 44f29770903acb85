/*
 * Tests HelpUtils under Robolectric: where score colours change band, how a word's phone and
 * stress JSON becomes a coloured phonetic string, how unmapped phones and a trailing full stop are
 * handled, and that a preview list is built when a saved answer has no result. Each test builds
 * engine-style JSON inline and asserts on the returned Spanned or list.
 */
package com.galnerex.interactive;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The rules of HelpUtils that word and sentence reading rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpUtilsTest {

    /**
     * Resolves the colour from the application's resources, so the expected values follow the
     * colour resources rather than fixed ints.
     */
    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void scoreBandsSplitAt60And85() {
        // 59 and 60 sit on either side of the first boundary, 84 and 85 on either side of the
        // second, so an off-by-one in either comparison fails here.
        assertEquals(color(R.color.ssound_color_answer_grade_1), HelpUtils.getScoreColor(59));
        assertEquals(color(R.color.ssound_color_answer_grade_2), HelpUtils.getScoreColor(60));
        assertEquals(color(R.color.ssound_color_answer_grade_2), HelpUtils.getScoreColor(84));
        assertEquals(color(R.color.ssound_color_answer_grade_3), HelpUtils.getScoreColor(85));
    }

    @Test
    public void wordPhonesAreColouredByScoreWithTheStressMarkInFront() throws Exception {
        // Four phones and two stress groups; ref 1 marks "ae_p" as the stressed syllable, and its
        // score of 0 is what the red stress mark below reflects.
        JSONObject json = new JSONObject("{\"refText\":\"apple\",\"result\":{\"overall\":70,\"details\":[{\"char\":\"apple\","
                + "\"phone\":[{\"char\":\"ae\",\"score\":90},{\"char\":\"p\",\"score\":70},{\"char\":\"ax\",\"score\":30},{\"char\":\"l\",\"score\":85}],"
                + "\"stress\":[{\"ref\":1,\"score\":0,\"char\":\"ae_p\"},{\"ref\":0,\"score\":0,\"char\":\"ax_l\"}]}]}}");
        Spanned phones = HelpUtils.getWordsPhone(json);
        // ae becomes æ and ax becomes ə, p and l stay as they are, and the stress mark sits in
        // front of the stressed group inside the brackets.
        assertEquals("['æpəl]", phones.toString());
        ForegroundColorSpan[] spans = phones.getSpans(0, phones.length(), ForegroundColorSpan.class);
        // brackets gray; the stress read wrong red; æ blue, p green, ə red, l blue.
        int[] expected = {0x999999, 0xF5474B, 0x3D8BF2, 0x2EB872, 0xF5474B, 0x3D8BF2, 0x999999};
        assertEquals(expected.length, spans.length);
        for (int i = 0; i < spans.length; i++) {
            // The mask drops the alpha byte, so only the RGB part is compared.
            assertEquals(expected[i], spans[i].getForegroundColor() & 0xFFFFFF);
        }
    }

    @Test
    public void unmappedPhonesKeepTheirTextAndCharsNearTheEndStayInsideTheText() throws Exception {
        JSONObject word = new JSONObject("{\"refText\":\"ok\",\"result\":{\"details\":[{\"char\":\"ok\","
                + "\"phone\":[{\"char\":\"ow\",\"score\":90},{\"char\":\"xx\",\"score\":90}],"
                + "\"stress\":[{\"ref\":1,\"score\":90,\"char\":\"ow_xx\"}]}]}}");
        // ow maps to əʊ, while xx has no mapping and is kept as written.
        assertEquals("['əʊxx]", HelpUtils.getWordsPhone(word).toString());
        // The stress list also keeps the unmapped phone's raw text.
        assertEquals("xx", HelpUtils.getWordsStressList(word).get(2).getCharText());

        // the engine's char carries a full stop that the text has not
        Spanned sentence = HelpUtils.getTextWithColorBySentenceV1(
                "{\"refText\":\"Yes\",\"result\":{\"details\":[{\"char\":\"Yes.\",\"score\":90}]}}");
        // The span has to stop at 3, the length of "Yes", not at 4 as "Yes." would give.
        assertEquals(3, sentence.getSpanEnd(sentence.getSpans(0, sentence.length(), ForegroundColorSpan.class)[0]));
        // The paragraph form must also ignore the extra full stop and return just the text.
        assertEquals("Yes", HelpUtils.getTextWithColorByParagraphV1(new JSONObject(
                "{\"result\":{\"details\":[{\"text\":\"Yes\",\"snt_details\":[{\"char\":\"Yes.\",\"score\":90}]}]}}")).toString());
    }

    @Test
    public void aParagraphWhoseSavedAnswerHasNoResultIsStillPreviewed() {
        PreviewCacheEntity part = new PreviewCacheEntity();
        // One paragraph holding one sentence, s1; its saved answer below has a quality object with
        // no result in it.
        part.dataJson = "{\"content\":[{\"duan\":[{\"sentence\":[{\"id\":\"s1\",\"text\":\"Hi.\",\"sound\":\"a.mp3\"}]}]}]}";
        part.cacheJson = "[{\"content_id\":\"s1\",\"quality\":{\"refText\":\"Hi.\"}}]";
        // Category 2 with a null third argument; the paragraph must still give one preview item.
        assertEquals(1, HelpUtils.getTextPreviewData(2, part, null).size());
    }
}
