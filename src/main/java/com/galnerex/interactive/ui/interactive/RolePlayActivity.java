/*
 * Runs the role-play screen. A chat-style list of RolePlayItem rows is driven by mCoreHandler,
 * which plays lines, records the learner and reports back through the XSRolePlayUIOption callbacks
 * below. The callbacks refresh single rows, switch the bottom bar, and show dialogs for role info,
 * leaving without saving and scoring retries. getData loads the content and builds the leave
 * dialog, which the toolbar and key handlers assume exists. The label of mTvAutoPlay doubles as
 * the state of auto playback: the click handler, isBtnPause, showPlayComplete and event 22 all
 * read or reset that text.
 */
package com.galnerex.interactive.ui.interactive;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.adapterv1.defaults.EmptyDelegate;
import com.example.ui.adapterv1.defaults.EmptyEntity;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.widget.RecordProgress2;
import com.example.ui.widget.dialog.TipsEvalDialog;
import com.example.ui.widget.dialog.XSDialog;
import com.example.ui.widget.dialog.XSDialogHelper;
import com.example.ui.widget.dialog.XSNoLogoDialog;
import com.example.ui.widget.progress.interactive.XSInteractiveJobProcessView;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.adapter.roleplay.RolePlayItem;
import com.galnerex.interactive.ui.adapter.roleplay.RolePlayItemDelegate;
import com.galnerex.interactive.ui.adapter.roleplay.XSRolePlayAdapter;
import com.galnerex.interactive.ui.presenter.XSRolePlayPresenter;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.interactive.ui.view.XSRolePlayUIOption;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc 角色扮演
 */
@Route(path = "/interactive/activity_job_task_role_play")
public class RolePlayActivity extends XSBaseActivity<XSRolePlayPresenter> implements XSRolePlayUIOption {

    private SToolBar mSToolBar;
    private RecyclerView mRvContent;
    private XSInteractiveJobProcessView mPbView;
    private TextView mTvAutoPlay;
    private View mViewBottom, mLLStartPlay, mLLAutoPlay;
    private ImageView mIvPlayControll, ivFastRead;
    private TextView tvFastRead, tvRolePlayControl;
    /**
     * Holds RolePlayItem rows; the callbacks refresh them by adapter position, so those positions
     * must match the item indices mCoreHandler reports.
     */
    private XSRolePlayAdapter mAdapter;
    private LinearLayout llFastRead;
    /**
     * Created once on the first retry report and reused after that; only its title and description
     * are updated on later reports.
     */
    private XSDialog reEvalDialog;
    /**
     * Kept as a field because makeItemCanVisible reads the fully visible range from it, and event
     * 22 resets its stack-from-end flag.
     */
    private WrapperLinerLayoutManager layoutManager;
    /*返回不保存提示*/
    private XSDialog mBackNotSave;

    @Override
    public int getLayoutID() {
        // Every view id looked up in onInitView and in the row callbacks must exist in this
        // layout.
        return R.layout.ssound_activity_layout_role_play;
    }

    @Override
    public XSRolePlayPresenter getPresenter() {
        return new XSRolePlayPresenter();
    }

