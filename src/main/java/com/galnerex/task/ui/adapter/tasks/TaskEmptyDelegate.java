/*
 * Shows the task list's empty-state row. It first applies the base empty binding, then narrows the
 * row to 85% of the first screen parameter and sets the tip text from the entity.
 */
package com.galnerex.task.ui.adapter.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.defaults.EmptyDelegate;
import com.example.ui.adapterv1.defaults.EmptyEntity;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.galnerex.task.R;

import java.util.List;

public class TaskEmptyDelegate extends EmptyDelegate {
    private final int width;

    public TaskEmptyDelegate() {
        // The width is computed once, here in the constructor, and reused on every bind.
        width = (int) (XSScreenUtils.getScreenParams()[0] * 0.85);
    }

    @Override
    public int getItemType(List list, int position) {
        return R.layout.ssound_item_task_adapter_empty_layout;
    }

    @Override
    public void handlerWayForItem(EmptyEntity mo, BaseRecyclerAdapter.BaseViewHolder holder,
                                  int position) {
        // The base binding runs first, so the width and tip text set after it take precedence.
        super.handlerWayForItem(mo, holder, position);
        View itemView = holder.getItemView();
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = width;
        itemView.setLayoutParams(layoutParams);
        TextView tips = holder.getView(R.id.id_empty_title);
        tips.setText(mo.tipsRes);
    }
}
