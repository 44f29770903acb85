/*
 * Renders fill-in-the-blank question text into a TextView, with each blank shown as an underline
 * span whose color depends on whether the answer was judged correct. replaceUnderLine rewrites
 * editor HTML into u and br tags. format or format1 turn answer entities into FillAnswer items.
 * showPlanA or showPlanB then consume that list in order, pairing the n-th blank marker in the
 * question with the n-th item, so the list must hold at least as many items as the question has
 * markers.
 */
package com.galnerex.interactive.ui.adapter.answer.details.util;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.example.ui.widget.span.UnderlineSpan;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.adapter.answer.details.cloze.XSAnswerDetailsClozeQuestionDelegate;
import com.galnerex.interactive.ui.adapter.answer.details.cloze.XSAnswerDetailsClozeQuestionEntity;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * 填词题详情 工具类 ，将填空题目的 {html形式} 文本按 {我的答案是否正确} 显示带颜色的下划线效果
 */
public class QuestionUIUtils {


    /**
     * Only the exact CRLF pair is matched; a lone \n or \r passes through replaceUnderLine
     * unchanged.
     */
    private static final String TAG_UNDERLINE_NEXT_LINE = "\r\n";
    private static final String TAG_UNDERLINE_NEXT_LINE_BR = "<br>";
    private static final String TAG_UNDERLINE_U_START = "<u>";
    private static final String TAG_UNDERLINE_U_END = "</u>";
    private static final String TAG_UNDERLINE_START = "<span style=\"text-decoration: underline;\">";
    private static final String TAG_UNDERLINE_END = "</span>";

    /**
     * 将下划线 span 替换为 u 标签，换行替换为 br，例如：
     * <div>
     * <span style="text-decoration: underline;">
     * Bid her goodbye,don't mind her.
     * Good teach wan you.
     * Lets us enjoy the weather.
     * Jack reached a board agreement whit xiaoming.
     * </span>
     * <br>
     * <span style="text-decoration: underline;">我差一点就要回答错误。</span></div>
     */

    public static String replaceUnderLine(@NonNull String txt) {
        // TextUtils.isEmpty also covers null, so a null argument yields an empty string despite
        // the annotation.
        if (TextUtils.isEmpty(txt)) {
            return "";
        }

        // replaceAll treats each tag as a regex, which works here because none of these tags
        // contains a regex metacharacter. Every closing span becomes a closing u, so the closing
        // span of any other style is converted as well.
        return txt.replaceAll(TAG_UNDERLINE_START, TAG_UNDERLINE_U_START)
                .replaceAll(TAG_UNDERLINE_NEXT_LINE, TAG_UNDERLINE_NEXT_LINE_BR)
                .replaceAll(TAG_UNDERLINE_END, TAG_UNDERLINE_U_END);
    }

    public static String reg = "#[0-9]+#";
    public static String replacement = "a123wtf321a";
    /**
     * Marker for a blank in the question HTML. showPlanB also uses it as a split regex; its
     * characters carry no regex meaning. The leading &nbsp; puts a character in front of the
     * custom tag.
     */
    public static String replacementFlag = "&nbsp;<" + replacement + ">&nbsp;";
    private static final String TAG_UNDERLINE_NEXT_LINE_P = "<p>";
    private static final String TAG_UNDERLINE_NEXT_LINE_P_ = "</p>";

    public static class FillAnswer {
        public String prompt;
        public String answer;
        public boolean isCorrect;


        public static FillAnswer instance(String prompt, String answer, boolean isCorrect) {
            FillAnswer fillAnswer = new FillAnswer();
            fillAnswer.prompt = prompt;
            fillAnswer.answer = answer;
            fillAnswer.isCorrect = isCorrect;
            return fillAnswer;
        }
    }

    /**
     * Null or empty answers are swapped for the localized not-filled text, so no blank is shown
     * empty. Input order is kept, which decides the blank each item lands in.
     */
    public static List<FillAnswer> format(@NonNull List<XSAnswerDetailsClozeQuestionEntity.AnswerClass> answerClassList) {

        ArrayList<FillAnswer> fillAnswers = new ArrayList<>();

        for (XSAnswerDetailsClozeQuestionEntity.AnswerClass answerClass :
                answerClassList) {
            String myAnswer = answerClass.myAnswer;
            String empty = XSResourceUtil.getString(R.string.ssound_txt_interactive_not_fill);
            if (TextUtils.isEmpty(myAnswer)) {
                myAnswer = empty;
            }
            fillAnswers.add(FillAnswer.instance(answerClass.prompt, myAnswer, answerClass.isCorrect()));
        }
        return fillAnswers;
    }

