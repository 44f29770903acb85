/*
 * Runs a word-by-word speaking exercise: each word is shown with its text and meaning, and the
 * learner can play its original audio, record and have their speech scored, play back the
 * recording, then save and move on. The activity only draws state and forwards clicks to
 * mCoreHandler, which calls back through the XSWordUIOption methods (startEva, stopEva, evaOver,
 * savaSuccess, changeText, playSound, stopSound). The three round buttons are gated by one state
 * value (0 idle, 1 recording, 2 evaluating) set through changeRecordProgressEnble. recordTime
 * links the start of recording to the score callback so playback gets a length. Dialogs cover
 * evaluation retries, low storage, resource loading, saving and leaving the exercise.
 */
package com.galnerex.interactive.ui;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.utils.FontUtils;
import com.example.ui.widget.ProgressByNumberView;
import com.example.ui.widget.RecordProgress2;
import com.example.ui.widget.dialog.TipsEvalDialog;
import com.example.ui.widget.dialog.XSDialog;
import com.example.ui.widget.dialog.XSDialogHelper;
import com.example.ui.widget.dialog.XSLoadingTextDialog;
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
import com.galnerex.interactive.ui.interactive.CountDownActivity;
import com.galnerex.interactive.ui.presenter.XSWordPresenter;
import com.galnerex.interactive.ui.view.XSWordUIOption;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

/**
 * 描述：互动任务单词界面
 */
@Route(path = "/interactive/activity_job_task_words")
public class XSWordActivity extends XSBaseActivity<XSWordPresenter> implements XSWordUIOption, View.OnClickListener {
    private SToolBar sToolBar;
    private RelativeLayout scoreRl;
    private ProgressByNumberView mProgressByNumberView;
    private TextView numIndexTv;//当前单词位置
    private TextView contentTv;//英文内容
    private TextView symbolTv;//音标
    private TextView senceTv;//中文
    private RecordProgress2 playRp;//原文播放
    private RecordProgress2 recordRp;//我要说
    private RecordProgress2 myRp;//回放
    private TextView nextTv;//下一个
    private TextView originalTv;//原文
    private TextView recordTv;//录音
    private TextView playbackTv;//回放
    private TextView scoreTv;//评分
    /**
     * Set in startEva and read in evaOver, so it spans from the start of recording to the arrival
     * of the score; for example a start at 1000 ms and a score at 3500 ms gives the playback
     * button 2500 ms.
     */
    private long recordTime;//录音开始时间
    /**
     * Built on the first retry callback and then reused, with only its title and description
     * replaced on later calls.
     */
    private XSDialog reEvalDialog;// 评测失败重试提示框
    private XSLoadingTextDialog mLoadingTextDialog;// 加载进度弹出框

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task-exit analytics event is sent only outside practice mode.
        if (!mCoreHandler.isPractice()) {
            AnalyticsEventAgent.getInstance().EventTaskExit();
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_xsword;
    }

    @Override
    public XSWordPresenter getPresenter() {
        return new XSWordPresenter();
    }

    @Override
    public IUIOption getUIOperational() {
        return this;
    }

    @Override
    public void onInitView() {
        Intent intent = getIntent();
        // View lookup and handler setup happen only when the activity has an intent.
        if (intent != null) {
            sToolBar = findViewById(R.id.sToolBar);
            scoreRl = findViewById(R.id.scoreRl);
            // One tips dialog is created up front and reused; the isShowing check stops repeated
            // taps from showing it again.
            final TipsEvalDialog tipsDialog = XSDialogHelper.createTipsDialog(this);
            sToolBar.setRightClickListener(view -> {
                if (!tipsDialog.isShowing()) {
                    tipsDialog.show();
                }
            });

            mProgressByNumberView = findViewById(R.id.progressByNumView);
            numIndexTv = findViewById(R.id.numIndexTv);
            contentTv = findViewById(R.id.contentTv);
            FontUtils.setTimesNewRomanTypeFace(contentTv);
            symbolTv = findViewById(R.id.symbolTv);
            FontUtils.setTimesNewRomanTypeFace(symbolTv);
            senceTv = findViewById(R.id.senceTv);
            playRp = findViewById(R.id.playRp);
            recordRp = findViewById(R.id.recordRp);
            myRp = findViewById(R.id.myRp);
            nextTv = findViewById(R.id.nextTv);
            originalTv = findViewById(R.id.originalTv);
            recordTv = findViewById(R.id.recordTv);
            playbackTv = findViewById(R.id.playbackTv);
            scoreTv = findViewById(R.id.scoreTv);
            mLoadingTextDialog = XSDialogHelper.createLoadingTextDialog(this);

            // The handler is set up from the intent before it is asked for the first word's text
            // and the audio durations, which arrive through changeText and setAudioDuration.
            mCoreHandler.initPresenter(intent, 0);
            mCoreHandler.changeText();
            mCoreHandler.getDuration();
        }

    }

