/*
 * Lists the student's finished mock exams, one row each with title, date and score, over
 * BaseStateAdapter's list and its empty or failed state row.
 */
package com.ixnevel.mockexam.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.v0.MockExamRecordEntity;

import java.util.List;

/**
 * The student's finished mock exams.
 */
public class MockExamRecordsAdapter extends BaseStateAdapter<MockExamRecordEntity> {

    public MockExamRecordsAdapter(Activity activity, List<MockExamRecordEntity> data) {
        super(activity, data);
    }

    @Override
    protected int getRowLayout() {
        return R.layout.tasks_item_mock_record;
    }

    /**
     * The score is passed into the tasks_mock_record_score format string, so the string resource
     * decides how it is worded around the value.
     */
    @Override
    protected void bindRow(View itemView, MockExamRecordEntity item, int position) {
        ((TextView) itemView.findViewById(R.id.tasks_record_title)).setText(item.title);
        ((TextView) itemView.findViewById(R.id.tasks_record_date)).setText(item.date);
        ((TextView) itemView.findViewById(R.id.tasks_record_score))
                .setText(mActivity.getString(R.string.tasks_mock_record_score, item.score));
    }
}
