/*
 * Builds the display model for one paragraph of a text-reading answer. It collects one
 * original-audio URL per sentence, keeps the paragraph's recording and token, and joins the
 * sentences into one styled text where each scored word is colored by grade. instance does the
 * building and calls applyStrColor once for each usable sentence, which appends that sentence to
 * the shared builder.
 */
package com.galnerex.interactive.ui.adapter.answer.details.text;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixnevel.corelib.core.network.service.task.entity.XSTextAnswerDetailEntity;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.presenter.XSAnswerDetailsPresenter;
import com.galnerex.mrouter.core.BuildConfigs;

import java.util.ArrayList;
import java.util.List;

public class XSTextArticleSentenceEntity {
    public XSTextAnswerDetailEntity.ContentBean.DuanBean sentenceBean;
    public List<String> originalAudios;
    public Spanned spannableString;
    public String myRecordAudio;
    public String myRecordAudioTokenId;
    /**
     * Presenter that the row delegate calls to play audio and to check or reset the play state.
     */
    public XSAnswerDetailsPresenter parent;


    public static XSTextArticleSentenceEntity instance(XSTextAnswerDetailEntity.ContentBean.DuanBean duanBean, XSAnswerDetailsPresenter parent) {
        XSTextArticleSentenceEntity entity = new XSTextArticleSentenceEntity();
        entity.sentenceBean = duanBean;
        entity.parent = parent;

        SpannableStringBuilder spannableSB = new SpannableStringBuilder();

        List<XSTextAnswerDetailEntity.ContentBean.DuanBean.SentenceBean> sentence = duanBean.getSentence();
        entity.myRecordAudioTokenId = duanBean.getToken_id();
        entity.myRecordAudio = duanBean.getDuan_sound();
        List<String> strings = new ArrayList<>();
        for (XSTextAnswerDetailEntity.ContentBean.DuanBean.SentenceBean sentenceBean : sentence) {
            // The URL is added before the text checks, so a sentence that is skipped below still
            // adds its audio and the list keeps one entry per sentence.
            strings.add(BuildConfigs.getInstance().getDataHost() + sentenceBean.getSound());
            List<XSTextAnswerDetailEntity.ContentBean.DuanBean.SentenceBean.SntDetailsBean> sntDetails = sentenceBean.getSnt_details();

            String text = sentenceBean.getText();
            // Sentences without word details or without text are left out of the styled paragraph.
            if (sntDetails == null || TextUtils.isEmpty(text)) {
                continue;
            }
            SpannableString spannableString = new SpannableString(text);
            applyStrColor(spannableSB, sntDetails, text, spannableString);
        }
        entity.spannableString = spannableSB;
        entity.originalAudios = strings;
        return entity;
    }

    private static void applyStrColor(SpannableStringBuilder spannableSB, List<XSTextAnswerDetailEntity.ContentBean.DuanBean.SentenceBean.SntDetailsBean> sntDetailsBeans, String text, SpannableString spannableString) {
        int lastIndex = 0;
        try {
            for (XSTextAnswerDetailEntity.ContentBean.DuanBean.SentenceBean.SntDetailsBean snt_detail : sntDetailsBeans) {

                String charX = snt_detail.getCharX();
                // Searching from the end of the previous match keeps repeated words in order. In
                // "a cat a dog" with details a, cat, a, the spans are 0 to 1, 2 to 5 and 6 to 7.
                int start = text.indexOf(charX, lastIndex);

                // A word that is not found is placed at the previous end. If that span runs past
                // the text, setSpan throws and the catch below drops the sentence.
                if (start == -1) {
                    start = lastIndex;
                }
                int end = start + charX.length();
                int score = snt_detail.getScore();
                int color;
                if (score >= 85) {
                    color = R.color.ssound_color_answer_grade_3;
                } else if (score >= 60) {
                    color = R.color.ssound_color_answer_grade_2;
                } else {
                    color = R.color.ssound_color_answer_grade_1;
                }
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(XSResourceUtil.getColor(color));
                spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastIndex = end;

            }
            // The sentence is appended only after all its spans are set, so a failure partway adds
            // nothing from it to the paragraph.
            spannableSB.append(spannableString);
        } catch (Exception e) {
            // a sentence whose details don't fit its text is left out
        }
    }
}
