package com.ixnevel.mockexam.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.v0.FreeAlbumItemEntity;

import java.util.List;

/**
 * The album grid of the mock exam tab.
 */
public class MockExamFreeAlbumAdapter extends BaseStateAdapter<FreeAlbumItemEntity> {
    public MockExamFreeAlbumAdapter(FragmentActivity activity, List<FreeAlbumItemEntity> data) {
        super(activity, data);
    }

    // Paging is not offered: the tab asks for page 1 only, so there is never more to load.
    public void openLoadMore(boolean loadMore) {
    }

    @Override
    protected int getRowLayout() {
        return R.layout.tasks_item_mock_album;
    }

    @Override
    protected void bindRow(View itemView, FreeAlbumItemEntity item, int position) {
        ((TextView) itemView.findViewById(R.id.tasks_album_name)).setText(item.name);
        ((TextView) itemView.findViewById(R.id.tasks_album_count))
                .setText(mActivity.getString(R.string.tasks_mock_paper_count, item.count));
        itemView.findViewById(R.id.tasks_album_vip).setVisibility(item.vip == 1 ? View.VISIBLE : View.GONE);
    }
}
