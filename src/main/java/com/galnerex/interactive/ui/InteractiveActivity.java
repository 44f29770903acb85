/*
 * Shows a list of interactive assignment items and hands all loading, item taps, downloads and
 * submission to mCoreHandler, while implementing the XSInteractiveUIOption callbacks that report
 * results back to this screen. Practice mode, read from mCoreHandler.isTypePractice(), is fixed
 * during onInitView and picks the item delegate, a two-column grid or linear list, and whether the
 * submit bar and background image appear. Swipe refresh, the refresh text view, new intents and
 * event bus messages all lead to onRefresh or requestData. Load callbacks then switch the screen
 * among its loading, no-network and content panels and fill or clear the adapter.
 */
package com.galnerex.interactive.ui;

import android.Manifest;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.adapterv1.layout.WrapperGridLayoutManager;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.utils.CollectionUtils;
import com.example.ui.widget.dialog.XSDialog;
import com.example.ui.widget.dialog.XSDialogHelper;
import com.example.ui.widget.dialog.XSDownloadProgressDialog;
import com.example.ui.widget.dialog.XSLoadingDialog;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSActivityManager;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.ixnevel.corelib.utils.permission.PermissionHelp;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.adapter.XSInteractiveAdapter;
import com.galnerex.interactive.ui.adapter.XSInteractiveEntity;
import com.galnerex.interactive.ui.adapter.XSInteractiveItemDelegate;
import com.galnerex.interactive.ui.adapter.XSInteractiveItemEntity;
import com.galnerex.interactive.ui.adapter.XSPracticeInteractiveItemDelegate;
import com.galnerex.interactive.ui.presenter.XSInteractivePresenter;
import com.galnerex.interactive.ui.view.XSInteractiveUIOption;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;

import java.util.HashMap;
import java.util.List;

/**
 * Description：交互作业detail
 */
