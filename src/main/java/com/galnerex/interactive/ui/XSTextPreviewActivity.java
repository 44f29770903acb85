/*
 * Shows a vertical list of text-preview items, each drawn by XSTextPreviewDelegate, with a commit
 * button that saves the answers. The activity implements XSWordPreviewUIOption, so mCoreHandler
 * drives it through callbacks: showPreviewList fills the adapter, setScrollEnable and
 * setButtonEnable lock or unlock input, setItemVisible redraws one row, and startPreview,
 * startResults or showSubmitAllTaskError leave the screen. onInitListener uses sToolBar, commitBt
 * and delegate, which are assigned in onInitView, so it must run after it. The back key and the
 * toolbar's left button both open the same leave-confirmation dialog instead of closing the screen
 * directly.
 */
package com.galnerex.interactive.ui;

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
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.practice.entity.PracticeSubmitEntity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.adapter.XSTextPreviewDelegate;
import com.galnerex.interactive.ui.adapter.XSWordPreviewEntity;
import com.galnerex.interactive.ui.interactive.ScoreMenuActivity;
import com.galnerex.interactive.ui.presenter.XSWordPreviewPresenter;
import com.galnerex.interactive.ui.view.XSWordPreviewUIOption;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * ARouter registers the activity under this path so other modules can open it by path.
 */
