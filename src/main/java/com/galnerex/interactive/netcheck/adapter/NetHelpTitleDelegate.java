/*
 * Renders each String element of the network-check list as a title row by putting the string into
 * its title TextView.
 */
package com.galnerex.interactive.netcheck.adapter;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.galnerex.interactive.R;

import java.util.List;

/**
 * 网络检测列表的标题行。
 */
public class NetHelpTitleDelegate implements ItemDataDelegates<String> {
    @Override
    public int getItemType(List<String> items, int position) {
        // A different layout id from NetHelpDelegate's, so title rows and help rows get different
        // types.
        return R.layout.ssound_item_net_help_title;
    }

    @Override
    public void handlerWayForItem(String data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        holder.setText(R.id.id_net_help_title_tv, data);
    }
}
