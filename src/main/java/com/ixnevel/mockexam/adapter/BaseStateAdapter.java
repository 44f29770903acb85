package com.ixnevel.mockexam.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevel.mockexam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The mock exam lists: rows of one kind, replaced by each load's answer, and one state row (empty
 * or failed) in place of an empty list.
 */
public abstract class BaseStateAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ROW = 0;
    private static final int TYPE_STATE = 1;

    protected final Activity mActivity;
    private final List<T> mData = new ArrayList<>();
    // The state row's text; 0 until the first answer (or failure) arrives.
    private int mStateText;
    private OnRecyclerViewItemClickListener mItemClickListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    protected BaseStateAdapter(Activity activity, List<T> data) {
        mActivity = activity;
        if (data != null) {
            mData.addAll(data);
        }
    }

    protected abstract int getRowLayout();

    protected abstract void bindRow(View itemView, T item, int position);

    public List<T> getData() {
        return mData;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * A load answered: its rows replace the shown ones (every refresh state asks for the first
     * page), and the list goes back to the top.
     */
    public void refreshUIAccordingToTheCorrectState(int refreshState, List<T> data, RecyclerView recyclerView) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mStateText = R.string.ssound_string_base_empty_title;
        notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    /**
     * A load failed: shown rows stay; an empty list shows the failure row.
     */
    public void refreshUIAccordingToTheErrorState(int refreshState) {
        mStateText = R.string.tasks_mock_error;
        notifyDataSetChanged();
    }

    private boolean isStateShown() {
        return mData.isEmpty() && mStateText != 0;
    }

    @Override
    public int getItemCount() {
        return isStateShown() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isStateShown() ? TYPE_STATE : TYPE_ROW;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            // The state row spans the whole grid.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isStateShown() ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_STATE ? R.layout.tasks_item_mock_state : getRowLayout();
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isStateShown()) {
            ((TextView) holder.itemView).setText(mStateText);
            return;
        }
        bindRow(holder.itemView, mData.get(position), position);
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }
}
