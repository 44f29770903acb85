/*
 * Binds one practice part row in the task detail grid. Every position gets the same layout, and
 * binding copies the entity's name, count text and icon into that layout's views.
 */
package com.galnerex.interactive.ui.adapter;

import android.widget.ImageView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.galnerex.interactive.R;

import java.util.List;

/**
 * A practice part in the task detail's two-column grid: icon, name and item count.
 */
public class XSPracticeInteractiveItemDelegate implements ItemDataDelegates<XSInteractiveItemEntity> {

    @Override
    public int getItemType(List<XSInteractiveItemEntity> items, int position) {
        // The layout id doubles as the item type and ignores the list and the position, so every
        // row from this delegate shares one view type.
        return R.layout.ssound_item_practice_interactive_layout;
    }

    @Override
    public void handlerWayForItem(XSInteractiveItemEntity item, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        holder.setText(R.id.id_interactive_item_type_title_tv, item.name);
        holder.setText(R.id.id_interactive_item_type_numbers_tv, item.numberText);
        ImageView logo = holder.getView(R.id.id_interactive_item_type_logo_iv);
        // iconType is passed straight to setImageResource, so it has to hold a drawable resource
        // id rather than a URL or a path.
        logo.setImageResource(item.iconType);
    }
}