@Route(path = "/interactive/activity_job_task_text_preview")
public class XSTextPreviewActivity extends XSBaseActivity<XSWordPreviewPresenter> implements XSWordPreviewUIOption {
    private SToolBar sToolBar;
    private Button commitBt;
    private MultiItemAdapter adapter;
    /**
     * Kept as a field so setScrollEnable can switch list scrolling on and off later.
     */
    private WrapperLinerLayoutManager manager;
    /**
     * Shown and hidden by ShowSubmitAnswerLoading and showSubmitAnswerComplete during answer
     * submission.
     */
    private XSLoadingDialog mLoadingDialog;
    /**
     * The download-progress dialog; whenever it is dismissed, the pending download is cancelled
     * (see showLoadingDialog).
     */
    private XSLoadingTextDialog mLoadingTextDialog;
    private XSTextPreviewDelegate delegate;

    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_xstext_preview;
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
        sToolBar = findViewById(R.id.sToolBar);
        commitBt = findViewById(R.id.commitBt);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MultiItemAdapter();
        // Delegates are keyed by item class, and only XSWordPreviewEntity is registered, so the
        // adapter expects the list to hold only that type.
        HashMap<Class, ItemDataDelegates> itemDataDelegates = new HashMap<>();
        delegate = new XSTextPreviewDelegate();
        itemDataDelegates.put(XSWordPreviewEntity.class, delegate);
        adapter.addItemDelegate(itemDataDelegates);
        manager = new WrapperLinerLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(
                new SpaceItemDecoration(
                        this, 0, 1, XSResourceUtil.getColor(R.color.ssound_color_e8e8e8)));
        recyclerView.setLayoutManager(manager);
        // With no item animator, the single-row refreshes from setItemVisible redraw in place
        // without the default change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // The text dialog is created before parseDataForText runs, so a showLoadingDialog callback
        // triggered by that call finds it ready.
        mLoadingTextDialog = XSDialogHelper.createLoadingTextDialog(this);
        mCoreHandler.parseDataForText();
        mLoadingDialog = XSDialogHelper.createLoadingDialog(this);
    }

    @Override
    public void onInitListener() {
        sToolBar.setLeftClickListener(view -> showLogoutDialog());
        commitBt.setOnClickListener(v -> {
            // This blocking dialog is closed by dimissDialog, showPreviewList or startPreview.
            DialogUtils.showLoadingDialog(XSTextPreviewActivity.this, XSResourceUtil.getString(R.string.ssound_txt_save_answer));
            mCoreHandler.saveDataForText(true);
        });
        delegate.setListener(new XSTextPreviewDelegate.PreviewListener() {
            @Override
            public void evalSuccess(JSONObject object, XSWordPreviewEntity data) {
                // Delegate callbacks can arrive after the activity has started finishing, so they
                // are dropped at that point rather than forwarded to mCoreHandler.
                if (!isFinishing()) {
                    mCoreHandler.evalSuccess(object, data);
                }
            }

            @Override
            public void showInfo(String info) {
                if (!isFinishing()) {
                    showErrorInfo(info);
                }
            }
        });

    }

    @Override
    public void getData() {

    }

    @Override
    public void showErrorInfo(String info) {
        ToastUtils.showCenterToast(info);
    }

    @Override
    public void dimissDialog() {
        DialogUtils.closeLoadingDialog();
    }

    @Override
    public void showWorkDeleteDialig() {
        // The dialog is posted to the main thread because this callback may be invoked from a
        // worker thread.
        UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
            @Override
            public void action() {
                XSDialogUtils.showWorkDeleteDialog(XSTextPreviewActivity.this);
            }
        });
    }

    @Override
    public void showWorkRedoDialig(final String result) {
        UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
            @Override
            public void action() {
                XSDialogUtils.showWorkRedoDialog(XSTextPreviewActivity.this, result);
            }
        });
    }

    @Override
    public void showNoEnoughSpaceDialog() {
        // The dialog cannot be cancelled, so the user must pick either cancel or clear cache.
        XSDialog xsDialog = XSDialogHelper.createSuccessDialog(this)
                .setCancelable(false)
                .setNegativeButtonText(R.string.ssound_txt_add_to_class_cancel)
                .setNegativeButtonClickListener((dialog, which) -> dialog.dismiss())
                .setPositiveButtonText(R.string.ssound_txt_clear_cache)
                .setPositiveButtonClickListener((dialog, which) -> {
                    dialog.dismiss();
                    // Clearing the cache is sent to a worker thread so the file work does not
                    // block the UI.
                    UIThreadUtil.runOnWorkThread(new UIThreadUtil.OnMainAction() {
                        @Override
                        public void action() {
                            BuildConfigs.getInstance().clearAppCache(XSTextPreviewActivity.this);
                        }
                    });
                })
                .setMsgTitle("内存空间不足100M！")
                .setMsgDesc("需清除缓存才能作答")
                .create();
        xsDialog.show();
    }

    @Override
    public void showLoadingDialog() {
        mLoadingTextDialog.show();
        // The listener runs on every dismissal, including one from dismissLoadingDialog, so each
        // dismissal also calls cancelDownload.
        mLoadingTextDialog.setOnDismissListener(dialog -> {
            mCoreHandler.cancelDownload();
        });
    }

    @Override
    public void dismissLoadingDialog() {
        mLoadingTextDialog.dismiss();
    }

    @Override
    public void setScrollEnable(boolean isScrollEnable) {
        manager.setScrollEnabled(isScrollEnable);
    }

    @Override
    public void setButtonEnable(boolean isButtonEnable) {
        // Both enabled and clickable are set, so a disabled button neither looks active nor
        // accepts taps.
        commitBt.setEnabled(isButtonEnable);
        commitBt.setClickable(isButtonEnable);
    }

    @Override
    public void setItemVisible(int index) {
        // Only the single row at index is rebound, and index must be a valid adapter position.
        adapter.notifyItemRangeChanged(index, 1);
    }

    @Override
    public void showPreviewList(List<XSWordPreviewEntity> totalList) {
        DialogUtils.closeLoadingDialog();
        // The list is replaced as a whole rather than merged, so calling this again with the same
        // items does not duplicate rows.
        adapter.clear();
        adapter.addAll(totalList);
    }

    @Override
    public void startPreview(JobCacheEntity entity, boolean flag) {
        DialogUtils.closeLoadingDialog();
        // Only when flag is false does it store the entity in IntentUtils, open the text
        // task-detail screen and finish; when flag is true it just closes the loading dialog.
        if (!flag) {
            IntentUtils.getInstance(this).putString(entity);
            CoreRouter.getInstance().jumpToTaskDetailText();
            finish();
        }
    }

    @Override
    public void startResults(PracticeSubmitEntity entity) {

    }

    /**
     * The positive button keeps the user on this screen, while the negative button dismisses the
     * dialog and finishes the activity.
     */
    private void showLogoutDialog() {
        XSDialog xsDialog = XSDialogHelper.createErrorDialog(this)
                .setMsgRes(R.string.ssound_txt_is_login_out)
                .setPositiveButtonClickListener((dialog, which) -> {
                    dialog.dismiss();
                })
                .setNegativeButtonClickListener((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setCancelable(true)
                .setPositiveButtonText(R.string.ssound_txt_answer)
                .setNegativeButtonText(R.string.ssound_txt_login_out).create();
        xsDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the default finish does not happen and the
        // confirmation dialog decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLogoutDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showSubmitAnswerComplete() {
        mLoadingDialog.dismiss();
    }

    @Override
    public void showSuccessScoreDialog(String category, String resultId, int totalScore, boolean isRedo, boolean isCompleteAll) {
        // ScoreMenuActivity opens on top of this screen, and this activity is not finished here.
        ScoreMenuActivity.start(this, totalScore, category, resultId, isRedo, isCompleteAll);
    }

    @Override
    public void ShowSubmitAnswerLoading() {
        mLoadingDialog.show();
    }

    @Override
    public void showSubmitAllTaskError() {
        // Opens the task detail for mCoreHandler's result id with a fixed command string, then
        // closes this screen.
        CoreRouter.getInstance().jumpToTaskDetail(mCoreHandler.getResultId(),
                "xs_parcelable_role_play_cmd_continue_value");
        finish();
    }

    @Override
    public void showSubmitAllTaskErrorByNet() {
        // Posted to the main thread like the other dialog callbacks, because this one may come
        // from a network thread.
        UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
            @Override
            public void action() {
                XSDialogUtils.showNetCheckDialog(XSTextPreviewActivity.this);
            }
        });
    }
}
