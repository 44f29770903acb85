/*
 * Shows an album's papers as plain text rows over BaseStateAdapter, which keeps the list and the
 * empty or failed state row.
 */
package com.ixnevel.mockexam.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.v0.FreeAlbumDetailEntity;

import java.util.List;

/**
 * The papers of one album.
 */
public class FreeAlbumPaperAdapter extends BaseStateAdapter<FreeAlbumDetailEntity.PaperBean> {

    public FreeAlbumPaperAdapter(Activity activity, List<FreeAlbumDetailEntity.PaperBean> data) {
        super(activity, data);
    }

    @Override
    protected int getRowLayout() {
        return R.layout.tasks_item_mock_condition;
    }

    /**
     * The whole row view is cast to a TextView, so the row layout's root must be one; a null name
     * leaves the row blank.
     */
    @Override
    protected void bindRow(View itemView, FreeAlbumDetailEntity.PaperBean item, int position) {
        ((TextView) itemView).setText(item.name);
    }
}
