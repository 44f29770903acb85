/*
 * Renders a cloze passage row. The item type is one fixed layout. Binding gives the text view a
 * Times New Roman face, then hands QuestionUIUtils.showPlanA the formatted answers, that view and
 * the stem with its blank markers replaced, so filling the blanks and coloring the underlines
 * happen in that helper.
 */
package com.galnerex.interactive.ui.adapter.answer.details.cloze;

import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.FontUtils;
import com.example.ui.widget.span.UnderlineSpan;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.adapter.answer.details.util.QuestionUIUtils;

import java.util.List;

/**
 * 完形填空题干：每个空填入我的答案，下划线颜色表示对错。
 */
public class XSAnswerDetailsClozeQuestionDelegate implements ItemDataDelegates<XSAnswerDetailsClozeQuestionEntity> {

    /**
     * Pairs an UnderlineSpan with the start and end offsets it covers in the text; create fills
     * all three fields in one call.
     */
    public static class SpanInfo {
        public int start;
        public int end;
        public UnderlineSpan span;

        public static SpanInfo create(int start, int end, UnderlineSpan span) {
            SpanInfo info = new SpanInfo();
            info.start = start;
            info.end = end;
            info.span = span;
            return info;
        }
    }

    @Override
    public int getItemType(List list, int position) {
        return R.layout.ssound_item_layout_cloze_question;
    }

    @Override
    public void handlerWayForItem(XSAnswerDetailsClozeQuestionEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        TextView tvContent = holder.getView(R.id.id_item_answer_detail_cloze_tv);
        FontUtils.setTimesNewRomanTypeFace(tvContent);
        // Both the answers and the stem are converted by QuestionUIUtils before showPlanA receives
        // them; the raw entity fields are never shown directly.
        QuestionUIUtils.showPlanA(QuestionUIUtils.format(data.answers), tvContent,
                QuestionUIUtils.replaceUnderLine(data.qName));
    }
}
