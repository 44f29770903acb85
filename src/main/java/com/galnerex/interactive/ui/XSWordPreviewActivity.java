/*
 * Runs a screen that previews a job task's word or sentence items as a vertical list and lets the
 * user submit their answers. The rows report evaluation results through their delegate's listener,
 * and submitting is started by the commit button; both go to mCoreHandler. mCoreHandler in turn
 * drives the screen through the XSWordPreviewUIOption callbacks implemented here. Those callbacks
 * refresh rows, lock scrolling and the commit button, show the download and submit dialogs, and
 * route to score, record or task detail screens. The toolbar back arrow and the hardware back key
 * both open the same leave-confirmation dialog instead of closing directly.
 */
package com.galnerex.interactive.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.example.ui.adapterv1.layout.SpaceItemDecoration;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.widget.dialog.XSDialog;
import com.example.ui.widget.dialog.XSDialogHelper;
import com.example.ui.widget.dialog.XSLoadingDialog;
import com.example.ui.widget.dialog.XSLoadingTextDialog;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.practice.entity.PracticeSubmitEntity;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.adapter.XSSentencePreviewDelegate;
import com.galnerex.interactive.ui.adapter.XSWordPreviewDelegate;
import com.galnerex.interactive.ui.adapter.XSWordPreviewEntity;
import com.galnerex.interactive.ui.interactive.ScoreMenuActivity;
import com.galnerex.interactive.ui.presenter.XSWordPreviewPresenter;
import com.galnerex.interactive.ui.view.XSWordPreviewUIOption;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;

import java.util.HashMap;
import java.util.List;

