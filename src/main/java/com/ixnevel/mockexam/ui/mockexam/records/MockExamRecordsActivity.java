/*
 * Shows the student's finished mock exams. onCreate sets up the shared list layout, hides the
 * settings button and makes the adapter with no rows, then requests the records once with the
 * access token. The answer replaces the rows or shows the failure row. Tapping a record posts an
 * event carrying the record's id and a null third value.
 */
package com.ixnevel.mockexam.ui.mockexam.records;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.adapter.MockExamRecordsAdapter;
import com.ixnevel.mockexam.core.network.MoldTestRSManager;
import com.ixnevel.mockexam.entity.v0.MockExamRecordEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模考记录: the student's finished mock exams; a record opens its details (event 50103, which home
 * handles).
 */
public class MockExamRecordsActivity extends BaseActivity {

    private MockExamRecordsAdapter mAdapter;
    private RecyclerView mRecyclerView;

    public static void startActivity(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, MockExamRecordsActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasks_activity_mock_list);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.tasks_mock_records_title);
        findViewById(R.id.student_setting).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        mRecyclerView = getLinearLayoutRecyclerView(LinearLayoutManager.VERTICAL, true);
        // No rows and state text 0: the list stays blank, not showing the empty row, until the
        // request answers.
        mAdapter = new MockExamRecordsAdapter(this, null);
        mAdapter.setOnRecyclerViewItemClickListener((view, position) -> {
            // position indexes the adapter's list; only data rows get a click listener, so the
            // state row never reaches here.
            MockExamRecordEntity record = mAdapter.getData().get(position);
            EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50103, record.id, null));
        });
        mRecyclerView.setAdapter(mAdapter);

        // Only the access token is sent; there is no paging, so one answer holds every record
        // shown.
        Map<String, String> map = new HashMap<>();
        map.put("access-token", BuildConfigs.getInstance().getAccessToken());
        RetrofitRequestManager<List<MockExamRecordEntity>> request = new RetrofitRequestManager<>(this);
        request.setSourceObservable(MoldTestRSManager.getInstance().getRecords(map));
        request.setObserverCallback(new ObserverCallback<List<MockExamRecordEntity>>() {
            @Override
            public void onSuccess(List<MockExamRecordEntity> data) {
                // An empty or null list shows the empty-state row.
                mAdapter.refreshUIAccordingToTheCorrectState(mRefreshState, data, mRecyclerView);
            }

            @Override
            public void onFailure(String code, String message, boolean isHttpError) {
                // Rows already shown stay; with none, the failure row appears.
                mAdapter.refreshUIAccordingToTheErrorState(mRefreshState);
            }
        });
        request.subscribe();
    }
}