@Route(path = "/interactive/activity_interactive_task")
public class InteractiveActivity extends XSBaseActivity<XSInteractivePresenter> implements XSInteractiveUIOption, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Used only for the debug log in onNewIntent.
     */
    private static final String TAG = InteractiveActivity.class.getSimpleName();
    private SToolBar mSToolBar;
    private XSInteractiveAdapter mAdapter;
    private View mBtnSubmit;
    private View mLoadingView;
    private View mNoNet;
    private SwipeRefreshLayout mSwfRefresh;
    /**
     * Set on the first showWorkRequireDialog call and never reset here, so that dialog appears at
     * most once for this activity instance.
     */
    private boolean isShow;
    private XSLoadingDialog mLoadingDialog;
    private View mContentRl;
    private XSDownloadProgressDialog mDownloadProgressDialog;

    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_layout_interactive;
    }

    @Override
    public XSInteractivePresenter getPresenter() {
        // mCoreHandler is built from the launch intent; a later intent delivered to onNewIntent
        // only forwards its result id and command, not the whole intent.
        return new XSInteractivePresenter(getIntent());
    }

    @Override
    public XSInteractiveUIOption getUIOperational() {
        return this;
    }

    @Override
    public void onInitView() {
        mLoadingView = findViewById(R.id.loading_view);
        mNoNet = findViewById(R.id.no_net_layout);
        mContentRl = findViewById(R.id.contentRl);
        RecyclerView rvContent = findViewById(R.id.id_interactive_job_detail_rv);
        mAdapter = new XSInteractiveAdapter();
        HashMap<Class, ItemDataDelegates> dataDelegatesHashMap = new HashMap<>();
        // The delegate is chosen once, so every XSInteractiveItemEntity in this list is drawn by
        // the same delegate, whatever its own isPractice flag says.
        ItemDataDelegates itemDelegate = mCoreHandler.isTypePractice() ? new XSPracticeInteractiveItemDelegate() : new XSInteractiveItemDelegate();
        dataDelegatesHashMap.put(XSInteractiveItemEntity.class, itemDelegate);
        mAdapter.addItemDelegate(dataDelegatesHashMap);
        rvContent.setAdapter(mAdapter);
        // The layout manager is chosen by the same practice check as the delegate above, so a
        // practice list gets a two-column grid and any other list gets a single column.
        rvContent.setLayoutManager(mCoreHandler.isTypePractice() ? new WrapperGridLayoutManager(this, 2) : new WrapperLinerLayoutManager(this));
        mSToolBar = findViewById(R.id.id_interactive_job_detail_tool_bar);
        mSToolBar.setLeftClickListener(view -> onBackPressed());
        mBtnSubmit = findViewById(R.id.id_interactive_btn_submit);
        mSwfRefresh = findViewById(R.id.id_interactive_swf_refresh);
        mSwfRefresh.setOnRefreshListener(this);
        mSwfRefresh.setColorSchemeColors(XSResourceUtil.getColor(R.color.ssound_colorPrimary));
        mAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Object>() {
            @Override
            public void onClick(View view, BaseRecyclerAdapter.BaseViewHolder holder, Object data, int position) {
                // Fast repeat taps are dropped. A tap acts only after RECORD_AUDIO is granted, and
                // then the item's own isPractice flag picks the handler, not the screen-wide mode;
                // data of any other type is ignored.
                if (!XSScreenUtils.isFastClick()) {
                    PermissionHelp.with(InteractiveActivity.this)
                            .permissions(new String[]{Manifest.permission.RECORD_AUDIO})
                            .request(() -> {
                                if (data instanceof XSInteractiveItemEntity) {
                                    if (((XSInteractiveItemEntity) data).isPractice) {
                                        mCoreHandler.handlePracticeInteractiveItemClick((XSInteractiveItemEntity) data);
                                    } else {
                                        mCoreHandler.handleInteractiveItemClick((XSInteractiveItemEntity) data);
                                    }
                                }
                            });
                }
            }

            // Long presses are left without effect.
            @Override
            public void onLongClick(View view, BaseRecyclerAdapter.BaseViewHolder holder, Object data, int position) {

            }
        });
        mDownloadProgressDialog = new XSDownloadProgressDialog(this);
        mLoadingDialog = XSDialogHelper.createLoadingDialog(this);
        // Whether this button can be pressed is set by showSubmitAble, so submission is only
        // reachable once mCoreHandler reports every task complete.
        mBtnSubmit.setOnClickListener(view -> mCoreHandler.handleSubmitAllTasks());
        // Tapping this view runs the same path as a swipe: spinner on, then a fresh data request.
        findViewById(R.id.text_fresh_homework).setOnClickListener(view -> onRefresh());
        // setLayoutInfo needs mContentRl, which was found above. showLoadingView then hides the
        // content until a load callback switches panels.
        setLayoutInfo();
        showLoadingView();

    }

    private void showLoadingView() {
        setLayoutStatus(0);
    }

    private void showNoNet() {
        setLayoutStatus(1);
    }

    private void showContent() {
        setLayoutStatus(2);
    }

    /**
     * Each of 0 (loading), 1 (no network) and 2 (content) shows one panel and hides the other two.
     * Any other value hides all three.
     */
    private void setLayoutStatus(int type) {
        mLoadingView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        mNoNet.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        mContentRl.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Practice mode hides the submit area and the background image and gives the content a flat
     * background colour instead.
     */
    private void setLayoutInfo() {
        findViewById(R.id.id_interactive_fl_submit).setVisibility(mCoreHandler.isTypePractice() ? View.GONE : View.VISIBLE);
        findViewById(R.id.bgIv).setVisibility(mCoreHandler.isTypePractice() ? View.GONE : View.VISIBLE);
        if (mCoreHandler.isTypePractice()) {
            mContentRl.setBackgroundColor(XSResourceUtil.getColor(R.color.ssound_color_f9f9f9));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The result id is passed on before the command is acted on, so a refresh started by the
        // command below already sees the new id. An unknown or empty command does nothing.
        if (intent != null) {
            Log.d(TAG, "onNewIntent() called with: intent = [" + intent + "]");
            String cmd = intent.getStringExtra("xs_parcelable_role_play_cmd_continue");
            String resultId = intent.getStringExtra(XSInteractivePresenter.EXTRA_RESULT_ID);
            if (!TextUtils.isEmpty(resultId)) {
                mCoreHandler.updataResultId(resultId);
            }
            if (!TextUtils.isEmpty(cmd)) {
                switch (cmd) {
                    // This value arms auto start and then refreshes, the same as event 20. The
                    // "_1" value below only refreshes.
                    case "xs_parcelable_role_play_cmd_continue_value":
                        handleEventSubmitOneContinue();
                        break;
                    case "xs_parcelable_role_play_cmd_continue_value_1":
                        onRefresh();
                        break;
                }
            }
        }

    }

    @Override
    public void onInitListener() {

    }

    @Override
    public void getData() {
        mCoreHandler.requestData();
    }

    /**
     * Event 20 arms auto start and refreshes, 21 only refreshes, and 24 requests data without
     * showing the swipe spinner. Other event types are ignored.
     */
    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        switch (event.eventType) {
            case 20:
                handleEventSubmitOneContinue();
                break;
            case 21:
                handleEventSubmitOneBackToList();
                break;
            case 24:
                mCoreHandler.requestData();
                break;
        }

    }

    private void handleEventSubmitOneBackToList() {
        onRefresh();
    }

    private void handleEventSubmitOneContinue() {
        // Auto start is set before the refresh, so the flag is already in place when the new data
        // request runs.
        mCoreHandler.setAutoStart(true);
        onRefresh();
    }


    @Override
    public void showLoadCompleteUI() {
        // Stops the spinner that onRefresh started.
        mSwfRefresh.setRefreshing(false);
    }

    @Override
    public void showLoadSuccessUI(XSInteractiveEntity xsInteractiveEntity) {
        // The content panel is shown even for a null entity. A null entity empties the list. A
        // non-empty list replaces the old items. An empty list keeps the previous items and only
        // shows a toast.
        showContent();
        if (xsInteractiveEntity != null) {
            mSToolBar.setCenterTxt(xsInteractiveEntity.title);
            List<XSInteractiveItemEntity> list = xsInteractiveEntity.list;
            if (CollectionUtils.isNotEmpty(list)) {
                mAdapter.clear();
                mAdapter.normalState();
                mAdapter.addAll(list);
            } else {
                ToastUtils.showCenterToast("暂无数据,到别处看看吧");
            }
        } else {
            mAdapter.clear();
            mAdapter.normalState();
        }
    }

    @Override
    public void showLoadingDialog() {
        // The dismiss listener is set again on every call. Whenever this dialog reports a dismiss,
        // including one through dismissLoadingDialog, mCoreHandler.cancelDownload runs.
        mDownloadProgressDialog.show();
        mDownloadProgressDialog.setOnDismissListener(dialog -> mCoreHandler.cancelDownload());
    }

    @Override
    public void showDownloadAudioFailed() {
        ToastUtils.showCenterToast("音频下载失败");
    }

    @Override
    public void downloadProgress(String str) {
        // The progress text is shown exactly as mCoreHandler formats it.
        mDownloadProgressDialog.setProgress(str);
    }

    @Override
    public void dismissLoadingDialog() {
        mDownloadProgressDialog.dismiss();
    }

    @Override
    public void showNoEnoughSpaceDialog() {
        XSDialog xsDialog = XSDialogHelper.createSuccessDialog(this)
                .setCancelable(false)
                .setNegativeButtonText(R.string.ssound_txt_add_to_class_cancel)
                .setNegativeButtonClickListener((dialog, which) -> dialog.dismiss())
                .setPositiveButtonText(R.string.ssound_txt_clear_cache)
                .setPositiveButtonClickListener((dialog, which) -> {
                    // The dialog closes first, and the cache is then cleared on a worker thread,
                    // so the UI thread never waits on file deletion. Neither choice reloads data
                    // or retries the download.
                    dialog.dismiss();
                    UIThreadUtil.runOnWorkThread(()-> {
                        BuildConfigs.getInstance().clearAppCache(InteractiveActivity.this);
                    });
                }).setMsgTitle("内存空间不足100M！")
                .setMsgDesc("需清除缓存才能作答").create();
        xsDialog.show();
    }

    @Override
    public void showMakeSureDownloadDialog(XSInteractiveItemEntity data) {
        XSDialog xsDialog = XSDialogHelper.createDownloadDialog(this)
                .setCancelable(false)
                .setNegativeButtonText(R.string.ssound_txt_add_to_class_cancel)
                .setNegativeButtonClickListener((dialog, which) -> dialog.dismiss())
                .setPositiveButtonText(R.string.ssound_txt_download_continue)
                .setPositiveButtonClickListener((dialog, which) -> {
                    // Confirming keeps the same item and continues through prepareDataByTraffic,
                    // accepting mobile data. Cancelling only closes the dialog.
                    dialog.dismiss();
                    mCoreHandler.prepareDataByTraffic(data);
                }).setMsgTitle("当前是非WiFi网络！")
                .setMsgDesc("是否使用流量继续下载？").create();
        xsDialog.show();
    }

    @Override
    public void showNoNetDialog() {
        ToastUtils.showCenterToast(XSResourceUtil.getString(R.string.ssound_no_net));
    }

    @Override
    public void showLoadingDataDialog() {
        mLoadingDialog.show();
    }

    @Override
    public void dismissLoadingDataDialog() {
        mLoadingDialog.dismiss();
    }

    @Override
    public void showWorkDeleteDialog() {
        // These two dialogs are routed through ensureRunOnMainThread, so callers may report
        // deletion or redo from a background thread.
        UIThreadUtil.ensureRunOnMainThread(() -> XSDialogUtils.showWorkDeleteDialog(InteractiveActivity.this));
    }

    @Override
    public void showWorkRedoDialig(String result) {
        UIThreadUtil.ensureRunOnMainThread(() -> XSDialogUtils.showWorkRedoDialog(InteractiveActivity.this, result));
    }

    @Override
    public void showSubmitAble(boolean isCompleteAll) {
        // The submit button is enabled only when mCoreHandler reports all tasks complete.
        mBtnSubmit.setEnabled(isCompleteAll);
    }

    @Override
    public void showSubmitAllTaskError() {

    }

    @Override
    public void showSubmitAllComplete(String resultId) {
        // After a successful submit, this opens the record detail for the returned result id,
        // posts event 23 to other listeners, then finishes every activity except the main and
        // record detail ones, which closes this screen too.
        CoreRouter.getInstance().jumpToTaskRecordDetail(resultId);
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(23));
        XSActivityManager.singleInstance().finishAllExceptMainAndRecordDetail();
    }

    @Override
    public void showWorkRequireDialog(String require, String redoNumber) {
        // Later calls are ignored once isShow is true, even with different require or redoNumber
        // values.
        if (!isShow) {
            isShow = true;
            XSDialogUtils.showWorkRequireDialog(this, require, redoNumber);
        }
    }

    @Override
    public void showLoadError() {
        // With a network present, the error is only a toast, and the current panel stays as it is,
        // which on first load is still the loading view. Without a network, the no-network panel
        // replaces it.
        if (XSNetUtils.isNetAvailableFast()) {
            ToastUtils.showCenterToast("暂无内容");
        } else {
            showNoNet();
        }

    }

    @Override
    public void onRefresh() {
        // The spinner is turned off again only through showLoadCompleteUI.
        mSwfRefresh.setRefreshing(true);
        mCoreHandler.requestData();
    }

}