@Route(path = "/interactive/activity_job_task_words_preview")
public class XSWordPreviewActivity extends XSBaseActivity<XSWordPreviewPresenter>
        implements XSWordPreviewUIOption {

    private SToolBar sToolBar;
    private Button commitBt;
    private MultiItemAdapter adapter;
    /**
     * Held as a field so setScrollEnable can switch list scrolling on and off after the list is
     * built.
     */
    private WrapperLinerLayoutManager manager;
    private XSWordPreviewDelegate delegate;
    /**
     * Created with the field, while the word delegate is only created in onInitView;
     * onInitListener gives both a listener, whichever of them the adapter uses.
     */
    private XSSentencePreviewDelegate sentenceDelegate = new XSSentencePreviewDelegate();
    /**
     * 资源下载加载对话框
     */
    private XSLoadingTextDialog mLoadingTextDialog;
    /**
     * 提交答案加载对话框
     */
    private XSLoadingDialog mLoadingDialog;

    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_xsword_preview;
    }

    @Override
    public XSWordPreviewPresenter getPresenter() {
        return new XSWordPreviewPresenter();
    }

    @Override
    public IUIOption getUIOperational() {
        return this;
    }

    @Override
    public void onInitView() {
        Intent data = getIntent();
        if (data != null) {
            sToolBar = findViewById(R.id.sToolBar);
            commitBt = findViewById(R.id.commitBt);

            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            adapter = new MultiItemAdapter();
            HashMap<Class, ItemDataDelegates> items = new HashMap<>();
            delegate = new XSWordPreviewDelegate();
            // Both delegates are registered under the same XSWordPreviewEntity key, so for a
            // sentence task the put below replaces the word delegate and the adapter has exactly
            // one delegate for the entity type.
            items.put(XSWordPreviewEntity.class, delegate);
            // The sentence part (category 2) shows its rows on this screen through the sentence delegate.
            if (mCoreHandler.isSentence()) {
                items.put(XSWordPreviewEntity.class, sentenceDelegate);
            }
            adapter.addItemDelegate(items);
            manager = new WrapperLinerLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(
                    new SpaceItemDecoration(this, 0, 1,
                            XSResourceUtil.getColor(R.color.ssound_color_e8e8e8))
            );
            recyclerView.setLayoutManager(manager);
            // With no item animator, the single-row refreshes from setItemVisible redraw in place
            // without a change animation.
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);

            // The download dialog is built before parseData(0) starts, so it already exists if
            // showLoadingDialog is called while parsing; the submit dialog is only needed once the
            // user submits.
            this.mLoadingTextDialog = XSDialogHelper.createLoadingTextDialog(this);
            mCoreHandler.parseData(0);
            this.mLoadingDialog = XSDialogHelper.createLoadingDialog(this);
        }
    }

    @Override
    public void onInitListener() {
        sToolBar.setLeftClickListener(v -> {
            showLogoutDialog();
        });
        // Both listeners share one body, so a result reaches evalSuccess from whichever delegate
        // is active; results arriving after finish() has begun are dropped.
        delegate.setListener((object, data) -> {
            if (!isFinishing()) {
                mCoreHandler.evalSuccess(object, data);
            }
        });
        sentenceDelegate.setListener((object, data) -> {
            if (!isFinishing()) {
                mCoreHandler.evalSuccess(object, data);
            }
        });
        commitBt.setOnClickListener(v -> {
            // isFastClick filters rapid repeat taps so one press does not trigger submit twice.
            if (!XSScreenUtils.isFastClick()) {
                mCoreHandler.submit();
            }
        });
    }

    @Override
    public void getData() {

    }

    @Override
    public void showErrorInfo(String errorMessage) {
        ToastUtils.showCenterToast(errorMessage);
    }

    @Override
    public void dimissDialog() {

    }

    @Override
    public void showWorkDeleteDialig() {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            XSDialogUtils.showWorkDeleteDialog(this);
        });
    }

    @Override
    public void showWorkRedoDialig(String msgFromServer) {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            XSDialogUtils.showWorkRedoDialog(this, msgFromServer);
        });
    }

    @Override
    public void showNoEnoughSpaceDialog() {
        // The dialog cannot be cancelled, so the user must choose cancel or clear cache; its title
        // says there is less than 100M of storage, and its description says the cache must be
        // cleared before answering.
        XSDialog xsDialog = XSDialogHelper.createSuccessDialog(this).setCancelable(false)
                .setNegativeButtonText(R.string.ssound_txt_add_to_class_cancel)
                .setNegativeButtonClickListener((dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButtonText(R.string.ssound_txt_clear_cache)
                .setPositiveButtonClickListener((dialog, which) -> {
                    dialog.dismiss();
                    // Clearing the app cache runs on a worker thread, and the dialog is dismissed
                    // first so it does not stay up while the cache is cleared.
                    UIThreadUtil.runOnWorkThread(() -> {
                        BuildConfigs.getInstance().clearAppCache(this);
                    });
                }).setMsgTitle("内存空间不足100M！")
                .setMsgDesc("需清除缓存才能作答")
                .create();
        xsDialog.show();
    }

    @Override
    public void showLoadingDialog() {
        mLoadingTextDialog.show();
        // A dialog's dismiss listener fires on every dismissal, so cancelDownload runs here and
        // also when dismissLoadingDialog or onDestroy closes this dialog.
        mLoadingTextDialog.setOnDismissListener(dialog -> {
            mCoreHandler.cancelDownload();
        });
    }

    @Override
    public void dismissLoadingDialog() {
        mLoadingTextDialog.dismiss();
    }

    @Override
    public void setItemVisible(int position) {
        // Rebinds only the row at position (a range of length 1), so that row's delegate redraws
        // with its updated entity.
        adapter.notifyItemRangeChanged(position, 1);
    }

    @Override
    public void setScrollEnable(boolean scrollEnable) {
        manager.setScrollEnabled(scrollEnable);
    }

    @Override
    public void setButtonEnable(boolean hasNext) {
        // Setting both enabled and clickable from the same flag keeps the commit button inert
        // whenever the presenter reports there is nothing to submit.
        commitBt.setEnabled(hasNext);
        commitBt.setClickable(hasNext);

    }

    @Override
    public void showPreviewList(List<XSWordPreviewEntity> totalList) {
        // Clearing first makes each call replace the list rather than append, so repeated calls
        // never show duplicate rows.
        adapter.clear();
        adapter.addAll(totalList);
    }

    @Override
    public void startPreview(JobCacheEntity next, boolean previewWay) {

    }


    @Override
    public void showSubmitAnswerComplete() {
        mLoadingDialog.dismiss();
    }

    @Override
    public void showSuccessScoreDialog(String category, String resultId, int score,
            boolean isRedo, boolean all) {
        // Opens the score screen with the values the presenter passes in; this screen stays open.
        ScoreMenuActivity.start(this, score, category, resultId, isRedo, all);

    }

    @Override
    public void ShowSubmitAnswerLoading() {
        mLoadingDialog.show();
    }


    /**
     * 作业全部完成，做答失败
     */
    @Override
    public void showSubmitAllTaskError() {
        // 跳外层
        CoreRouter.getInstance()
                .jumpToTaskDetail(
                        mCoreHandler.getResultId()
                        , "xs_parcelable_role_play_cmd_continue_value");
        finish(); // 结束自己
    }

    @Override
    public void showSubmitAllTaskErrorByNet() {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            XSDialogUtils.showNetCheckDialog(this);
        });
    }

    @Override
    public void startResults(PracticeSubmitEntity entity) {
        // category and score arrive as strings on the submit entity and are converted to ints
        // before routing to the record detail; this screen then finishes.
        CoreRouter.getInstance().jumpToTaskRecordDetail(entity.recordId,
                XSNumberFormatUtils.stringFormatInt(entity.category),
                XSNumberFormatUtils.stringFormatInt(entity.score), entity.memo);
        finish();
    }

    private void showLogoutDialog() {
        // Practice tasks show the warning that answers will not be saved, and other tasks show the
        // exit prompt; both buttons report analytics only for practice.
        XSDialog xsDialog = XSDialogHelper.createErrorDialog(this)
                .setMsgRes(mCoreHandler.isTypePractice() ? R.string.ssound_txt_no_save_answer : R.string.ssound_txt_is_login_out)
                .setPositiveButtonClickListener((dialog, which) -> {
                    // The positive button only dismisses the dialog, so the user stays on the list
                    // and keeps answering.
                    if (mCoreHandler.isTypePractice()) {
                        AnalyticsEventAgent.getInstance().EventPracticeContinue();
                    }
                    dialog.dismiss();
                })
                .setNegativeButtonClickListener((dialog, which) -> {
                    if (mCoreHandler.isTypePractice()) {
                        AnalyticsEventAgent.getInstance().EventPracticeExit();
                    }
                    dialog.dismiss();
                    // Only the negative button closes the screen, so leaving always needs this
                    // explicit confirmation.
                    finish();
                })
                .setCancelable(true)
                .setPositiveButtonText(R.string.ssound_txt_answer)
                .setNegativeButtonText(R.string.ssound_txt_login_out)
                .create();
        xsDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean intercepted = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so the activity does not close by default;
                // closing is left to the dialog's negative button.
                intercepted = true;
                showLogoutDialog();
                break;
            default:
                // Every other key goes to the default handling, and its result is returned
                // unchanged.
                intercepted = super.onKeyDown(keyCode, event);
                break;
        }
        return intercepted;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The submit and download dialogs are dismissed so neither is left attached to a destroyed
        // window.
        mLoadingDialog.dismiss();
        mLoadingTextDialog.dismiss();
    }
}
