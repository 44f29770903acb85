/*
 * Binds one NetHelpEntity to the help-row layout: the situation icon and text, then the advice
 * icon and text.
 */
package com.galnerex.interactive.netcheck.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.galnerex.interactive.R;

import java.util.List;

public class NetHelpDelegate implements ItemDataDelegates<NetHelpEntity> {
    @Override
    public int getItemType(List<NetHelpEntity> items, int position) {
        // The same layout id for every item, returned as its type.
        return R.layout.ssound_item_net_help;
    }

    @Override
    public void handlerWayForItem(NetHelpEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        ImageView icon = holder.getView(R.id.id_net_help_icon_iv);
        // iconRes and posIconRes must be drawable ids; setImageResource with 0 leaves the image
        // empty.
        icon.setImageResource(data.iconRes);
        ImageView posIcon = holder.getView(R.id.id_net_help_pos_icon_iv);
        posIcon.setImageResource(data.posIconRes);
        holder.setText(R.id.id_net_help_situation_tv, data.situation);
        holder.setText(R.id.id_net_help_advice_tv, data.advice);
    }
}