    @Override
    public IUIOption getUIOperational() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mCoreHandler.isPractice()) {
            AnalyticsEventAgent.getInstance().EventTaskExit();
        }
    }

    @Override
    public void onInitView() {
        // The screen is kept on for the whole session, because playback and recording can run for
        // a long time without a touch.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        mSToolBar = findViewById(R.id.id_interactive_role_play_tool_bar);
        final TipsEvalDialog tipsEvalDialog = XSDialogHelper.createTipsDialog(this);
        // mBackNotSave is only built in getData, so this listener depends on getData having run
        // before the first tap.
        mSToolBar.setLeftClickListener(v -> {
            if (!mBackNotSave.isShowing()) {
                mBackNotSave.show();
            }
        });
        mSToolBar.setRightClickListener(v -> {
            if (!tipsEvalDialog.isShowing()) {
                tipsEvalDialog.show();
            }
        });
        mRvContent = findViewById(R.id.interactive_role_play_content);
        mAdapter = new XSRolePlayAdapter();
        EmptyEntity emptyData = new EmptyEntity();
        // The empty layout is shown while the adapter holds no rows, for example before loadData
        // delivers the list.
        EmptyDelegate emptyDelegate = EmptyDelegate.createNormalRecordRecordEmpty();
        emptyData.tipsRes = R.string.ssound_string_base_empty_title;
        Pair<EmptyEntity, EmptyDelegate> pair = Pair.create(emptyData, emptyDelegate);
        mAdapter.setEmptyLayout(pair);
        // Maps the RolePlayItem class to its delegate; any other item type added to the adapter
        // would have no delegate to bind it.
        HashMap<Class, ItemDataDelegates> itemDataDelegates = new HashMap<>();
        itemDataDelegates.put(RolePlayItem.class, new RolePlayItemDelegate());
        mAdapter.addItemDelegate(itemDataDelegates);
        layoutManager = new WrapperLinerLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRvContent.setLayoutManager(layoutManager);
        mRvContent.setAdapter(mAdapter);

        mPbView = findViewById(R.id.id_interactive_role_play_process);
        mTvAutoPlay = findViewById(R.id.id_interactive_role_play_auto);
        mLLStartPlay = findViewById(R.id.id_interactive_role_play_start_ll);
        mLLAutoPlay = findViewById(R.id.id_interactive_role_play_auto_ll);
        mViewBottom = findViewById(R.id.id_interactive_role_play_auto_bottom);
        mIvPlayControll = findViewById(R.id.id_interactive_role_play_iv_control);
        ivFastRead = findViewById(R.id.ivFastRead);//倍速播放
        llFastRead = findViewById(R.id.llFastRead);
        tvFastRead = findViewById(R.id.tvFastRead);
        tvRolePlayControl = findViewById(R.id.tvRolePlayControl);
    }

    private void dismissBacNotSaveDialog() {
        if (mBackNotSave != null && mBackNotSave.isShowing()) {
            mBackNotSave.dismiss();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // Back, Home and Notification keys are consumed and open the leave dialog instead. The
        // screen then closes only through that dialog's confirm button.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_NOTIFICATION:
                mBackNotSave.show();
                b = true;
                break;
            default:
                b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /*点击暂停按钮之后底部语言展示*/
    private void bottomToPlay() {
        // Sets the bar to its paused look: play icon, label "播放" (play), and the speed option
        // hidden, since speed only matters while audio runs.
        mIvPlayControll.setImageResource(R.drawable.ssound_ic_video_player);
        tvRolePlayControl.setText("播放");
        llFastRead.setVisibility(View.GONE);
    }

    /*点击播放或者开始语音后显示*/
    private void bottomToPause() {
        // Mirror of bottomToPlay: stop icon, label "暂停" (pause), and the speed option shown again.
        mIvPlayControll.setImageResource(R.drawable.ssound_ic_video_stop);
        tvRolePlayControl.setText("暂停");
        llFastRead.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInitListener() {
        // Toggles fast playback in mCoreHandler, then reads the new state back rather than
        // assuming it flipped. In fast mode the icon is disabled and the label turns the primary
        // color; otherwise it returns to grey.
        llFastRead.setOnClickListener(v -> {
            if (XSScreenUtils.isFastClick()) {
                return;
            }
            mCoreHandler.changeFastReadStatus();
            boolean fastRead = mCoreHandler.isFastRead();
            if (fastRead) {
                ivFastRead.setEnabled(false);
                tvFastRead.setTextColor(XSResourceUtil.getColor(R.color.ssound_colorPrimary));
            } else {
                ivFastRead.setEnabled(true);
                tvFastRead.setTextColor(XSResourceUtil.getColor(R.color.ssound_color_999999));
            }
        });
        // The bar is drawn from isPause() read after performPlayControl(), so it follows the real
        // state even if the call did not toggle.
        mIvPlayControll.setOnClickListener(v -> {
            if (XSScreenUtils.isFastClick()) {
                return;
            }
            mCoreHandler.performPlayControl();
            boolean paused = mCoreHandler.isPause();
            if (paused) {
                bottomToPlay();
            } else {
                bottomToPause();
            }
        });

        // Labels are read once so the click handler below can compare them with the current text
        // of mTvAutoPlay.
        final String pause = XSResourceUtil.getString(R.string.ssound_txt_interactive_role_play_pause);
        final String autoStart = XSResourceUtil.getString(R.string.ssound_txt_interactive_play_auto);
        final String autoContinue = XSResourceUtil.getString(R.string.ssound_txt_interactive_play_auto_continue);
        // Works as a three-state switch keyed on the shown label. "Pause" pauses and shows
        // "continue"; "continue" resumes and shows "pause"; the start label restarts the whole
        // role play and shows "pause". Any other text does nothing.
        mLLAutoPlay.setOnClickListener(v -> {
            if (XSScreenUtils.isFastClick()) {
                return;
            }
            String content = "" + mTvAutoPlay.getText();
            if (TextUtils.equals(pause, content)) {// 暂停
                mCoreHandler.handlePausePlay();
                autoTvContinue();
            } else if (TextUtils.equals(content, autoContinue)) {// 继续
                mCoreHandler.handleContinuePlay();
                autoTvPause();
            } else if (TextUtils.equals(content, autoStart)) {
                mCoreHandler.reRolePlay();
                autoTvPause();
            }
        });

        // Opens the role info dialog only when mCoreHandler has role text; an empty or null string
        // ignores the tap.
        mLLStartPlay.setOnClickListener(v -> {
            String currRoleInfo = mCoreHandler.getCurrRoleInfo();
            if (TextUtils.isEmpty(currRoleInfo)) {
                return;
            }
            showRoleInfoDialog(currRoleInfo);
        });

    }

    private void showRoleInfoDialog(String currRoleInfo) {
        // The dialog cannot be cancelled, so the button is the only way on. Its label reads "next
        // role" when mCoreHandler is on the second role, and "start" otherwise.
        XSNoLogoDialog roleInfoDialog = XSDialogHelper.createNoDialog(this)
                .setMsgTitle(currRoleInfo)
                .setMsgSystem(getString(R.string.ssound_txt_interactive_current_role_info))
                .setPositiveButton(mCoreHandler.isSecondRole() ? getString(R.string.ssound_txt_interactive_next_role_info) : XSResourceUtil.getString(R.string.ssound_txt_interactive_start_role_info), (dialog, which) -> {
                    dialog.dismiss();
                    // Auto playback is paused and the list brought back to row 0 before recording
                    // begins. The 200 ms delay gives the smooth scroll time to start. canOptionUI
                    // guards against the screen having closed during that delay.
                    mCoreHandler.handlePausePlay();
                    //保证显示第0项
                    if (!mAdapter.isEmptyData()) {
                        scrollTo(0);
                    }
                    if (mRvContent != null) {
                        UIThreadUtil.ensureRunOnMainThreadDelay(() -> {
                            if (canOptionUI()) {
                                mCoreHandler.startFormalRolePlay();
                                // Swaps the auto-play bar for the record controls once formal role
                                // play has started.
                                recordBottom();
                            }
                        }, 200L);
                    }
                })
                .setCancelable(false)
                .create();

        roleInfoDialog.show();
    }

    private void autoTvPause() {
        mTvAutoPlay.setText(R.string.ssound_txt_interactive_role_play_pause);
    }

    private void autoTvContinue() {
        mTvAutoPlay.setText(R.string.ssound_txt_interactive_play_auto_continue);
    }

    private void autoTvAutoStart() {
        mTvAutoPlay.setText(R.string.ssound_txt_interactive_play_auto);
    }

    @Override
    public void getData() {
        mCoreHandler.loadData();
        // Data loading is started first, then the leave dialog is built. Its message is chosen
        // from isPractice() at build time. Confirm sends a practice exit event only in practice
        // mode and closes the screen; continue only dismisses the dialog.
        mBackNotSave = XSDialogHelper.createErrorDialog(this)
                .setCancelable(false)
                .setNegativeButtonText(R.string.ssound_txt_role_play_back_sure)
                .setNegativeButtonClickListener((dialog, which) -> {
                    if (mCoreHandler.isPractice()) {
                        AnalyticsEventAgent.getInstance().EventPracticeExit();
                    }
                    dialog.dismiss();
                    finish();
                })
                .setPositiveButtonText(R.string.ssound_txt_role_play_back_continue)
                .setPositiveButtonClickListener((dialog, which) -> {
                    if (mCoreHandler.isPractice()) {
                        AnalyticsEventAgent.getInstance().EventPracticeContinue();
                    }
                    dialog.dismiss();
                })
                .setMsgRes(mCoreHandler.isPractice() ? R.string.ssound_txt_no_save_answer : R.string.ssound_txt_role_play_not_save_dialog)
                .create();
    }

    @Override
    public void showCenterTitle(String curRoleName) {
        mSToolBar.setCenterTxt(curRoleName);
    }

    @Override
    public void showRolePlayData(List<RolePlayItem> list) {
        // The whole list is replaced, not merged, and the bottom bar is reset to the auto-play
        // layout.
        mAdapter.clear();
        mAdapter.addAll(list);
        normalBottom();
    }

    @Override
    public void showItemPlaying(int i, RolePlayItem playRoleItem) {
        performRefreshItem(i);
    }

    @Override
    public boolean isBtnPause() {
        // Reads the button state from the shown label: true only while it shows the pause text,
        // i.e. auto playback is running.
        String content = "" + mTvAutoPlay.getText();
        String pause = XSResourceUtil.getString(R.string.ssound_txt_interactive_role_play_pause);
        return TextUtils.equals(pause, content);
    }

    @Override
    public void showPlayComplete() {
        // Resets the label to the start text, so the next tap on the auto-play bar calls
        // reRolePlay.
        autoTvAutoStart();
    }

    @Override
    public void showRefreshItem(int indexOf, RolePlayItem psItem) {
        performRefreshItem(indexOf);
    }

    private void performRefreshItem(int indexOf) {
        // Rebinds only the one changed row, then scrolls to it if the list is idle.
        mAdapter.notifyItemRangeChanged(indexOf, 1);
        scrollTo(indexOf);
    }

    @Override
    public void showPlayItemComplete(int indexOf, RolePlayItem session) {
        performRefreshItem(indexOf);
    }

    @Override
    public void makeItemCanVisible(int startPosition, @Nullable RolePlayItem roleItem) {
        // A fully visible target gets a smooth scroll. Otherwise the list jumps straight there
        // with scrollToPosition, because a smooth scroll can be dropped while the list is still
        // moving.
        int findFirstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        if ((startPosition >= findFirstCompletelyVisibleItemPosition) && startPosition <= lastCompletelyVisibleItemPosition) {
            scrollTo(startPosition);
        } else {
            layoutManager.scrollToPosition(startPosition);
        }
        // The play control stays disabled and grey until showEvalResultOk enables it again;
        // showEvalResultError leaves it disabled.
        mIvPlayControll.setEnabled(false);
        tvRolePlayControl.setTextColor(XSResourceUtil.getColor(R.color.ssound_color_999999));
        mAdapter.notifyItemRangeChanged(startPosition, 1);
    }

    @Override
    public void showEvalResultError(int pos, int code, String msg) {
        // Callbacks may come from a non-UI thread, so the view work is posted to the main thread.
        UIThreadUtil.ensureRunOnMainThread(() -> {
            // The holder is null when the row is off screen. Then only the bottom bar changes, and
            // the row keeps its old look until it is bound again.
            RecyclerView.ViewHolder viewHolder = mRvContent.findViewHolderForAdapterPosition(pos);
            if (viewHolder instanceof BaseRecyclerAdapter.BaseViewHolder) {
                BaseRecyclerAdapter.BaseViewHolder bvh = (BaseRecyclerAdapter.BaseViewHolder) viewHolder;
                RecordProgress2 pv = bvh.getView(R.id.id_interactive_role_play_record);
                // Stops the loading animation and shows the record button again with its spacer,
                // so the row can be recorded once more.
                pv.stopLoading();
                Space spaceView = bvh.getView(R.id.id_interactive_role_play_record_space);
                spaceView.setVisibility(View.VISIBLE);
                pv.setVisibility(View.VISIBLE);
                //显示error之后开始显示背景颜色
                handleMeBg(true, bvh);
            }
            mIvPlayControll.setEnabled(false);
            tvRolePlayControl.setTextColor(XSResourceUtil.getColor(R.color.ssound_color_999999));
        });
    }

    /**
     * Picks the filled bubble when isStartRecording is true and the empty one otherwise. Both
     * callers in this file pass true.
     */
    private void handleMeBg(boolean isStartRecording, BaseRecyclerAdapter.BaseViewHolder bvh) {
        View contentVg = bvh.getView(R.id.id_interactive_role_play_me_content_ll);
        Drawable drawable;
        if (isStartRecording) {
            drawable = XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_bg_msg_me_fill);
        } else {
            drawable = XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_bg_msg_me_empty);
        }
        XSResourceUtil.setViewBackGround(contentVg, drawable);
    }

    @Override
    public void showEvalResultOk(final int pos, final RolePlayItem currItem, final JSONObject jsonObject) {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            // Score colors: 85 and above uses grade 3, 60 to 84 grade 2, below 60 grade 1. A score
            // of 72 therefore gets grade 2.
            int score = HelpUtils.getScore(jsonObject);
            String scoreStr = XSResourceUtil.getString(R.string.ssound_txt_interactive_score, score);
            SpannableString scoreSpan = new SpannableString(scoreStr);
            // The spans cover every character except the last: for a five-character string, sub is
            // 4, so the bold, 20dp size and color apply to characters 0 to 3 and the final one
            // stays plain.
            int sub = String.valueOf(scoreStr).length() - 1;
            scoreSpan.setSpan(new TypefaceSpan("default-bold"), 0, sub, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            scoreSpan.setSpan(new AbsoluteSizeSpan(20, true), 0, sub, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int color;
            if (score >= 85) {
                color = R.color.ssound_color_answer_grade_3;
            } else if (score >= 60) {
                color = R.color.ssound_color_answer_grade_2;
            } else {
                color = R.color.ssound_color_answer_grade_1;
            }
            scoreSpan.setSpan(new ForegroundColorSpan(XSResourceUtil.getColor(color)), 0, sub, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The score and colored text are stored on the item before touching views, so a later
            // rebind of the row still shows them after scrolling.
            currItem.score = score;
            currItem.scoreSpan = scoreSpan;
            Spanned evalSpan = HelpUtils.getTextWithColorByParagraphV1(jsonObject);
            currItem.evalSpan = evalSpan;
            RecyclerView.ViewHolder viewHolder = mRvContent.findViewHolderForAdapterPosition(pos);
            if (viewHolder instanceof BaseRecyclerAdapter.BaseViewHolder) {
                BaseRecyclerAdapter.BaseViewHolder bvh = (BaseRecyclerAdapter.BaseViewHolder) viewHolder;
                RecordProgress2 pv = bvh.getView(R.id.id_interactive_role_play_record);
                pv.stopLoading();
                // The record button is hidden and the score shown in its place. The sentence text
                // is replaced only when the per-word colored span is not null.
                pv.setVisibility(View.GONE);
                TextView scoreView = bvh.getView(R.id.id_interactive_role_play_record_score);// 分数展示
                scoreView.setText(scoreSpan);
                scoreView.setVisibility(View.VISIBLE);
                TextView tv = bvh.getView(R.id.id_interactive_role_play_me_content_tv);
                if (evalSpan != null) {
                    tv.setText(evalSpan);
                }
                //显示之后改变录音按钮的背景
                handleMeBg(true, bvh);
            }
            // Re-enables the play control that makeItemCanVisible disabled. Then it asks
            // mCoreHandler for the next role's recording and closes any retry dialog, because this
            // result ended the retry.
            mIvPlayControll.setEnabled(true);
            tvRolePlayControl.setTextColor(XSResourceUtil.getColor(R.color.ssound_colorPrimary));
            //开始下一个人的录音
            mCoreHandler.startNextRoleRecord();
            dimissReEvalDialog();
        });
    }

    @Override
    public void showContinueRoleDialog(String roleName) {
        // Rebinds every row, then shows the role dialog for the next role and resets the bar to
        // the auto-play layout until that dialog is confirmed.
        mAdapter.notifyDataSetChanged();
        showRoleInfoDialog(roleName);
        normalBottom();
    }

    private void normalBottom() {
        // Auto-play bar mode: record controls and speed option hidden, auto-play area shown.
        // recordBottom is the exact reverse.
        mIvPlayControll.setVisibility(View.GONE);
        tvRolePlayControl.setVisibility(View.GONE);
        llFastRead.setVisibility(View.GONE);
        mViewBottom.setVisibility(View.VISIBLE);
    }

    private void recordBottom() {
        mIvPlayControll.setVisibility(View.VISIBLE);
        tvRolePlayControl.setVisibility(View.VISIBLE);
        llFastRead.setVisibility(View.VISIBLE);
        mViewBottom.setVisibility(View.GONE);
    }

    @Override
    public void showRolePlayProcess(String centerTitle, int total, int current) {
        // current is passed one higher, so a current of 0 is handed over as 1.
        mPbView.setProcess(total, current + 1);
        mSToolBar.setCenterTxt(centerTitle);
    }

    @Override
    public void showRolePlayPreview(PreviewCacheEntity previewCache, ArrayList<? extends Parcelable> originList, boolean complete, String resultId, String category, long time) {
        // Does nothing unless BuildConfigs reports the app as front; otherwise the preview would
        // open while the screen is not in front.
        if (!BuildConfigs.getInstance().isFront()) {
            return;
        }
        // The preview cache goes through IntentUtils, not the route call, which passes null in its
        // place. The screen closes only when the result is complete, so an unfinished run can come
        // back here.
        IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).putString(previewCache);
        CoreRouter.getInstance().jumpToRolePlayPreview(null, originList, complete, resultId, category, time);
        if (complete) {
            finish();
        }
    }

    @Override
    public void showReEvalNumDialog(final int needNum, final int totalNum) {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            boolean isWifiState = XSNetUtils.isWifiState();
            // Title and advice are rebuilt on every call, so a reused dialog shows the latest
            // counts. The advice says to switch from Wi-Fi to 4G when on Wi-Fi, and otherwise to
            // retry once 4G improves.
            String title = XSResourceUtil.getString(R.string.ssound_txt_net_connect_fail, needNum, totalNum);
            String suggestChangeNet = XSResourceUtil.getString(R.string.ssound_txt_suggest_change_net, isWifiState ? "请从WI-FI切换到4G" : "请在4G改善后重试");
            if (reEvalDialog == null) {
                reEvalDialog = XSDialogUtils.showReEvalDialog(this, isWifiState, needNum, totalNum)
                        .setMsgDesc(suggestChangeNet)
                        .setMsgTitle(title)
                        .setNegativeButtonClickListener(null)
                        .setNoLogoBg(true)
                        .setCancelable(false)
                        .setPositiveButton(XSResourceUtil.getString(R.string.ssound_txt_examine_net_check), null)
                        .create();
            } else {
                reEvalDialog.setTextTitle(title);
                reEvalDialog.setTextDesc(suggestChangeNet);
            }
            // Repeated reports update the dialog in place without showing a second copy.
            if (!reEvalDialog.isShowing()) {
                reEvalDialog.show();
            }
        });
    }

    private void dimissReEvalDialog() {
        if (reEvalDialog != null && reEvalDialog.isShowing()) {
            reEvalDialog.dismiss();
        }
    }

    @Override
    public void reEvalComplete() {
        // Retries are over: the retry dialog closes and the network check dialog opens in its
        // place.
        UIThreadUtil.ensureRunOnMainThread(() -> {
            dimissReEvalDialog();
            XSDialogUtils.showNetCheckDialog(this);
        });
    }

    private void scrollTo(int indexOf) {
        // Scroll requests that arrive while the list is dragging or settling are dropped.
        if (mRvContent.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            mRvContent.smoothScrollToPosition(indexOf);
        }
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        // The base class handles the event first, then the event types below that this screen
        // uses.
        super.onEventHandler(event);
        switch (event.eventType) {
            case 20:
            case 21:
                finish();
                break;
            case 22://再来一遍
                // Event 22 ("再来一遍", play again): resets the auto-play label and layout direction,
                // then has mCoreHandler move on to the next role-play question.
                autoTvAutoStart();
                if (layoutManager != null) {
                    layoutManager.setStackFromEnd(false);
                }
                mCoreHandler.nextRolePlayQuestion();
                break;
            case 34:
                // event.data is cast straight to JSONObject and data2 is turned into a string, so
                // a null data2 arrives as the text "null".
                JSONObject result = (JSONObject) event.data;
                mCoreHandler.changeCache(result, String.valueOf(event.data2));
                break;
            case 30000107:
                // The leave dialog is closed first so it is not left open over the page that
                // mCoreHandler switches to.
                dismissBacNotSaveDialog();
                mCoreHandler.jumpNextPagerBySwitchFront();
                break;
            default:
                break;
        }
    }
}
