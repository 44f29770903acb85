/*
 * A report screen whose data comes through mCoreHandler. getData shows the loading view only for
 * homework and asks mCoreHandler to refresh. The answers arrive through the UIOption callbacks:
 * showDatas for a homework entity, showDatasForPractice for a mixed list of practice items, and
 * the loading, error and redo callbacks. A completed part row opens answer details. The redo
 * button calls performRedoTask, and showRedoSuccess posts an event and opens the task detail
 * again.
 */
package com.galnerex.task.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.task.entity.XSCompleteWorkScoreDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSPracticeCompleteWorkScoreDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSRedoEntity;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.task.R;
import com.galnerex.task.ui.adapter.XSRecordDetailHeadEntity;
import com.galnerex.task.ui.presenter.XSRecordDetailPresenter;
import com.galnerex.task.ui.view.XSRecordDetailUIOption;

import java.util.List;

/**
 * 作业报告：总分、各题型得分、老师留言，可重做作业。练习的报告在本地生成。
 */
@Route(path = CoreRouter.PATH_RECORD_DETAIL)
public class XSRecordDetailActivity extends XSBaseActivity<XSRecordDetailPresenter> implements XSRecordDetailUIOption {
    private View mLoadingView;
    private View mErrorView;
    private TextView mTitleTv;
    private TextView mScoreTv;
    private LinearLayout mPartsLl;
    private TextView mMemoTv;
    private View mRedoTv;

    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_record_detail;
    }

    @Override
    public XSRecordDetailPresenter getPresenter() {
        return new XSRecordDetailPresenter(getIntent());
    }

    @Override
    public IUIOption getUIOperational() {
        return this;
    }

    @Override
    public void onInitView() {
        mLoadingView = findViewById(R.id.recordDetailLoadingView);
        mErrorView = findViewById(R.id.recordDetailErrorView);
        mTitleTv = findViewById(R.id.recordDetailTitleTv);
        mScoreTv = findViewById(R.id.recordDetailScoreTv);
        mPartsLl = findViewById(R.id.recordDetailPartsLl);
        mMemoTv = findViewById(R.id.recordDetailMemoTv);
        mRedoTv = findViewById(R.id.recordDetailRedoTv);
    }

    @Override
    public void onInitListener() {
        findViewById(R.id.recordDetailBackIv).setOnClickListener(v -> finish());
        // Tapping the error view retries the whole load through getData.
        mErrorView.setOnClickListener(v -> getData());
        mRedoTv.setOnClickListener(v -> mCoreHandler.performRedoTask());
    }

    @Override
    public void getData() {
        // 练习报告不请求服务器，没有加载过程
        mLoadingView.setVisibility(mCoreHandler.isPractice() ? View.GONE : View.VISIBLE);
        // The error view is hidden before each refresh so a retry starts from a clean state.
        mErrorView.setVisibility(View.GONE);
        mCoreHandler.refresh();
    }

    @Override
    public void showDatas(XSCompleteWorkScoreDetailEntity entity) {
        // A null entity is treated like a failed load and shows the error view.
        if (entity == null) {
            showLoadDataError();
            return;
        }
        mTitleTv.setText(entity.name);
        showScore(entity.score);
        mPartsLl.removeAllViews();
        if (entity.list != null) {
            for (XSCompleteWorkScoreDetailEntity.CategoryScore item : entity.list) {
                // Unfinished parts pass -1, which addPart shows as not done, so state 0 with score
                // 80 still shows not done.
                View row = addPart(item.name, item.state == 1 ? item.score : -1);
                // 完成的题型点开看答案详情；听写（20）与开放题（200）没有答案详情的行，听写的批改在其预览里
                if (item.state == 1 && item.category != 20 && item.category != 200) {
                    // Each row carries the report's result_id and its own category into the
                    // answer-details route.
                    row.setOnClickListener(v -> ARouter.getInstance().build("/interactive/activity_answer_details")
                            .withString("task_detail.result_id", entity.result_id)
                            .withInt("task_detail.category_id", item.category)
                            .navigation(this));
                }
            }
        }
        showMemo(entity.memo);
        // Redo is offered only when can_redo is exactly 1.
        mRedoTv.setVisibility(entity.can_redo == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDatasForPractice(List<Object> datas) {
        mTitleTv.setText(R.string.ssound_txt_record_detail_practice);
        mPartsLl.removeAllViews();
        // A practice report first clears the score and hides the memo and redo views, and items in
        // the list may fill them again.
        mScoreTv.setText("");
        mMemoTv.setVisibility(View.GONE);
        mRedoTv.setVisibility(View.GONE);
        // Items are handled in list order by type: a head entity sets the total score, a practice
        // score adds one row and a String becomes the memo; other types are skipped.
        for (Object data : datas) {
            if (data instanceof XSRecordDetailHeadEntity) {
                // The head score is held as text and is parsed to int, so "85" shows as 85.
                showScore(Integer.parseInt(((XSRecordDetailHeadEntity) data).score));
            } else if (data instanceof XSPracticeCompleteWorkScoreDetailEntity) {
                addPart(getString(R.string.ssound_txt_record_detail_practice_score),
                        ((XSPracticeCompleteWorkScoreDetailEntity) data).score);
            } else if (data instanceof String) {
                showMemo((String) data);
            }
        }
    }

    private void showScore(int score) {
        mScoreTv.setText(getString(R.string.ssound_txt_interactive_score, score));
        // The text colour follows the score through HelpUtils.
        mScoreTv.setTextColor(HelpUtils.getScoreColor(score));
    }

    /**
     * 一个题型一行；score 小于 0 表示未完成
     */
    private View addPart(String name, int score) {
        // The row is inflated with the container as parent but not attached, so it gets the
        // container's layout params, and addView below attaches it.
        View row = LayoutInflater.from(this).inflate(R.layout.ssound_item_record_detail_part, mPartsLl, false);
        ((TextView) row.findViewById(R.id.recordDetailPartNameTv)).setText(name);
        TextView scoreTv = row.findViewById(R.id.recordDetailPartScoreTv);
        // Any negative score, not only -1, shows as not done.
        if (score < 0) {
            scoreTv.setText(R.string.ssound_txt_record_detail_not_done);
        } else {
            scoreTv.setText(getString(R.string.ssound_txt_interactive_score, score));
            scoreTv.setTextColor(HelpUtils.getScoreColor(score));
        }
        mPartsLl.addView(row);
        // The row is returned so showDatas can attach a click only to completed parts.
        return row;
    }

    private void showMemo(String memo) {
        // A null or empty memo hides the memo view.
        mMemoTv.setVisibility(memo == null || memo.isEmpty() ? View.GONE : View.VISIBLE);
        mMemoTv.setText(getString(R.string.ssound_txt_record_detail_memo, memo));
    }

    /**
     * 重做：作业已在服务器重置，回到作业详情重新作答，作业列表随之刷新
     */
    @Override
    public void showRedoSuccess(XSRedoEntity xsRedoEntity) {
        // Falls back to mCoreHandler's own result id when the reply is null or has no result_id.
        String resultId = xsRedoEntity == null || xsRedoEntity.result_id == null
                ? mCoreHandler.getResultId() : xsRedoEntity.result_id;
        // Bus message 23 is posted before navigating, then finish closes the report, so going back
        // from the task detail skips it.
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(23));
        CoreRouter.getInstance().jumpToTaskDetail(resultId);
        finish();
    }

    @Override
    public void showDataLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeDataLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLoadDataError() {
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showWorkDeleteDialog() {
        XSDialogUtils.showWorkDeleteDialogForRedo(this);
    }

    /**
     * Hides the loading view, the same as closeDataLoading.
     */
    @Override
    public void showLoadDataComplete() {
        mLoadingView.setVisibility(View.GONE);
    }
}
