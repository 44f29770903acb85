/*
 * Gives list rows a holder that caches the views it looks up by id and offers chained setters for
 * text and visibility. It also stores one shared click listener; subclasses decide when to call
 * it.
 */
package com.example.ui.adapterv1;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * RecyclerView adapter whose rows are {@link BaseViewHolder}s; tells an
 * {@link OnItemClickListener} about clicks on a row.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {

    /**
     * Null means rows get no click handling. MultiItemAdapter reads it at bind time, so a listener
     * set later applies only to rows bound after that.
     */
    protected OnItemClickListener<Object> mItemClickListener;

    public void setItemClickListener(OnItemClickListener<Object> listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onClick(View view, BaseViewHolder holder, T data, int position);

        void onLongClick(View view, BaseViewHolder holder, T data, int position);
    }

    /**
     * A row; the views it looks up are kept.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> mViews = new SparseArray<>();

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(@IdRes int id) {
            // The first call for an id walks the row with findViewById and stores the result. A
            // miss stores null, which reads back as null, so a missing id is searched for again on
            // every call.
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            // Unchecked cast: asking for the wrong view type throws ClassCastException where the
            // caller assigns the result.
            return (V) view;
        }

        public View getItemView() {
            return itemView;
        }

        public BaseViewHolder setText(@IdRes int id, CharSequence text) {
            TextView textView = getView(id);
            // Throws NullPointerException when the id is not in this row.
            textView.setText(text);
            return this;
        }

        public BaseViewHolder setVisible(@IdRes int id, boolean visible) {
            // Hidden means GONE, so the view also gives up its space.
            getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }
    }
}