    /**
     * Same mapping as format, but myAnswer is kept as it is, so a null or empty answer reaches the
     * display unchanged.
     */
    public static List<FillAnswer> format1(@NonNull List<XSAnswerDetailsClozeQuestionEntity.AnswerClass> answerClassList) {

        ArrayList<FillAnswer> fillAnswers = new ArrayList<>();

        for (XSAnswerDetailsClozeQuestionEntity.AnswerClass answerClass :
                answerClassList) {
            fillAnswers.add(FillAnswer.instance(answerClass.prompt, answerClass.myAnswer, answerClass.isCorrect()));
        }
        return fillAnswers;
    }


    /**
     * Parses qName as HTML. Html passes the unknown marker tag from replacementFlag to the
     * TagHandler, which attaches one span per marker, showing the prompt followed by the answer.
     */
    public static void showPlanA(@NonNull List<FillAnswer> fillAnswers, TextView tvContent, String qName) {
        Spanned spanned = Html.fromHtml(qName, null, new Html.TagHandler() {
            // Counts the markers seen so far, and the i-th opening marker uses fillAnswers.get(i).
            // With two items, markers 0 and 1 are filled, and a third marker throws
            // IndexOutOfBoundsException.
            int i = 0;

            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if (tag.equalsIgnoreCase(replacement)) {
                    if (opening) {
                        FillAnswer fillAnswer = fillAnswers.get(i);
                        String answerFillText = fillAnswer.prompt + fillAnswer.answer;
                        String text = XSResourceUtil.getString(R.string.ssound_txt_interactive_cloze_empty, answerFillText);
                        UnderlineSpan span =
                                UnderlineSpan.createSpan(text,
                                        fillAnswer.isCorrect ? XSResourceUtil.getColor(R.color.ssound_color_answer_detail_correct) :
                                                XSResourceUtil.getColor(R.color.ssound_color_answer_detail_not_correct));
                        // The span covers only the last character already emitted, so output must
                        // be non-empty when the tag opens. The &nbsp; before the tag in
                        // replacementFlag supplies that character.
                        output.setSpan(span, output.length() - 1, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        i++;
                    }
                }
            }

        });

        tvContent.setText(spanned);

    }

    /**
     * Skips HTML parsing: qName is cut at each replacementFlag, and the pieces are appended as raw
     * text. Each blank's formatted answer, without its prompt, is inserted between neighbouring
     * pieces.
     */
    public static void showPlanB(@NonNull List<FillAnswer> fillAnswers, TextView tvContent, String qName) {

        int index = 0;
        // Limit -1 keeps trailing empty pieces, so n markers always give n+1 pieces. For example,
        // "A<flag>B<flag>" gives A, B and an empty string, which take answers 0 and 1.
        String[] split = qName.split(replacementFlag, -1);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        int length = split.length;
        final ArrayList<XSAnswerDetailsClozeQuestionDelegate.SpanInfo> pairs = new ArrayList<>();
        for (String piece : split) {

            stringBuilder.append(piece);

            // The last piece has no blank after it, so the loop stops before reading an answer one
            // past the marker count.
            if (index == length - 1) {
                break;
            }

            int start = stringBuilder.length();

            FillAnswer fillAnswer = fillAnswers.get(index);
            String answerFillText = fillAnswer.answer;
            String text = XSResourceUtil.getString(R.string.ssound_txt_interactive_cloze_empty, answerFillText);

            stringBuilder.append(text);

            int end = stringBuilder.length();

            UnderlineSpan span = UnderlineSpan.createSpan(text,
                    fillAnswer.isCorrect ? XSResourceUtil.getColor(R.color.ssound_color_answer_detail_correct) :
                            XSResourceUtil.getColor(R.color.ssound_color_answer_detail_not_correct));
            // Offsets are recorded now and applied after the loop. Later appends only add text
            // past end, so the recorded ranges stay valid.
            XSAnswerDetailsClozeQuestionDelegate.SpanInfo pair =
                    XSAnswerDetailsClozeQuestionDelegate.SpanInfo.create(start, end, span);

            pairs.add(pair);

            index++;
        }


        for (XSAnswerDetailsClozeQuestionDelegate.SpanInfo pair :
                pairs) {
            // EXCLUSIVE_INCLUSIVE lets text inserted right at a span's end join that underline.
            stringBuilder.setSpan(pair.span, pair.start, pair.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        tvContent.setText(stringBuilder);
    }

}
