/*
 * Binds one paragraph row of a text-reading answer detail: the paragraph text with per-word score
 * colors prepared by the entity, a score label colored by grade, and two play buttons. Both
 * buttons go through the presenter held in the entity's parent field, which plays either the
 * original audio or the learner's recording and reports back through AudioStateCallback. Each
 * button is made unclickable while its playback runs. On completion or error it becomes clickable
 * again and the presenter's play state is reset.
 */
package com.galnerex.interactive.ui.adapter.answer.details.text;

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
import com.example.ui.utils.SimpleDraweeViewUtil;
import com.example.ui.widget.RecordProgress2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.network.service.task.entity.XSTextAnswerDetailEntity;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;

import java.util.List;

public class XSTextArticleSentenceDelegate implements ItemDataDelegates<XSTextArticleSentenceEntity> {


    @Override
    public int getItemType(List datas, int position) {
        return R.layout.ssound_item_layout_txt_sentence_detail;
    }

    @Override
    public void handlerWayForItem(XSTextArticleSentenceEntity d, BaseRecyclerAdapter.BaseViewHolder holder, int position) {

        XSTextAnswerDetailEntity.ContentBean.DuanBean data = d.sentenceBean;

        // When the paragraph bean is null the row is left untouched, so a recycled view keeps
        // whatever the previous binding set.
        if (data != null) {
            final SimpleDraweeView originalRp = holder.getView(R.id.id_sentence_detail_play_original_rp);
            final RecordProgress2 mineRp = holder.getView(R.id.id_sentence_detail_play_mine_rp);
            TextView tvDetail = holder.getView(R.id.id_sentence_detail_tv);
            FontUtils.setTimesNewRomanTypeFace(tvDetail);
            TextView tvScore = holder.getView(R.id.id_sentence_detail_score_tv);
            Spanned spannableString = d.spannableString;
            // With no prepared text the view likewise keeps its earlier content.
            if (spannableString != null) {
                tvDetail.setText(spannableString);
            }

            int scoreI = data.getScore();
            String score = XSResourceUtil.getString(R.string.ssound_txt_interactive_score, scoreI);
            SpannableString span = new SpannableString(score);
            // Only the leading digits of the score label get the bold, size and color spans. This
            // relies on the format string putting the number first. For example, a score of 92
            // styles the first 2 characters at 20dp.
            int length = String.valueOf(scoreI).length();
            span.setSpan(new TypefaceSpan("default-bold"), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(20, true), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int color;
            // Score bands: 85 and up uses grade 3, 60 to 84 uses grade 2, and anything lower uses
            // grade 1, so a score of 72 gets grade 2. The entity applies the same bands to single
            // words.
            if (scoreI >= 85) {
                color = R.color.ssound_color_answer_grade_3;
            } else if (scoreI >= 60) {
                color = R.color.ssound_color_answer_grade_2;
            } else {
                color = R.color.ssound_color_answer_grade_1;
            }
            span.setSpan(new ForegroundColorSpan(XSResourceUtil.getColor(color)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvScore.setText(span);
            tvScore.setVisibility(View.VISIBLE);

            // The static play icon is set on every bind so a reused row does not keep the animated
            // playing image.
            originalRp.setActualImageResource(R.drawable.ssound_ic_frame_play_1);
            originalRp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing while the presenter reports playback in progress.
                    if (!d.parent.isPlaying()) {
                        originalRp.setClickable(false);
                        SimpleDraweeViewUtil.getinstance().showGifPic(originalRp, R.drawable.ssound_ic_interactive_playing, true);

                        d.parent.playOriginalText(d, new AudioStateCallback() {
                            @Override
                            public void audioPlayComplete() {
                                // Completion and error both restore clickability, clear the
                                // presenter's play state and put the static icon back. Skipping
                                // any of these would leave the button unresponsive or still
                                // animating.
                                originalRp.setClickable(true);
                                d.parent.resetPlayState();
                                originalRp.setActualImageResource(R.drawable.ssound_ic_frame_play_1);


                            }

                            @Override
                            public void audioUrlDuration(long milliscond) {

                            }


                            @Override
                            public void audioPlayError() {
                                originalRp.setClickable(true);
                                d.parent.resetPlayState();
                                originalRp.setActualImageResource(R.drawable.ssound_ic_frame_play_1);

                            }
                        });
                    }

                }
            });

            mineRp.setOnClickListener(  v -> {
                if (!d.parent.isPlaying()) {
                    mineRp.setClickable(false);

                    // The learner's recording shows a progress bar instead of a GIF: the presenter
                    // reports the audio length through audioUrlDuration, which sets the bar's
                    // duration before starting it.
                    d.parent.playMineTextSentence(d, new AudioStateCallback() {
                        @Override
                        public void audioPlayComplete() {
                            mineRp.setClickable(true);
                            d.parent.resetPlayState();


                        }

                        @Override
                        public void audioUrlDuration(long milliscond) {
                            mineRp.setProgressTime(milliscond);
                            mineRp.startProgress();
                        }


                        @Override
                        public void audioPlayError() {
                            // On error only clickability and the play state are restored here; the
                            // progress bar is not touched.
                            mineRp.setClickable(true);
                            d.parent.resetPlayState();

                        }
                    });
                }
            });

        }
    }
}
