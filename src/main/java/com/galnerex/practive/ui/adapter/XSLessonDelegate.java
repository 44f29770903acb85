/*
 * Binds one lesson row of the practice list: every position uses the same layout, which shows the
 * lesson name and its category names joined by " · ".
 */
package com.galnerex.practive.ui.adapter;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.galnerex.practive.R;
import com.ixnevel.corelib.core.network.service.practice.entity.TextBookDetail;

import java.util.List;

/**
 * 练习页的一课：课名与各练习分类。
 */
public class XSLessonDelegate implements ItemDataDelegates<TextBookDetail.LessonsBean> {
    @Override
    public int getItemType(List<TextBookDetail.LessonsBean> items, int position) {
        // There is a single item type, because the layout id itself is returned for every
        // position.
        return R.layout.ssound_item_practice_lesson;
    }

    @Override
    public void handlerWayForItem(TextBookDetail.LessonsBean data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        holder.setText(R.id.id_practice_lesson_name_tv, data.getName());
        StringBuilder parts = new StringBuilder();
        // With no categories, the second line is set to empty text.
        if (data.getCategorys() != null) {
            for (TextBookDetail.LessonsBean.CategorysBean bean : data.getCategorys()) {
                // The separator goes before every name but the first, so names A, B, C give "A · B
                // · C".
                if (parts.length() > 0) {
                    parts.append(" · ");
                }
                parts.append(bean.getAname());
            }
        }
        holder.setText(R.id.id_practice_lesson_parts_tv, parts.toString());
    }
}
