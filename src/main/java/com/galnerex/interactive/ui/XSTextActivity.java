/*
 * Runs a screen where the user works through a list of text items to read aloud, with mCoreHandler
 * driving it through the XSTextUIOption callbacks. onInitView builds a RecyclerView whose only row
 * delegate handles XSTextEntity, then asks mCoreHandler to parse the task data. The callbacks then
 * set the title, list, progress, scroll position, bottom controls and dialogs. Clicks go back to
 * mCoreHandler as playSound, stopSound or saveData, and each evaluation result from the row
 * delegate is forwarded through evalSuccess. Leaving through the toolbar back button or the
 * handled keys goes through a confirmation dialog.
 */
package com.galnerex.interactive.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.adapterv1.layout.SpaceItemDecoration;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.widget.ProgressByNumberView;
import com.example.ui.widget.dialog.TipsEvalDialog;
import com.example.ui.widget.dialog.XSDialog;
import com.example.ui.widget.dialog.XSDialogHelper;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.adapter.XSTextAdapter;
import com.galnerex.interactive.ui.adapter.XSTextDelegate;
import com.galnerex.interactive.ui.adapter.XSTextEntity;
import com.galnerex.interactive.ui.presenter.XSTextPresenter;
import com.galnerex.interactive.ui.view.XSTextUIOption;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

