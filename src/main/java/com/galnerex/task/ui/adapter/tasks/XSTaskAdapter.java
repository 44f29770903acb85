/*
 * Adapter for the task list. Its constructor turns on the inherited empty-row flag. showNoClass
 * replaces all current items with one NoClassEntity, and NoClassDelegate renders that row: an
 * 85%-width card whose button routes to the add-class screen.
 */
package com.galnerex.task.ui.adapter.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.task.R;

import java.util.List;

public class XSTaskAdapter
        extends MultiItemAdapter {
    public XSTaskAdapter() {
        isShowEmpty = true;
    }

    public void showNoClass() {
        // The list is cleared before the placeholder is added, so after this call the adapter
        // holds only the no-class row.
        mTList.clear();
        add(new NoClassEntity());
    }

    /**
     * Marker type with no data; it exists only so the adapter can pick the no-class layout.
     */
    public static class NoClassEntity {
    }

    public static class NoClassDelegate
            implements ItemDataDelegates<NoClassEntity> {
        private final int width;

        public NoClassDelegate() {
            width = (int) (XSScreenUtils.getScreenParams()[0] * 0.85);
        }

        @Override
        public int getItemType(List list, int position) {
            return R.layout.ssound_item_task_noclass_layout;
        }

        @Override
        public void handlerWayForItem(NoClassEntity mo, BaseRecyclerAdapter.BaseViewHolder holder,
                                      int position) {
            TextView tvAddClass = holder.getView(R.id.tv_addclass);
            tvAddClass.setOnClickListener(
                    v -> CoreRouter.getInstance().jumpToAddClassActivity());
            View itemView = holder.getItemView();
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = width;
            itemView.setLayoutParams(layoutParams);
        }
    }
}
