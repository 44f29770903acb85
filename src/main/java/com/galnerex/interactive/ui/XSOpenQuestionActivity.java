/*
 * Runs an open-question part page by page: a RecyclerView mixing tip, stem, recording, image and
 * text rows, with a progress label and a next button. onInitView registers the row delegates,
 * calls mCoreHandler.parseData, and only then takes the toolbar title from mCoreHandler.getTitle.
 * Each next tap goes to mCoreHandler.next. The handler reports back through showPage, refreshPage,
 * showSaving, showErrorInfo, showWorkDeleteDialog or showSubmitComplete. On completion a toast
 * shows, event 21 is posted and the screen closes.
 */
package com.galnerex.interactive.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.adapter.open.question.ImgEntity;
import com.galnerex.interactive.ui.adapter.open.question.OpenQuestionDelegates;
import com.galnerex.interactive.ui.adapter.open.question.QuestionStemEntity;
import com.galnerex.interactive.ui.adapter.open.question.RecordEntity;
import com.galnerex.interactive.ui.adapter.open.question.TextEntity;
import com.galnerex.interactive.ui.adapter.open.question.TipEntity;
import com.galnerex.interactive.ui.presenter.XSOpenQuestionPresenter;
import com.galnerex.interactive.ui.view.XSOpenQuestionUIOption;

import java.util.HashMap;
import java.util.List;

/**
 * 开放题作答页（任务详情打开分类 200 的部分）。
 */
@Route(path = "/interactive/activity_job_task_open_question")
public class XSOpenQuestionActivity extends XSBaseActivity<XSOpenQuestionPresenter> implements XSOpenQuestionUIOption {

    /**
     * Set in onInitView before parseData, so they are ready if a page is reported straight away.
     */
    private MultiItemAdapter mAdapter;
    private TextView mProgressTv;
    private Button mNextBt;

    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_open_question;
    }

    @Override
    public XSOpenQuestionPresenter getPresenter() {
        return new XSOpenQuestionPresenter();
    }

    @Override
    public IUIOption getUIOperational() {
        return this;
    }

    @Override
    public void onInitView() {
        mProgressTv = findViewById(R.id.id_open_progress_tv);
        mNextBt = findViewById(R.id.id_open_next_bt);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        HashMap<Class, ItemDataDelegates> delegates = new HashMap<>();
        delegates.put(TipEntity.class, new OpenQuestionDelegates.Tip());
        delegates.put(QuestionStemEntity.class, new OpenQuestionDelegates.Stem());
        delegates.put(RecordEntity.class, new OpenQuestionDelegates.Record());
        delegates.put(ImgEntity.class, new OpenQuestionDelegates.Img());
        delegates.put(TextEntity.class, new OpenQuestionDelegates.Text());
        mAdapter = MultiItemAdapter.attach(recyclerView, delegates);
        mCoreHandler.parseData();
        SToolBar toolBar = findViewById(R.id.sToolBar);
        // getTitle is read only after parseData has run.
        toolBar.setCenterTxt(mCoreHandler.getTitle());
        toolBar.setLeftClickListener(v -> finish());
    }

    @Override
    public void onInitListener() {
        mNextBt.setOnClickListener(v -> {
            // isFastClick drops a tap that comes too soon after the last one, so a quick double
            // tap moves on only once.
            if (!XSScreenUtils.isFastClick()) {
                mCoreHandler.next();
            }
        });
    }

    @Override
    public void getData() {
    }

    @Override
    public void showPage(int page, int total, List items, boolean isLast) {
        // page is zero-based: page 0 of 5 shows 1/5, and the last, page 4, shows 5/5.
        mProgressTv.setText((page + 1) + "/" + total);
        // On the last page the button reads submit instead of next, but it still calls
        // mCoreHandler.next.
        mNextBt.setText(isLast ? R.string.ssound_txt_open_submit : R.string.ssound_txt_open_next);
        mAdapter.setAll(items);
    }

    @Override
    public void refreshPage() {
        // Re-binds all current rows in place without giving the adapter a new list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorInfo(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override
    public void showSaving(boolean show) {
        // One flag both opens and closes the single loading dialog, so each true needs a later
        // false.
        if (show) {
            DialogUtils.showLoadingDialog(this, getString(R.string.ssound_txt_open_saving));
        } else {
            DialogUtils.closeLoadingDialog();
        }
    }

    @Override
    public void showWorkDeleteDialog() {
        XSDialogUtils.showWorkDeleteDialog(this);
    }

    @Override
    public void showSubmitComplete() {
        ToastUtils.showCenterToast(getString(R.string.ssound_txt_open_submit_success));
        // 任务详情收到 21 后刷新
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(21));
        // The toast and the event are both sent before the screen closes.
        finish();
    }
}
