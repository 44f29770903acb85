package com.example.ui.adapterv1;

import java.util.List;

/**
 * One kind of list row: the layout it shows (also its view type) and how it binds an item.
 */
public interface ItemDataDelegates<T> {

    /**
     * The row's layout resource id.
     */
    int getItemType(List<T> items, int position);

    void handlerWayForItem(T data, BaseRecyclerAdapter.BaseViewHolder holder, int position);
}
