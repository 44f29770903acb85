/*
 * Binds one answer-detail row for a single-choice question: it shows the learner's answer colored
 * by whether it was right, then the correct answer, then the explanation. A missing answer and a
 * missing explanation both fall back to the same placeholder string, and each label is built by
 * inserting a value into a string resource.
 */
package com.galnerex.interactive.ui.adapter.answer.details.single;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.FontUtils;
import com.ixnevel.corelib.core.network.service.task.entity.XSAnswerDetailEntity;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;

import java.util.List;

public class XSAnswerDetailsSingleChooseExplainedDelegate implements ItemDataDelegates<XSAnswerDetailsSingleChooseExplainedEntity> {
    @Override
    public int getItemType(List datas, int position) {
        // The layout resource id serves as the view type, and it is the same for every position.
        return R.layout.ssound_item_layout_question_explained;
    }

    @Override
    public void handlerWayForItem(XSAnswerDetailsSingleChooseExplainedEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        TextView tv = holder.getView(R.id.id_item_answer_detail_explained);
        TextView tvCorrect = holder.getView(R.id.id_item_answer_detail_correct_answer);
        TextView tvMyAnswer = holder.getView(R.id.id_item_answer_detail_my_answer);

        FontUtils.setTimesNewRomanTypeFace(tv);
        FontUtils.setTimesNewRomanTypeFace(tvCorrect);
        FontUtils.setTimesNewRomanTypeFace(tvMyAnswer);


        XSAnswerDetailEntity answerDetailEntity = data.answerDetailEntity;
        String myAnswer = data.myAnswer;
        String stringEmpty = XSResourceUtil.getString(R.string.ssound_txt_interactive_answer_detail_empty);
        if (TextUtils.isEmpty(myAnswer)) {
            myAnswer = stringEmpty;
        }


        String myAnswerText = XSResourceUtil.getString(R.string.ssound_txt_interactive_answer_explained, myAnswer);
        // The color span covers the first place the answer text appears in the formatted label, so
        // with a label like "Your answer: B" and answer "B" it spans characters 13 to 14.
        int start = myAnswerText.indexOf(myAnswer);
        int end = start + myAnswer.length();
        // Correct answers get the primary color and wrong ones get the not-correct color.
        int color = XSResourceUtil.getColor(data.isCorrect() ? R.color.ssound_colorPrimary : R.color.ssound_color_answer_detail_not_correct);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        SpannableStringBuilder sb = new SpannableStringBuilder(myAnswerText);
        sb.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMyAnswer.setText(sb);


        tvCorrect.setText(XSResourceUtil.getString(R.string.ssound_txt_interactive_answer_correct, data.correctAnswer));

        String explained = answerDetailEntity.getExplained();
        if (TextUtils.isEmpty(explained)) {
            explained = stringEmpty;
        }
        String string = XSResourceUtil.getString(R.string.ssound_txt_interactive_answer_detail_explained, explained);
        // Html.fromHtml is applied to the whole formatted string, so markup in the resource or in
        // the explanation itself is rendered rather than shown as text.
        tv.setText(Html.fromHtml(string));
    }
}