    @Override
    public void onInitListener() {
        sToolBar.setLeftClickListener(view -> showLogoutDialog());
        playRp.setOnClickListener(this);
        recordRp.setOnClickListener(this);
        myRp.setOnClickListener(this);
        nextTv.setOnClickListener(this);
        // When the record button's progress runs to its end, evaluation is stopped the same way a
        // manual stop would; the start callback needs no action.
        recordRp.setProgressCallbackListener(new RecordProgress2.ProgressCallbackListener() {
            @Override
            public void startProgress() {

            }

            @Override
            public void endProgress() {
                mCoreHandler.stopEva();
            }
        });
    }

    @Override
    public void getData() {

    }

    @Override
    public void evaOver(String overall, int colorOverall, Spanned symbol, Spanned content, String sense) {
        changeRecordProgressEnble(0);
        myRp.setProgressTime(System.currentTimeMillis() - recordTime);
        scoreTv.setText(overall);
        scoreTv.setTextColor(colorOverall);
        contentTv.setText(content);
        // Cleared first so that a null symbol leaves the field blank instead of keeping the
        // previous word's phonetics.
        symbolTv.setText("");
        if (symbol != null) {
            symbolTv.setText(symbol);
        }
        viewVisible(true);
        recordRp.stopLoading();
        setTextColor(false);
        // The next-click flag is cleared before saving, so this automatic save is marked as not
        // coming from the next button.
        mCoreHandler.setClickNext(false);
        mCoreHandler.saveData();
        dimissReEvalDialog();
    }

    @Override
    public void startEva(String str) {
        playRp.cancelProgress();
        myRp.cancelProgress();
        recordTime = System.currentTimeMillis();
        changeRecordProgressEnble(1);
        recordRp.startProgress();
        setTextColor(true);
        viewVisible(false);
    }

    /**
     * desc：设置文字颜色
     *
     * @param isRecording 是否正在录音
     */
    private void setTextColor(boolean isRecording) {
        // Both labels turn grey while recording and go back to their own play colours afterwards.
        originalTv.setTextColor(isRecording ? XSResourceUtil.getColor(R.color.ssound_color_666666) : XSResourceUtil.getColor(R.color.ssound_color_play_sound));
        playbackTv.setTextColor(isRecording ? XSResourceUtil.getColor(R.color.ssound_color_666666) : XSResourceUtil.getColor(R.color.ssound_color_play_record));
    }

    @Override
    public void stopEva() {
        recordRp.cancelProgress();
        recordRp.startLoading();
        changeRecordProgressEnble(2);
    }

    @Override
    public void timerShow(int flag) {
        if (flag == 0) {
            CountDownActivity.start(this);
        } else if (flag == 1) {
            showErrorInfo(XSResourceUtil.getString(R.string.ssound_txt_start_before));
        } else if (flag == 2) {
            CountDownActivity.start(this);
            showErrorInfo(XSResourceUtil.getString(R.string.ssound_txt_start_before));
        }
    }

    /**
     * desc：设置原音与录音时长
     */
    @Override
    public void setAudioDuration(long duration, long recordDuration) {
        playRp.setProgressTime(duration);
        recordRp.setProgressTime(recordDuration);
    }

