/*
 * Binds the explanation row of a reading answer: the learner's answer, the correct answer and the
 * explanation text, all set in Times New Roman. The learner's answer is placed into a formatted
 * string and then colored in place, with the correct or not-correct color chosen by
 * data.isCorrect(). An empty answer or explanation falls back to the shared empty-placeholder
 * string.
 */
package com.galnerex.interactive.ui.adapter.answer.details.read;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.FontUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;

import java.util.List;

public class XSAnswerDetailsReadingExplainedDelegate implements ItemDataDelegates<XSAnswerDetailsReadingExplainedEntity> {
    @Override
    public int getItemType(List list, int pos) {
        return R.layout.ssound_item_layout_question_explained;
    }

    @Override
    public void handlerWayForItem(XSAnswerDetailsReadingExplainedEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        TextView tv = holder.getView(R.id.id_item_answer_detail_explained);
        TextView tvCorrect = holder.getView(R.id.id_item_answer_detail_correct_answer);
        TextView tvMyAnswer = holder.getView(R.id.id_item_answer_detail_my_answer);
        FontUtils.setTimesNewRomanTypeFace(tv);
        FontUtils.setTimesNewRomanTypeFace(tvCorrect);
        FontUtils.setTimesNewRomanTypeFace(tvMyAnswer);
        String myAnswer = data.myAnswer;
        // The placeholder is fetched once and reused for both the answer fallback and the
        // explanation fallback.
        String stringEmpty = XSResourceUtil.getString(R.string.ssound_txt_interactive_answer_detail_empty);
        if (TextUtils.isEmpty(myAnswer)){
            myAnswer = stringEmpty;
        }
        String myAnswerText = XSResourceUtil.getString(R.string.ssound_txt_interactive_answer_explained, myAnswer);
        // The color span starts at the first occurrence of the answer inside the formatted text
        // and runs for its length; for answer "B" found at index 5, the span covers index 5 up to
        // 6 exclusive.
        int start = myAnswerText.indexOf(myAnswer);
        int end = start + myAnswer.length();
        ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(XSResourceUtil.getColor(data.isCorrect() ? R.color.ssound_color_answer_detail_correct : R.color.ssound_color_answer_detail_not_correct));
        SpannableStringBuilder sb = new SpannableStringBuilder(myAnswerText);
        sb.setSpan(colorSpan,start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMyAnswer.setText(sb);
        // The correct answer is formatted as it is, with no empty fallback, unlike the learner's
        // answer and the explanation.
        tvCorrect.setText(XSResourceUtil.getString(R.string.ssound_txt_interactive_answer_correct, data.correctAnswer));
        String explained = data.explained;
        if (TextUtils.isEmpty(explained)){
            explained = stringEmpty;
        }
        tv.setText(XSResourceUtil.getString(R.string.ssound_txt_interactive_answer_detail_explained, explained));
    }
}
