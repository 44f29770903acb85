/*
 * Draws the placeholder row: every position gets the same layout id, and binding writes the
 * entity's tip resource into the title view when both exist.
 */
package com.example.ui.adapterv1.defaults;

import android.widget.TextView;

import com.example.ui.R;
import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;

import java.util.List;

/**
 * The row an empty list shows: layout ssound_item_adapter_empty, its tip in R.id.id_empty_title.
 */
public class EmptyDelegate implements ItemDataDelegates<EmptyEntity> {

    /**
     * Returns a fresh delegate on each call, just like the constructor.
     */
    public static EmptyDelegate createNormalRecordRecordEmpty() {
        return new EmptyDelegate();
    }

    @Override
    public int getItemType(List<EmptyEntity> items, int position) {
        return R.layout.ssound_item_adapter_empty;
    }

    @Override
    public void handlerWayForItem(EmptyEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        TextView tips = holder.getView(R.id.id_empty_title);
        // A tipsRes of 0 keeps whatever text the layout already holds.
        if (tips != null && data.tipsRes != 0) {
            tips.setText(data.tipsRes);
        }
    }
}
