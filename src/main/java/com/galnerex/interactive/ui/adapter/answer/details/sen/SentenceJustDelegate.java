/*
 * Binds one sentence row of a single-sentence answer detail, reusing the role-play sentence
 * layout. The text comes from the entity's prebuilt colored Spanned when present. Otherwise it is
 * plain reference text parsed from the answer's quality JSON. When the answer is missing, the row
 * shows text only, with the score hidden and the play buttons stripped of listeners. Otherwise a
 * graded score badge is shown, and the two buttons route playback through the presenter in
 * d.parent, whose playing flag gates every click.
 */
package com.galnerex.interactive.ui.adapter.answer.details.sen;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.FontUtils;
import com.example.ui.widget.RecordProgress2;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.network.service.task.entity.XSSenAnswerDetailEntity;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.utils.HelpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc sen的答案详情
 */
public class SentenceJustDelegate implements ItemDataDelegates<SentenceJustEntity> {
    @Override
    public int getItemType(List list, int pos) {
        // This delegate shares its layout resource with the role-play sentence delegate, so both
        // bind the same view ids.
        return R.layout.ssound_item_layout_sentence_detail;
    }

    @Override
    public void handlerWayForItem(final SentenceJustEntity d, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        final XSSenAnswerDetailEntity.ContentBean data = d.contentBean;
        if (data == null){
            return;
        }
        final RecordProgress2 originalRp = holder.getView((R.id.id_sentence_detail_play_original_rp));
        final RecordProgress2 mineRp = holder.getView(R.id.id_sentence_detail_play_mine_rp);
        TextView tvDetail = holder.getView(R.id.id_sentence_detail_tv);
        FontUtils.setTimesNewRomanTypeFace(tvDetail);
        TextView tvScore = holder.getView(R.id.id_sentence_detail_score_tv);
        Spanned spanned = d.spannableString;
        // When no prebuilt colored text exists, the answer's quality string is parsed as JSON and
        // HelpUtils.getEvalTextRef pulls out the plain reference text instead.
        if (spanned == null) {
            // No answer means no quality text to fall back on, so a reused row's text is cleared
            if (data.getAnswer() != null) {
                String quality = data.getAnswer().getQuality();
                try {
                    String evalTextRef = HelpUtils.getEvalTextRef(new JSONObject(quality));
                    tvDetail.setText(evalTextRef);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                tvDetail.setText("");
            }
        } else {
            tvDetail.setText(spanned);
        }

        XSSenAnswerDetailEntity.ContentBean.AnswerBean answer = data.getAnswer();
        // With no answer there is no score or recording, so the score view is hidden and the play
        // buttons lose the listeners a reused row may still carry.
        if (answer == null){
            tvScore.setVisibility(View.GONE);
            originalRp.setOnClickListener(null);
            mineRp.setOnClickListener(null);
            return;
        }
        // The score string is parsed to an int and banded as in the role-play row: 85 or more uses
        // grade_3, 60 to 84 uses grade_2, and anything lower uses grade_1; a score of 59 gets
        // grade_1.
        int scoreI = XSNumberFormatUtils.stringFormatInt(answer.getScore());
        String score = XSResourceUtil.getString(R.string.ssound_txt_interactive_score, scoreI);
        SpannableString span = new SpannableString(score);
        // The typeface, 20sp size and color spans cover all but the final character of the
        // formatted score; for a three-character string they cover indexes 0 and 1.
        int length = String.valueOf(score).length() - 1;
        span.setSpan(new TypefaceSpan("default-bold"),0,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(20,true),0,length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int color = R.color.ssound_color_answer_grade_1;
        if (scoreI >= 85){
            color = R.color.ssound_color_answer_grade_3;
        }
        else if (scoreI >= 60){
            color = R.color.ssound_color_answer_grade_2;
        }
        span.setSpan(new ForegroundColorSpan(XSResourceUtil.getColor(color))
                ,0,length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvScore.setText(span);
        tvScore.setVisibility(View.VISIBLE);
        originalRp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click starts audio only when the presenter reports nothing playing. The button
                // stays disabled until the complete or error callback re-enables it and resets the
                // presenter's state.
                if (!d.parent.isPlaying()) {
                    originalRp.setClickable(false);
                    d.parent.playOriginalJustSentence(d, new AudioStateCallback() {
                        @Override
                        public void audioPlayComplete() {
                            originalRp.setClickable(true);
                            d.parent.resetPlayState();
                        }

                        @Override
                        public void audioPlayError() {
                            originalRp.setClickable(true);
                            d.parent.resetPlayState();
                        }

                        @Override
                        public void audioUrlDuration(long duration) {
                            // The duration reported by the presenter sets the progress length
                            // before the progress starts.
                            originalRp.setProgressTime(duration);
                            originalRp.startProgress();
                        }
                    });
                }
            }
        });
        // This button uses the same guard and callbacks as the reference button, but plays through
        // playMineJustSentence for the learner's recording.
        mineRp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!d.parent.isPlaying()) {
                    mineRp.setClickable(false);
                    d.parent.playMineJustSentence(d, new AudioStateCallback() {
                        @Override
                        public void audioPlayComplete() {
                            mineRp.setClickable(true);
                            d.parent.resetPlayState();
                        }

                        @Override
                        public void audioPlayError() {
                            mineRp.setClickable(true);
                            d.parent.resetPlayState();
                        }

                        @Override
                        public void audioUrlDuration(long duration) {
                            mineRp.setProgressTime(duration);
                            mineRp.startProgress();
                        }
                    });
                }
            }
        });

    }
}