    @Override
    public void startPreview(PreviewCacheEntity entity) {
        IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).putString(entity);
        CoreRouter.getInstance().jumpToTaskDetailWordsPreview();
        finish();
    }

    @Override
    public void showReEvalNumDialog(int reEvalNum, int totalEvalNum) {
        // May be called from a worker thread, so all dialog work is posted to the main thread.
        UIThreadUtil.ensureRunOnMainThread(() -> {
            final boolean wifiState = XSNetUtils.isWifiState();
            final String msgTitle = XSResourceUtil.getString(R.string.ssound_txt_net_connect_fail, reEvalNum, totalEvalNum);
            // The description suggests switching away from Wi-Fi when Wi-Fi is on, and otherwise
            // suggests retrying once the mobile network improves.
            final String msgDesc = XSResourceUtil.getString(R.string.ssound_txt_suggest_change_net, wifiState ? "请从WI-FI切换到4G": "请在4G改善后重试");

            if (reEvalDialog == null) {
                reEvalDialog = XSDialogUtils.showReEvalDialog(this, wifiState, reEvalNum, totalEvalNum)
                        .setMsgDesc(msgDesc)
                        .setMsgTitle(msgTitle)
                        .setNegativeButtonClickListener(null)
                        .setNoLogoBg(true)
                        .setCancelable(false)
                        .setPositiveButton(XSResourceUtil.getString(R.string.ssound_txt_examine_net_check), null)
                        .create();
            } else {
                reEvalDialog.setTextTitle(msgTitle);
                reEvalDialog.setTextDesc(msgDesc);
            }


            // The check keeps repeated retry callbacks from stacking dialogs while one is already
            // visible.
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
        UIThreadUtil.ensureRunOnMainThread(() -> {
            dimissReEvalDialog();
            XSDialogUtils.showNetCheckDialog(this);
        });
    }

    @Override
    public void showWorkDeleteDialog() {
        UIThreadUtil.ensureRunOnMainThread(() -> XSDialogUtils.showWorkDeleteDialog(this));
    }

    @Override
    public void savaSuccess(boolean isClickNext) {
        if (isClickNext) {
            playSoundAndChangeText();
        }
    }

    @Override
    public void RestoreState() {
        UIThreadUtil.ensureRunOnMainThread(() -> {
            recordRp.stopLoading();
            changeRecordProgressEnble(0);
        });
    }

    @Override
    public void changeText(int current, int size, String content, String sence) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(current + "/" + size);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.ssound_colorPrimary));
        ssb.setSpan(foregroundColorSpan, 0, String.valueOf(current).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        numIndexTv.setText(ssb);
        mProgressByNumberView.setCurrentNum(current);
        mProgressByNumberView.setTotalNum(size);
        contentTv.setText(content);
        senceTv.setText(sence);
        // On the last word the next button's label changes to the finish text, and nothing in this
        // method sets it back.
        if (current == size) {
            nextTv.setText("完成");
        }
    }

    @Override
    public void showErrorInfo(String error) {
        // Null or empty messages are ignored instead of showing a blank toast.
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showCenterToast(error);
        }
    }

    @Override
    public void showNoEnoughSpaceDialog() {
        XSDialog xsDialog = XSDialogHelper.createSuccessDialog(this)
                .setCancelable(false)
                .setNegativeButtonText(R.string.ssound_txt_add_to_class_cancel)
                .setNegativeButtonClickListener((dialog, which) ->
                        dialog.dismiss())
                .setPositiveButtonText(R.string.ssound_txt_clear_cache)
                .setPositiveButtonClickListener((dialog, which) -> {
                    dialog.dismiss();
                    // Cache clearing runs on a worker thread after the dialog closes, so the click
                    // does not block the UI.
                    UIThreadUtil.runOnWorkThread(() -> BuildConfigs.getInstance().clearAppCache(this));
                })
                .setMsgTitle("内存空间不足100M！")
                .setMsgDesc("需清除缓存才能作答")
                .create();
        xsDialog.show();
    }

    @Override
    public void showLoadingDialog() {
        mLoadingTextDialog.show();
        // The listener is attached on each show, and every dismissal, including the one from
        // dismisLoadingDialog, calls cancelDownload.
        mLoadingTextDialog.setOnDismissListener(dialog -> {
            mCoreHandler.cancelDownload();
        });
    }

    @Override
    public void dismisLoadingDialog() {
        mLoadingTextDialog.dismiss();
    }

    @Override
    public void dismissSaveDialog() {
        // Closes the save loading dialog that the next button opens before nextTopic.
        DialogUtils.closeLoadingDialog();
    }

    @Override
    public void stopSound(int type) {
        if (type == 0) {
            playRp.cancelProgress();
        } else if (type == 1) {
            myRp.cancelProgress();
        }
        changeRecordProgressEnble(0);
    }

    @Override
    public void audioPlayComplete(int type) {
        stopSound(type);
    }

    @Override
    public void playSound(long length, int type) {
        changeRecordProgressEnble(0);
        if (type == 0) {
            myRp.cancelProgress();
            playRp.startProgress();
        } else if (type == 1) {
            playRp.cancelProgress();
            myRp.setProgressTime(length);
            myRp.startProgress();
        }
    }

    //退出答题提示
    private void showLogoutDialog() {
        int msgResId;
        //练习模块提示语的规则
        if (mCoreHandler.isPractice()) {
            msgResId = R.string.ssound_txt_no_save_answer;
        } else {
            //已经评价 但未点击下一个的情况
            if (scoreRl.getVisibility() == View.VISIBLE) {
                msgResId = R.string.ssound_txt_is_login_out;
            } else {
                msgResId = R.string.ssound_txt_no_save;
                // Before a score exists, any recording or evaluation is stopped and the engine
                // cancelled as soon as the dialog opens, even if the learner then chooses to
                // continue.
                recordRp.stopLoading();
                recordRp.cancelProgress();
                mCoreHandler.cancelEngin();
            }
        }
        XSDialog xsDialog = XSDialogHelper.createErrorDialog(this).setMsgRes(msgResId)
                .setPositiveButtonClickListener((dialog, which) -> {
                    if (mCoreHandler.isPractice()) {
                        AnalyticsEventAgent.getInstance().EventPracticeContinue();
                    }
                    dialog.dismiss();
                })
                .setNegativeButtonClickListener((dialog, which) -> {
                    // Leaving closes the dialog and then the activity, and in practice mode the
                    // exit analytics event is sent first.
                    if (mCoreHandler.isPractice()) {
                        AnalyticsEventAgent.getInstance().EventPracticeExit();
                    }
                    dialog.dismiss();
                    finish();
                })
                .setCancelable(true)
                .setPositiveButtonText(R.string.ssound_txt_answer)
                .setNegativeButtonText(R.string.ssound_txt_login_out).create();
        xsDialog.show();
    }

    //下一个后单词界面可视性
    private void viewVisible(boolean flag) {
        // INVISIBLE rather than GONE keeps each view's space, so the layout does not shift when
        // the score appears.
        scoreRl.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        nextTv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        symbolTv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    //下一个 播放下一个单词音频
    private void playSoundAndChangeText() {
        // Moving to a new word hides the previous word's score, asks for the new durations, plays
        // the new word's original audio from the start, and then updates the text.
        viewVisible(false);
        mCoreHandler.getDuration();
        mCoreHandler.playSound(0, false);
        mCoreHandler.changeText();
    }

    //注（0:初始状态
    //1:录音录一半
    //2:评测中）
    private void changeRecordProgressEnble(int state) {
        // State 1 leaves only the record button clickable so a recording can be stopped; state 2
        // blocks all three while keeping the record button's normal image.
        switch (state) {
            case 0:
                playRp.setClickable(true);
                recordRp.setClickable(true);
                myRp.setClickable(true);
                playRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                break;
            case 1:
                playRp.setClickable(false);
                recordRp.setClickable(true);
                myRp.setClickable(false);
                playRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                break;
            case 2:
                playRp.setClickable(false);
                recordRp.setClickable(false);
                myRp.setClickable(false);
                playRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.playRp) {
            // The button's running flag is passed along so the handler can choose between starting
            // and stopping the audio or recording.
            mCoreHandler.playSound(0, playRp.isRunning());

        } else if (i == R.id.recordRp) {
            mCoreHandler.startEva(recordRp.isRunning());

        } else if (i == R.id.myRp) {
            mCoreHandler.playSound(1, myRp.isRunning());

        } else if (i == R.id.nextTv) {
            // The save loading dialog opens before nextTopic and stays until dismissSaveDialog is
            // called.
            DialogUtils.showLoadingDialog(this, XSResourceUtil.getString(R.string.ssound_txt_save_answer));
            mCoreHandler.nextTopic();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Original audio plays only when the countdown screen returns its finish result for this
        // request code.
        if (requestCode == CountDownActivity.REQUEST_CODE) {
            if (resultCode == CountDownActivity.RESULT_CODE) {
                mCoreHandler.playSound(0, false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same exit dialog as the toolbar and is consumed, so the activity
        // closes only by the dialog's leave button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLogoutDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
