/*
 * Shows a mixed list by picking, for each item, the delegate registered for the item's class. That
 * delegate's layout id serves both as the view type and as the layout to inflate. Items live in
 * one raw list, and every change method mutates it and then calls notifyDataSetChanged. When the
 * empty row is enabled and the list is empty, the adapter reports a single row drawn by the empty
 * delegate instead. Row clicks go to the shared listener, which resolves the position at click
 * time.
 */
package com.example.ui.adapterv1;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.example.ui.adapterv1.defaults.EmptyDelegate;
import com.example.ui.adapterv1.defaults.EmptyEntity;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of items of several classes, each class shown by its own {@link ItemDataDelegates}.
 * With isShowEmpty (set by setEmptyLayout), an empty list shows one empty row.
 */
public class MultiItemAdapter extends BaseRecyclerAdapter {

    /**
     * Every item needs a delegate for its class or one of its superclasses, or getItemViewType and
     * onBindViewHolder throw.
     */
    protected List mTList = new ArrayList();
    protected boolean isShowEmpty;
    /**
     * Keys are exact classes; registering the same class again replaces the earlier delegate.
     */
    private final Map<Class, ItemDataDelegates> mDelegates = new HashMap<>();
    private Pair<EmptyEntity, EmptyDelegate> mEmptyPair;

    /**
     * A new adapter with these delegates, set on the recycler view as a vertical list.
     */
    public static MultiItemAdapter attach(RecyclerView recyclerView, Map<Class, ItemDataDelegates> delegates) {
        MultiItemAdapter adapter = new MultiItemAdapter();
        adapter.addItemDelegate(delegates);
        // The manager is vertical by default, and its scrolling can later be switched off through
        // it.
        recyclerView.setLayoutManager(new WrapperLinerLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    public void addItemDelegate(Map<Class, ItemDataDelegates> delegates) {
        mDelegates.putAll(delegates);
    }

    public void setEmptyLayout(Pair<EmptyEntity, EmptyDelegate> emptyPair) {
        mEmptyPair = emptyPair;
        isShowEmpty = true;
        // Notifies even when items are present, although the empty row appears only while the list
        // is empty.
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void add(Object item) {
        mTList.add(item);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void addAll(List<?> items) {
        // A null list adds nothing but still notifies.
        if (items != null) {
            mTList.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mTList.clear();
        notifyDataSetChanged();
    }

    /**
     * The items in place of those shown.
     */
    public void setAll(List<?> items) {
        // Clears without notifying; addAll sends the single notification, also when items is null,
        // which leaves the list empty.
        mTList.clear();
        addAll(items);
    }

    /**
     * Shows the list as it is (its rows, or the empty row when it has none).
     */
    public void normalState() {
        notifyDataSetChanged();
    }

    public boolean isEmptyData() {
        return mTList.isEmpty();
    }

    private boolean showsEmptyRow() {
        return isShowEmpty && mTList.isEmpty();
    }

    private Pair<EmptyEntity, EmptyDelegate> emptyPair() {
        if (mEmptyPair == null) {
            // Reached only with isShowEmpty set. setEmptyLayout(null) therefore ends up here and
            // gets the default tip row.
            mEmptyPair = Pair.create(new EmptyEntity(), new EmptyDelegate());
        }
        return mEmptyPair;
    }

    private ItemDataDelegates delegateOf(Object item) {
        // Walks the superclass chain, not interfaces, so a delegate keyed on Object matches every
        // item. A null item throws NullPointerException at getClass.
        for (Class c = item.getClass(); c != null; c = c.getSuperclass()) {
            ItemDataDelegates delegate = mDelegates.get(c);
            if (delegate != null) {
                return delegate;
            }
        }
        throw new IllegalStateException("no ItemDataDelegates for " + item.getClass().getName());
    }

    @Override
    public int getItemCount() {
        // For example, isShowEmpty true with no items gives 1 row, while isShowEmpty false with no
        // items gives 0.
        return showsEmptyRow() ? 1 : mTList.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        if (showsEmptyRow()) {
            return emptyPair().second.getItemType(mTList, position);
        }
        // The returned layout id becomes viewType, so two delegates returning the same layout
        // share recycled holders.
        return delegateOf(mTList.get(position)).getItemType(mTList, position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType must be a layout resource id, which is what every delegate returns.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        if (showsEmptyRow()) {
            Pair<EmptyEntity, EmptyDelegate> pair = emptyPair();
            pair.second.handlerWayForItem(pair.first, holder, position);
            // Clears listeners that a recycled holder may still carry, so the empty row reports no
            // clicks.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        final Object item = mTList.get(position);
        delegateOf(item).handlerWayForItem(item, holder, position);
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time because the bound position goes stale after
                // inserts or removals. NO_POSITION (-1) and positions past the end are dropped.
                int pos = holder.getAdapterPosition();
                if (pos >= 0 && pos < mTList.size()) {
                    mItemClickListener.onClick(v, holder, mTList.get(pos), pos);
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos >= 0 && pos < mTList.size()) {
                    mItemClickListener.onLongClick(v, holder, mTList.get(pos), pos);
                }
                // The long press is consumed even when its position was dropped, so no click
                // follows it.
                return true;
            });
        }
    }
}
