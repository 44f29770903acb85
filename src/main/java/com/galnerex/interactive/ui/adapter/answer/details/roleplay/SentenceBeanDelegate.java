/*
 * Binds one role-play sentence row: the prepared sentence text, a colored score badge, and two
 * play buttons for the reference audio and the learner's recording. Playback is delegated to the
 * presenter in d.parent, whose playing flag is checked before any click starts audio. A button
 * disables itself while its audio runs, and on completion or error it re-enables itself and calls
 * resetPlayState. The presenter reports the clip duration through audioUrlDuration, which drives
 * the button's progress display. Rows whose sentence data is null are left unbound.
 */
package com.galnerex.interactive.ui.adapter.answer.details.roleplay;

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
import com.ixnevel.corelib.core.network.service.task.entity.XSRolePlayAnswerDetailEntity;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;

import java.util.List;

/**
 * @desc 句子详情
 */
public class SentenceBeanDelegate implements ItemDataDelegates<SentenceBeanEntity> {
    @Override
    public int getItemType(List list, int pos) {
        return R.layout.ssound_item_layout_sentence_detail;
    }

    @Override
    public void handlerWayForItem(final SentenceBeanEntity d, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        final XSRolePlayAnswerDetailEntity.ContentBean.SectionBean.SentenceBean data = d.data;
        // A null sentence returns before any view is touched, so the row keeps whatever an earlier
        // binding left in it.
        if (data == null){
            return;
        }
        final RecordProgress2 originalRp = holder.getView((R.id.id_sentence_detail_play_original_rp));
        final RecordProgress2 mineRp = holder.getView(R.id.id_sentence_detail_play_mine_rp);
        TextView tvDetail = holder.getView(R.id.id_sentence_detail_tv);
        FontUtils.setTimesNewRomanTypeFace(tvDetail);
        TextView tvScore = holder.getView(R.id.id_sentence_detail_score_tv);
        tvDetail.setText(data.spannableString);
        int scoreI = XSNumberFormatUtils.stringFormatInt(data.getScore());
        String score = XSResourceUtil.getString(R.string.ssound_txt_interactive_score, scoreI);
        SpannableString span = new SpannableString(score);
        // length is one less than the formatted text, so the bold, 20sp size and color spans cover
        // every character except the last; for a four-character string they cover indexes 0 to 2.
        int length = String.valueOf(score).length() - 1;
        span.setSpan(new TypefaceSpan("default-bold"),0,length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(20,true),0,length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Color bands: 85 and above take grade_3, 60 to 84 take grade_2, and anything lower takes
        // grade_1; a score of 72 lands in grade_2.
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
                // While the presenter reports playback, clicks are ignored rather than queued, so
                // nothing starts until the running audio completes or fails and resetPlayState
                // clears the flag.
                if (!d.parent.isPlaying()) {
                    originalRp.setClickable(false);
                    d.parent.playOriginalSentence(d, new AudioStateCallback() {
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
                            // The duration is set before startProgress so the progress runs for
                            // the clip's length.
                            originalRp.setProgressTime(duration);
                            originalRp.startProgress();
                        }
                    });
                }
            }
        });
        // The learner-recording button uses the same guard and callbacks, but asks the presenter
        // for playMineSentence.
        mineRp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!d.parent.isPlaying()) {
                    mineRp.setClickable(false);
                    d.parent.playMineSentence(d, new AudioStateCallback() {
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