@Route(path = "/interactive/activity_job_task_text")
public class XSTextActivity extends XSBaseActivity<XSTextPresenter> implements
        XSTextUIOption,
        View.OnClickListener {
    private SToolBar sToolBar;
    private RecyclerView recyclerView;
    /**
     * Adapter whose contents are replaced as a whole by notifyList; it renders rows through the
     * delegate registered in onInitView.
     */
    private XSTextAdapter adapter;
    private WrapperLinerLayoutManager manager;
    private TextView buttonTv;
    //重新提交
    private TextView submitAgainTv;
    private TextView titleTv;
    private ImageView stopIv;
    private ImageView playIv;
    /**
     * Row delegate kept as a field so onInitListener can attach the evaluation listener to it; it
     * is assigned in onInitView.
     */
    private XSTextDelegate delegate;
    /**
     * Confirmation dialog for leaving without saving: the negative button dismisses it and
     * finishes the activity, the positive button only dismisses it.
     */
    private XSDialog mBackNotSave;
    private ProgressByNumberView mProgressByNumberView;
    private TextView numIndexTv;
    /**
     * Created on the first showReEvalNumDialog call and reused afterwards; stays null until then.
     */
    private XSDialog reEvalDialog;//恢复重测中窗口;

    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_xstext;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the task exit to analytics on every destroy, including the finish after a
        // preview or after confirming the back dialog.
        AnalyticsEventAgent.getInstance().EventTaskExit();
    }

    @Override
    public XSTextPresenter getPresenter() {
        // Returns a new presenter on each call.
        return new XSTextPresenter();
    }

    @Override
    public IUIOption getUIOperational() {
        return this;
    }

    @Override
    public void onInitView() {
        Window window = this.getWindow();
        if (window != null) {
            // Keeps the screen on while the user reads and records.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        sToolBar = findViewById(R.id.sToolBar);
        // The tips dialog is built once and reused; the right toolbar button shows it only when it
        // is not already showing.
        final TipsEvalDialog tipsDialog = XSDialogHelper.createTipsDialog(this);
        sToolBar.setRightClickListener((View v) -> {
            if (!tipsDialog.isShowing()) {
                tipsDialog.show();
            }
        });
        recyclerView = this.findViewById(R.id.recyclerView);
        buttonTv = this.findViewById(R.id.buttonTv);
        submitAgainTv = this.findViewById(R.id.submitAgainTv);
        titleTv = this.findViewById(R.id.titleTv);
        stopIv = this.findViewById(R.id.stopIv);
        playIv = this.findViewById(R.id.playIv);
        mProgressByNumberView = this.findViewById(R.id.progressByNumView);
        numIndexTv = this.findViewById(R.id.numIndexTv);
        adapter = new XSTextAdapter();
        // Maps each item class to its delegate; only XSTextEntity is registered, so the adapter
        // renders only that row type.
        HashMap<Class, ItemDataDelegates> itemDataDelegates = new HashMap<>();
        delegate = new XSTextDelegate();
        itemDataDelegates.put(XSTextEntity.class, delegate);
        adapter.addItemDelegate(itemDataDelegates);
        manager = new WrapperLinerLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(this, 0, 15));
        recyclerView.setAdapter(adapter);
        // The adapter and layout manager are set up before this call, so any notifyList or
        // setRecyclerPosition it triggers has them ready.
        mCoreHandler.parseData();
        // Not cancelable, so only its two buttons can close it.
        mBackNotSave = XSDialogHelper.createErrorDialog(this)
                .setCancelable(false)
                .setNegativeButtonText(R.string.ssound_txt_role_play_back_sure)
                .setNegativeButtonClickListener((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setPositiveButtonText(R.string.ssound_txt_role_play_back_continue)
                .setPositiveButtonClickListener((dialog, which) -> dialog.dismiss())
                .setMsgRes(R.string.ssound_txt_role_play_not_save_dialog)
                .create();
    }

    @Override
    public void onInitListener() {
        // The left toolbar button shows the confirmation dialog instead of finishing directly, and
        // skips it if it is already up.
        sToolBar.setLeftClickListener(v -> {
            if (!mBackNotSave.isShowing()) {
                mBackNotSave.show();
            }
        });
        buttonTv.setOnClickListener(this);
        stopIv.setOnClickListener(this);
        playIv.setOnClickListener(this);
        submitAgainTv.setOnClickListener(this);
        // The listener is attached only when delegate is non-null; it is assigned in onInitView.
        if (delegate != null) {
            delegate.setListener(new XSTextDelegate.TextListener() {
                @Override
                public void evalSuccess(JSONObject object) {
                    // Results that arrive while the activity is finishing are dropped. The dialog
                    // is dismissed through ensureRunOnMainThread so the callback may come from any
                    // thread.
                    if (!isFinishing()) {
                        mCoreHandler.evalSuccess(object);
                        UIThreadUtil.ensureRunOnMainThread(() ->
                                // 评测成功后，关闭重测窗口
                                dimissReEvalDialog());
                    }
                }
            });
        }
    }

    @Override
    public void getData() {
    }

    @Override
    public void setTitleText(String sToolStr, String title) {
        sToolBar.setCenterTxt(sToolStr);
        // A null or empty title hides titleTv and clears its text; otherwise it is shown with the
        // given text.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
            titleTv.setText("");
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }
    }

    @Override
    public void notifyList(List<XSTextEntity> totalList) {
        adapter.clear();
        adapter.addAll(totalList);
    }

    @Override
    public void notifyProgress(int current, int size) {
        SpannableStringBuilder ssb;
        // For current 3 and size 10 the text is "3/10", and the span covers the length of "3", 1
        // character, so only the current number is coloured; for current 12 it covers 2
        // characters.
        ssb = new SpannableStringBuilder(current + "/" + size);
        //创建一个 ForegroundColorSpan 对象，并且设置该对象代表的文字颜色
        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(getResources().getColor(R.color.ssound_colorPrimary));
                /*
                 * 参数一；用来给ssb设置文本和前景色
				 * 参数二和参数三：规定了文字开始和结束的位置
				 * 参数四：取值如下
				 * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE  两边都不包括
				 * Spanned.SPAN_EXCLUSIVE_INCLUSIVE  不包前包后
				 * Spanned.SPAN_INCLUSIVE_EXCLUSIVE   包前不包后
				 * Spanned.SPAN_INCLUSIVE_INCLUSIVE  前后都包括
				 */
        ssb.setSpan(foregroundColorSpan, 0, String.valueOf(current).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        numIndexTv.setText(ssb);
        // Keeps the numeric progress bar in step with the "current/size" label.
        mProgressByNumberView.setCurrentNum(current);
        mProgressByNumberView.setTotalNum(size);
    }

    @Override
    public void setRecyclerPosition(int index) {
        // Offset 0 places the item at the top edge of the list.
        manager.scrollToPositionWithOffset(index, 0);
    }

    @Override
    public void startPreview(PreviewCacheEntity entity) {
        // The preview entity is stored through IntentUtils before routing, and the activity then
        // finishes, so back from the preview does not return here.
        IntentUtils.getInstance(this).putString(entity);
        CoreRouter.getInstance().jumpToTaskDetailTextPreview();
        finish();
    }

    @Override
    public void clossDialog() {
        // Closes the loading dialog that saveData opens.
        DialogUtils.closeLoadingDialog();
    }

    @Override
    public void showErrorInfo(String message) {
        ToastUtils.showCenterToast(message);
    }

    @Override
    public void showReEvalNumDialog(int errorNum, int totalNum) {
        // Builds and shows the dialog on the main thread, so this may be called from any thread.
        UIThreadUtil.ensureRunOnMainThread(() -> {
            // The Wi-Fi state picks the hint inserted into the description: on Wi-Fi it suggests
            // switching to 4G, otherwise retrying once 4G improves.
            final boolean isWifiState = XSNetUtils.isWifiState();
            String msgTitle =
                    XSResourceUtil.getString(R.string.ssound_txt_net_connect_fail, errorNum, totalNum);
            String msgDesc = XSResourceUtil.getString(
                    R.string.ssound_txt_suggest_change_net, isWifiState ? "请从WI-FI切换到4G" : "请在4G改善后重试"
            );

            // Only the first call passes isWifiState, errorNum and totalNum to showReEvalDialog.
            // Later calls update just the title and description text with the new counts.
            if (reEvalDialog == null) {
                reEvalDialog = XSDialogUtils.showReEvalDialog(this, isWifiState, errorNum, totalNum)
                        .setMsgDesc(msgDesc)
                        .setMsgTitle(msgTitle)
                        .setNegativeButtonClickListener(null)// 取消按钮-默认
                        .setNoLogoBg(true)
                        .setCancelable(false)
                        .setPositiveButton(
                                // 确定按钮：检查
                                XSResourceUtil.getString(R.string.ssound_txt_examine_net_check),
                                null
                        )
                        .create();
            } else {
                reEvalDialog.setTextTitle(msgTitle);
                reEvalDialog.setTextDesc(msgDesc);
            }

            // Shown only if not already showing, so repeated calls update the one dialog instead
            // of stacking dialogs.
            if (!reEvalDialog.isShowing()) {
                reEvalDialog.show();
            }
        });
    }

    @Override
    public void showWorkDeleteDialog() {
        // Posted to the main thread, so the presenter may call this from any thread.
        UIThreadUtil.ensureRunOnMainThread(() -> XSDialogUtils.showWorkDeleteDialog(this));
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    final void dimissReEvalDialog() {
        if (reEvalDialog != null && reEvalDialog.isShowing()) {
            reEvalDialog.dismiss();
        }
    }

    @Override
    public void reEvalComplete() {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            // Closes the retry dialog before opening the network-check dialog, so only one of them
            // is on screen.
            dimissReEvalDialog();
            XSDialogUtils.showNetCheckDialog(this);
        });
    }

    @Override
    public void setBottomState(int type, boolean isEnd) {
        switch (type) {
            // Idle state. With isEnd the start button is hidden and saving starts at once through
            // saveData; otherwise the start-reading button is shown.
            case 0:
                submitAgainTv.setVisibility(View.GONE);
                stopIv.setVisibility(View.GONE);
                playIv.setVisibility(View.GONE);
                if (isEnd) {
                    buttonTv.setVisibility(View.GONE);
                    buttonTv.setText(XSResourceUtil.getString(R.string.ssound_txt_save_answer));
                    saveData();
                } else {
                    buttonTv.setVisibility(View.VISIBLE);
                    buttonTv.setText(XSResourceUtil.getString(R.string.ssound_txt_start_read_text));
                }
                break;
            // Recording state: only stopIv is visible, with the finished background and clickable.
            case 1:
                buttonTv.setVisibility(View.GONE);
                submitAgainTv.setVisibility(View.GONE);
                stopIv.setVisibility(View.VISIBLE);
                stopIv.setBackgroundResource(R.drawable.ssound_bg_item_flow_item_finish);
                stopIv.setClickable(true);
                playIv.setVisibility(View.GONE);
                break;
            // Only the play button is visible.
            case 2:
                buttonTv.setVisibility(View.GONE);
                submitAgainTv.setVisibility(View.GONE);
                stopIv.setVisibility(View.GONE);
                playIv.setVisibility(View.VISIBLE);
                break;
            // Everything is hidden, and stopIv gets the unfinished background and is not
            // clickable.
            case 3:
                buttonTv.setVisibility(View.GONE);
                submitAgainTv.setVisibility(View.GONE);
                stopIv.setVisibility(View.GONE);
                stopIv.setBackgroundResource(R.drawable.ssound_bg_item_flow_item_un_finish);
                stopIv.setClickable(false);
                playIv.setVisibility(View.GONE);
                break;
            // Only the resubmit button is visible, so the user can retry the save; stopIv is reset
            // as in case 3.
            case 4:
                buttonTv.setVisibility(View.GONE);
                submitAgainTv.setVisibility(View.VISIBLE);
                stopIv.setVisibility(View.GONE);
                stopIv.setBackgroundResource(R.drawable.ssound_bg_item_flow_item_un_finish);
                stopIv.setClickable(false);
                playIv.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The start button and the play button both start playback through playSound.
        if (id == R.id.buttonTv || id == R.id.playIv) {
            //播放
            mCoreHandler.playSound();
        } else if (id == R.id.stopIv) {
            //停止录音
            mCoreHandler.stopSound();
        } else if (id == R.id.submitAgainTv) {
            // Resubmitting runs the same save path, loading dialog included.
            saveData();
        }
    }

    private void saveData() {
        // 显示保存中提示
        DialogUtils.showLoadingDialog(this, XSResourceUtil.getString(R.string.ssound_txt_save_answer));
        mCoreHandler.saveData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean state;
        switch (keyCode) {
            // Home, back and notification keys show the confirmation dialog and consume the event;
            // all other keys go to the default handling.
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_NOTIFICATION:
                mBackNotSave.show();
                state = true;
                break;
            default:
                state = super.onKeyDown(keyCode, event);
                break;
        }
        return state;
    }
}
