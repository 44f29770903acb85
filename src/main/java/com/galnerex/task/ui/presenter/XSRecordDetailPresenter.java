/*
 * Drives a record-detail screen from values passed in the launching Intent. refresh picks one of
 * two paths: for practice records it builds the rows locally from the Intent's score, category and
 * memo, and otherwise it fetches the score detail from the task service by result id.
 * performRedoTask asks the server to redo the work and then reports success, shows a deleted-work
 * dialog or falls back to the base error handling. Each result reaches the view only while it is
 * attached, so results that arrive after detach are dropped.
 */
package com.galnerex.task.ui.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.error.XSServerException;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSCompleteWorkScoreDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSPracticeCompleteWorkScoreDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSRedoEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.galnerex.interactive.core.JobDetailSaveHelper;
import com.galnerex.task.ui.adapter.XSRecordDetailHeadEntity;
import com.galnerex.task.ui.view.XSRecordDetailUIOption;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description:报告详情presenter
 */
public class XSRecordDetailPresenter extends XSCommonPresenter<XSRecordDetailUIOption> {
    private int mCategoryId;
    private String mResultId;
    private String memo;
    private int mScore;
    private boolean mIsPractice;

    public XSRecordDetailPresenter(Intent intent) {
        mResultId = intent.getStringExtra("task_detail.result_id");
        // A value of -1 marks a missing category id.
        mCategoryId = intent.getIntExtra("task_detail.category_id", -1);
        memo = intent.getStringExtra("task_detail.memo");
        // A value of -1 marks a missing score, and showDataForPractice then leaves out the head
        // entry.
        mScore = intent.getIntExtra("task_detail.score", -1);
        mIsPractice = intent.getBooleanExtra("task_detail.is_practice", false);
    }

    public boolean isPractice() {
        return mIsPractice;
    }

    public void refresh() {
        if (isPractice()) {
            showDataForPractice();
        } else {
            loadData();
        }
    }

    private void loadData() {
        // JobDetailSaveHelper builds the request parameters from the result id. The call runs on
        // the io scheduler and is observed on the main thread, where the view methods are called.
        Map<String, Object> options = JobDetailSaveHelper.getParamsMap(mResultId);
        Api.instance().getTaskService().getCompleteRecordDetailWithResultId(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<XSCompleteWorkScoreDetailEntity>>() {
                    @Override
                    public void onNext(BaseEntity<XSCompleteWorkScoreDetailEntity> entity) {
                        XSCompleteWorkScoreDetailEntity data = entity.data;
                        // The data is handed to the view first, and only then is loading reported
                        // complete.
                        notifyShowData(data);
                        notifyLoadDataComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError keeps the base observer's handling. Loading is closed
                        // before the error view is requested.
                        super.onError(e);
                        notifyLoadDataComplete();
                        notifyShowLoadDataError();
                    }
                });
    }

    private void showDataForPractice() {
        List<Object> objects = new ArrayList<>();
        // For example, score 85 with category 3 puts a head entry (3, "85", 1) first. With score
        // -1 the list starts with the practice detail entity instead.
        if (mScore != -1) {
            XSRecordDetailHeadEntity headEntity
                    = new XSRecordDetailHeadEntity(mCategoryId, String.valueOf(mScore), 1);
            objects.add(headEntity);
        }

        XSPracticeCompleteWorkScoreDetailEntity entity
                = new XSPracticeCompleteWorkScoreDetailEntity(mResultId, mCategoryId, mScore);
        objects.add(entity);

        // The memo is added as a plain String only when it is neither null nor empty. So the list
        // holds two or three items with a head entry, and one or two without.
        if (!TextUtils.isEmpty(memo)) {
            objects.add(memo);
        }
        showPracticeData(objects);
    }

    private void showPracticeData(List<Object> objects) {
        if (isAttached()) {
            mUIOption.showDatasForPractice(objects);
        }
    }

    private void notifyShowLoadDataError() {
        if (isAttached()) {
            mUIOption.showLoadDataError();
        }
    }

    private void notifyLoadDataComplete() {
        if (isAttached()) {
            mUIOption.showLoadDataComplete();
        }
    }

    private void notifyShowData(XSCompleteWorkScoreDetailEntity data) {
        if (isAttached()) {
            mUIOption.showDatas(data);
        }
    }

    public String getResultId() {
        return this.mResultId;
    }

    public void performRedoTask() {
        // The loading indicator shown here is closed in both callbacks: after the redo result on
        // success, and before any dialog on failure.
        notifyShowDataLoading();
        Map<String, Object> paramsMap = JobDetailSaveHelper.getParamsMap(mResultId);
        Api.instance().getTaskService().requestRedoCategoryTask(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<XSRedoEntity>>() {
                    @Override
                    public void onNext(BaseEntity<XSRedoEntity> baseEntity) {
                        notifyRedoSuccess(baseEntity.data);
                        notifyCloseLoadData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        notifyCloseLoadData();
                        // Server errors bypass the base handling. Only the work-deleted code leads
                        // to a dialog, and other server codes get no further handling here. Any
                        // other throwable goes to super.onError.
                        if (e instanceof XSServerException) {
                            if (((XSServerException) e).code == XSServerException.CODE_WORK_DELETED) {
                                showWorkDeleteDialog();
                            }
                        } else {
                            super.onError(e);
                        }
                    }
                });
    }

    private void notifyRedoSuccess(XSRedoEntity redoEntity) {
        if (isAttached()) {
            mUIOption.showRedoSuccess(redoEntity);
        }
    }

    private void notifyCloseLoadData() {
        if (isAttached()) {
            mUIOption.closeDataLoading();
        }
    }

    private void showWorkDeleteDialog() {
        if (isAttached()) {
            mUIOption.showWorkDeleteDialog();
        }
    }

    private void notifyShowDataLoading() {
        if (isAttached()) {
            mUIOption.showDataLoading();
        }
    }
}
