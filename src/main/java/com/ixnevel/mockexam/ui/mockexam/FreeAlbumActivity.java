/*
 * Shows one album's papers. startActivity carries the album id and its VIP flag in the intent.
 * onCreate builds the list, decides once whether the album is locked for this student and starts
 * the load, whose answer sets the title to the album's name and fills the adapter, or shows its
 * failure row. A tap on a paper either shows the VIP dialog or routes to the answer page with the
 * paper's created value, id and name, with a toast when the route is lost.
 */
package com.ixnevel.mockexam.ui.mockexam;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.callback.RouterNavCallback;
import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.adapter.FreeAlbumPaperAdapter;
import com.ixnevel.mockexam.core.network.MoldTestRSManager;
import com.ixnevel.mockexam.entity.v0.FreeAlbumDetailEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * An album's papers. A VIP album's papers open for a VIP student only; the others get the VIP
 * dialog.
 */
public class FreeAlbumActivity extends BaseActivity {
    /**
     * The intent keys shared by startActivity, onCreate and loadAlbum; changing one side alone
     * loses the extra.
     */
    private static final String EXTRA_ID = "album_id";
    private static final String EXTRA_VIP = "album_vip";

    private FreeAlbumPaperAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mTitleView;

    /**
     * vip is 1 for a VIP album, as in FreeAlbumItemEntity.vip; any other value leaves the album
     * open.
     */
    public static void startActivity(FragmentActivity activity, String id, int vip) {
        Intent intent = new Intent(activity, FreeAlbumActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_VIP, vip);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasks_activity_mock_list);
        mTitleView = findViewById(R.id.title_name);
        // A placeholder title until the load answers with the album's name; on failure it stays.
        mTitleView.setText(R.string.tasks_mock_album_title);
        findViewById(R.id.student_setting).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // Worked once: with vip 1 and a non-VIP student, locked is true and every paper tap shows
        // the VIP dialog; a missing extra reads 0, so the album opens. A student who becomes VIP
        // while the page is open stays locked until it is opened again.
        boolean locked = getIntent().getIntExtra(EXTRA_VIP, 0) == 1 && !BuildConfigs.getInstance().isMockExamVip();
        mRecyclerView = getLinearLayoutRecyclerView(LinearLayoutManager.VERTICAL, true);
        // Starts with no rows and state text 0, so nothing shows, not even the empty row, until
        // the load answers.
        mAdapter = new FreeAlbumPaperAdapter(this, null);
        mAdapter.setOnRecyclerViewItemClickListener((view, position) -> {
            if (locked) {
                XSDialogUtils.showVipDialog(this);
                return;
            }
            // position is the adapter position and indexes the adapter's own list; the state row
            // never gets a click listener, so a tap never lands on it.
            FreeAlbumDetailEntity.PaperBean paper = mAdapter.getData().get(position);
            // The answer pages of a paper are not part of this program: the route is lost.
            CoreRouter.getInstance().mockExamActivityAnswerHome(this, paper.created, paper.id, "",
                    paper.name, false, new RouterNavCallback() {
                        @Override
                        public void onLost(Postcard postcard) {
                            super.onLost(postcard);
                            ToastUtils.showShort(getString(R.string.tasks_mock_no_answer_page));
                        }
                    });
        });
        mRecyclerView.setAdapter(mAdapter);
        loadAlbum();
    }

    private void loadAlbum() {
        Map<String, String> map = new HashMap<>();
        map.put("access-token", BuildConfigs.getInstance().getAccessToken());
        map.put("id", getIntent().getStringExtra(EXTRA_ID));
        // The adapter ignores mRefreshState in both callbacks and replaces its rows on every
        // answer.
        RetrofitRequestManager<FreeAlbumDetailEntity> request = new RetrofitRequestManager<>(this);
        request.setSourceObservable(MoldTestRSManager.getInstance().getAlbum(map));
        request.setObserverCallback(new ObserverCallback<FreeAlbumDetailEntity>() {
            @Override
            public void onSuccess(FreeAlbumDetailEntity data) {
                // A null papers list shows the empty row, as the adapter treats null like an empty
                // list.
                mTitleView.setText(data.name);
                mAdapter.refreshUIAccordingToTheCorrectState(mRefreshState, data.papers, mRecyclerView);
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
