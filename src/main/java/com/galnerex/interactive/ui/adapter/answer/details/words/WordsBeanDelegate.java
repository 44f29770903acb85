/*
 * Binds one word row of an answer-detail list. It shows the best answer's score in a color band
 * and fills the word and phone views from the answer's quality JSON. It also wires two play
 * buttons to playback on data.parent. Each tap is ignored while the parent reports that it is
 * playing. A tapped button stays disabled until performPlayComplete re-enables it on completion or
 * error.
 */
package com.galnerex.interactive.ui.adapter.answer.details.words;

import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.FontUtils;
import com.example.ui.widget.RecordProgress2;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.network.service.task.entity.XSWordsAnswerDetailEntity;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.utils.HelpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WordsBeanDelegate implements ItemDataDelegates<WordsBeanEntity> {

    /**
     * Every row uses the same layout, whose id serves as the view type whatever the position.
     */
    @Override
    public int getItemType(List list, int position) {
        return R.layout.ssound_item_layout_words_detail;
    }

    @Override
    public void handlerWayForItem(final WordsBeanEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        XSWordsAnswerDetailEntity.ContentBean contentBean = data.contentBean;
        // A row without content keeps whatever the recycled view last showed, and no listeners are
        // rebound.
        if (contentBean == null) {
            return;
        }

        TextView tvQuestionScore = holder.getView(R.id.id_word_detail_score_tv);

        XSWordsAnswerDetailEntity.ContentBean.AnswerBean myBest = contentBean.getAnswer();

        // With no answer, the score, word and phone views are cleared of what a reused row showed.
        if (myBest != null) {

            int myScore = XSNumberFormatUtils.stringFormatInt(myBest.getScore());

            // Score bands: up to 60 is grade_1, 61 to 85 is grade_2, and above 85 is grade_3. For
            // example, 85 picks grade_2 and 86 picks grade_3.
            int scoreColorId = R.color.ssound_color_answer_grade_3;
            if (myScore <= 60) {
                scoreColorId = R.color.ssound_color_answer_grade_1;
            } else if (myScore <= 85) {
                scoreColorId = R.color.ssound_color_answer_grade_2;
            }

            tvQuestionScore.setText(XSResourceUtil.getString(R.string.ssound_txt_interactive_score_str, String.valueOf(myScore)));
            tvQuestionScore.setTextColor(XSResourceUtil.getColor(scoreColorId));
            // setTextSize(float) takes scaled pixels.
            tvQuestionScore.setTextSize(18);

            TextView tvQuestionDetail = holder.getView(R.id.id_word_detail_tv);
            TextView tvQuestionPhonesDetail = holder.getView(R.id.id_word_phones_detail_tv);
            FontUtils.setTimesNewRomanTypeFace(tvQuestionDetail);
            FontUtils.setTimesNewRomanTypeFace(tvQuestionPhonesDetail);
            // The phone view is emptied first, so an empty phone result or a JSON failure shows
            // nothing rather than the previous row's phones.
            tvQuestionPhonesDetail.setText("");
            String quality = myBest.getQuality();
            if (!TextUtils.isEmpty(quality)) {
                try {
                    JSONObject jsonObject = new JSONObject(quality);

                    Spanned phoneSpanString = HelpUtils.getWordsPhone(jsonObject);
                    if (!TextUtils.isEmpty(phoneSpanString)) {
                        tvQuestionPhonesDetail.setText(phoneSpanString);
                    }
                    tvQuestionDetail.setText(HelpUtils.getEvalTextRef(jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            tvQuestionScore.setText("");
            ((TextView) holder.getView(R.id.id_word_detail_tv)).setText("");
            ((TextView) holder.getView(R.id.id_word_phones_detail_tv)).setText("");
        }

        final RecordProgress2 originalRp = holder.getView(R.id.id_sentence_detail_play_original_rp);
        // Listeners are set on every bind and replace the previous ones, so they capture this
        // row's data rather than the item the recycled view held before.
        originalRp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent's play state gates the tap, so a tap while anything is playing does
                // nothing.
                if (!data.parent.isPlaying()) {
                    // Disabling before starting blocks repeat taps from starting more playback
                    // until a callback re-enables the button.
                    originalRp.setClickable(false);
                    data.parent.playOriginalWordAudio(data, new AudioStateCallback() {
                        @Override
                        public void audioPlayComplete() {
                            performPlayComplete(originalRp, data);
                        }

                        @Override
                        public void audioPlayError() {
                            performPlayComplete(originalRp, data);
                        }

                        @Override
                        public void audioUrlDuration(long time) {
                            // The reported clip duration sets the progress length before the
                            // animation starts.
                            originalRp.setProgressTime(time);
                            originalRp.startProgress();
                        }
                    });
                }
            }
        });

        final RecordProgress2 mineRp = holder.getView(R.id.id_sentence_detail_play_mine_rp);
        // Same flow as the original-audio button, but it calls playMineWordAudio.
        mineRp.setOnClickListener(v -> {
            if (!data.parent.isPlaying()) {
                mineRp.setClickable(false);
                data.parent.playMineWordAudio(data, new AudioStateCallback() {
                    @Override
                    public void audioPlayComplete() {
                        performPlayComplete(mineRp, data);
                    }

                    @Override
                    public void audioPlayError() {
                        performPlayComplete(mineRp, data);
                    }

                    @Override
                    public void audioUrlDuration(long time) {
                        mineRp.setProgressTime(time);
                        mineRp.startProgress();
                    }
                });
            }
        });
    }

    /**
     * Shared by both buttons. On completion and on error alike, it re-enables the tapped button
     * and resets the parent's play state.
     */
    final void performPlayComplete(RecordProgress2 button, WordsBeanEntity data) {
        button.setClickable(true);
        data.parent.resetPlayState();
    }

}
