/*
 * Runs one sentence-reading task screen. Button taps for playing the model audio, recording,
 * replaying your own recording and moving on are handed to mCoreHandler, together with each
 * button's running state. The handler reports back through the XSWordUIOption methods, such as
 * startEva, stopEva, evaOver, changeText, playSound and stopSound. changeRecordProgressEnble keeps
 * the three round buttons in step: mode 0 means all usable, 1 means recording, and 2 means waiting
 * for a score. A round goes startEva, then stopEva, then evaOver, which shows and saves the score.
 * The next button saves, and savaSuccess(true) loads and plays the next sentence.
 */
package com.galnerex.interactive.ui;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.utils.FontUtils;
import com.example.ui.widget.ProgressByNumberView;
import com.example.ui.widget.RecordProgress2;
import com.example.ui.widget.ScrollerLayout;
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
 * description ：句子任务
 */
@Route(path = "/interactive/activity_job_task_sentence")
public class XSSentenceActivity extends XSBaseActivity<XSWordPresenter> implements XSWordUIOption, View.OnClickListener {
    private SToolBar sToolBar;
    private TextView numIndexTv;
    private ProgressByNumberView mProgressByNumberView;
    private TextView contentTv;
    private TextView scoreTv;
    private TextView senceTv;
    private RecordProgress2 playRp, recordRp, myRp;
    private RelativeLayout scoreRl;
    private TextView nextTv;
    private XSLoadingTextDialog mLoadingTextDialog;
    private ScrollerLayout sl;
    private TextView originalTv, playbackTv;
    private TextView recordTv;
    //录音开始时间
    private long recordTime;

    /**
     * Built on the first retry notice and reused afterwards; later calls only replace its title
     * and description.
     */
    private XSDialog reEvalDialog;

    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_xssentence;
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
        // All view lookups and handler setup happen only when the activity has a launching intent.
        if (intent != null) {
            sToolBar = findViewById(R.id.sToolBar);
            // Built once here; the right toolbar button shows it only when it is not already on
            // screen, so repeated taps never stack copies.
            TipsEvalDialog tipsDialog = XSDialogHelper.createTipsDialog(this);
            sToolBar.setRightClickListener(v -> {
                if (!tipsDialog.isShowing()) tipsDialog.show();
            });
            mProgressByNumberView = findViewById(R.id.progressByNumView);
            scoreRl = findViewById(R.id.scoreRl);
            numIndexTv = findViewById(R.id.numIndexTv);
            contentTv = findViewById(R.id.contentTv);
            //设置字体
            FontUtils.setTimesNewRomanTypeFace(contentTv);
            sl = findViewById(R.id.sl);
            senceTv = findViewById(R.id.senceTv);
            // Lets the sense text scroll inside its own bounds instead of growing the layout.
            senceTv.setMovementMethod(ScrollingMovementMethod.getInstance());
            FontUtils.setTimesNewRomanTypeFace(senceTv);
            playRp = findViewById(R.id.playRp);
            recordRp = findViewById(R.id.recordRp);
            myRp = findViewById(R.id.myRp);
            nextTv = findViewById(R.id.nextTv);
            originalTv = findViewById(R.id.originalTv);
            recordTv = findViewById(R.id.recordTv);
            playbackTv = findViewById(R.id.playbackTv);
            scoreTv = findViewById(R.id.scoreTv);
            mLoadingTextDialog = XSDialogHelper.createLoadingTextDialog(this);
            // The handler is set up from the intent before it is asked to refresh the sentence
            // text and the audio durations for the first item.
            mCoreHandler.initPresenter(intent, 1);
            mCoreHandler.changeText();
            mCoreHandler.getDuration();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task-exit analytics event is sent only outside practice mode.
        if (!mCoreHandler.isPractice()) {
            AnalyticsEventAgent.getInstance().EventTaskExit();
        }
    }

    @Override
    public void onInitListener() {
        // The left toolbar button goes through the same leave-confirmation dialog as the back key.
        sToolBar.setLeftClickListener(v -> showLogoutDialog());
        playRp.setOnClickListener(this);
        recordRp.setOnClickListener(this);
        myRp.setOnClickListener(this);
        nextTv.setOnClickListener(this);
        recordRp.setProgressCallbackListener(new RecordProgress2.ProgressCallbackListener() {
            @Override
            public void startProgress() {
            }

            // When the record ring finishes its timed run, evaluation is stopped automatically. A
            // recording therefore lasts at most the length given to recordRp in setAudioDuration.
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
    public void evaOver(String overall, int colorOverall, Spanned spannedStr, Spanned content, String sense) {
        // Unlocks every button and sizes myRp to the measured recording time. It shows the
        // coloured score, the highlighted sentence and its sense, then ends the record spinner. It
        // also saves through the handler and closes any retry dialog, since a result has now
        // arrived.
        changeRecordProgressEnble(0);
        myRp.setProgressTime(System.currentTimeMillis() - recordTime);
        scoreTv.setText(overall);
        scoreTv.setTextColor(colorOverall);
        contentTv.setText(content);
        sl.requestLayout();
        senceTv.setText(sense);
        viewVisible(true);
        recordRp.stopLoading();
        setTextColor(false);
        mCoreHandler.setClickNext(false);
        mCoreHandler.saveData();
        dimissReEvalDialog();
    }

    @Override
    public void startEva(String content) {
        // Stops any playback before recording and puts back the plain sentence in place of the
        // highlighted one. It stamps the start time, locks the playback rings in mode 1, hides the
        // previous result and clears the sense. requestLayout makes the ScrollerLayout re-measure
        // for the changed text.
        playRp.cancelProgress();
        myRp.cancelProgress();
        contentTv.setText(content);
        recordTime = System.currentTimeMillis();
        changeRecordProgressEnble(1);
        recordRp.startProgress();
        setTextColor(true);
        viewVisible(false);
        senceTv.setText("");
        sl.requestLayout();
    }

    /**
     * Greys both playback labels while recording and restores their own colours otherwise.
     */
    private void setTextColor(boolean evaing) {
        originalTv.setTextColor(evaing ? XSResourceUtil.getColor(R.color.ssound_color_666666) : XSResourceUtil.getColor(R.color.ssound_color_play_sound));
        playbackTv.setTextColor(evaing ? XSResourceUtil.getColor(R.color.ssound_color_666666) : XSResourceUtil.getColor(R.color.ssound_color_play_record));
    }

    @Override
    public void stopEva() {
        // Swaps the record ring's progress for a loading state and locks all three rings in mode 2
        // until evaOver or RestoreState unlocks them.
        recordRp.cancelProgress();
        recordRp.startLoading();
        changeRecordProgressEnble(2);
    }

    @Override
    public void RestoreState() {
        // Posted to the main thread so callers on other threads can safely undo the waiting state.
        UIThreadUtil.ensureRunOnMainThread(() -> {
            recordRp.stopLoading();
            changeRecordProgressEnble(0);
        });
    }

    @Override
    public void timerShow(int evaState) {
        // State 0 opens the countdown and state 1 only shows the toast. State 2 does both, and any
        // other value does nothing. When the countdown returns, onActivityResult starts the model
        // audio.
        if (evaState == 0) {
            CountDownActivity.start(this);
        } else if (evaState == 1) {
            showErrorInfo(XSResourceUtil.getString(R.string.ssound_txt_start_before));
        } else if (evaState == 2) {
            CountDownActivity.start(this);
            showErrorInfo(XSResourceUtil.getString(R.string.ssound_txt_start_before));
        }
    }

    @Override
    public void setAudioDuration(long keyLen, long recordLen) {
        // keyLen sizes the model-audio ring; recordLen sizes the record ring and so bounds the
        // automatic stop in endProgress.
        playRp.setProgressTime(keyLen);
        recordRp.setProgressTime(recordLen);
    }

    @Override
    public void startPreview(PreviewCacheEntity previewCacheEntity) {
        // The preview entity is handed over through IntentUtils before routing. Finishing
        // afterwards removes this screen from the back stack.
        IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).putString(previewCacheEntity);
        CoreRouter.getInstance().jumpToTaskDetailSentencePreview();
        finish();
    }

    @Override
    public void showReEvalNumDialog(int currentNum, int totalNum) {
        // Runs on the main thread. The title carries the current and total attempt counts, and the
        // advice text depends on whether the device is on Wi-Fi. The dialog cannot be cancelled
        // and is shown only if it is not already visible.
        UIThreadUtil.ensureRunOnMainThread(() -> {
            boolean wifiState = XSNetUtils.isWifiState();
            String title = XSResourceUtil.getString(R.string.ssound_txt_net_connect_fail, currentNum, totalNum);
            String content = XSResourceUtil.getString(R.string.ssound_txt_suggest_change_net, wifiState ? "请从WI-FI切换到4G" : "请在4G改善后重试");
            if (reEvalDialog == null) {
                reEvalDialog = XSDialogUtils.showReEvalDialog(this, wifiState, currentNum, totalNum)
                        .setMsgDesc(content)
                        .setMsgTitle(title)
                        .setNegativeButtonClickListener(null)
                        .setNoLogoBg(true)
                        .setCancelable(false)
                        .setPositiveButton(XSResourceUtil.getString(R.string.ssound_txt_examine_net_check), null)
                        .create();
            } else {
                reEvalDialog.setTextTitle(title);
                reEvalDialog.setTextDesc(content);
            }
            if (!reEvalDialog.isShowing()) reEvalDialog.show();
        });
    }

    /**
     * Safe to call before the retry dialog has ever been built.
     */
    private void dimissReEvalDialog() {
        if (reEvalDialog == null) return;
        if (reEvalDialog.isShowing())
            reEvalDialog.dismiss();
    }

    @Override
    public void reEvalComplete() {
        // Closes the retry dialog before opening the network check dialog, so the two never
        // overlap.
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
    public void savaSuccess(boolean flag) {
        // The screen moves to the next sentence only after a successful save; on failure it stays
        // on the current one.
        if (flag) {
            playSoundAndChangeText();
        }
    }

    @Override
    public void changeText(int currIndex, int totalCount, String result, String sentence) {
        // Builds the counter text. For item 3 of 10 it colours characters 0 to 1, the "3". For 12
        // of 20 it colours 0 to 2, the "12".
        SpannableStringBuilder spanStr = new SpannableStringBuilder(currIndex + "/" + totalCount);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.ssound_colorPrimary));
        spanStr.setSpan(span, 0, String.valueOf(currIndex).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        numIndexTv.setText(spanStr);
        mProgressByNumberView.setCurrentNum(currIndex);
        mProgressByNumberView.setTotalNum(totalCount);
        // The sentence is replaced, and the sense cleared, only when the trimmed text differs.
        // Refreshing the same item therefore keeps an evaluated, highlighted sentence and its
        // sense.
        if (!TextUtils.equals(result.trim(), contentTv.getText().toString().trim())) {
            senceTv.setText("");
            contentTv.setText(result);
            sl.requestLayout();
        }
        // On the last item the next button's label switches to the completion text.
        if (currIndex == totalCount) {
            nextTv.setText(XSResourceUtil.getString(R.string.ssound_txt_interactive_complete));
        }
    }

    @Override
    public void showErrorInfo(String message) {
        // Null or empty messages are dropped instead of showing a blank toast.
        if (!TextUtils.isEmpty(message)) ToastUtils.showCenterToast(message);
    }

    @Override
    public void showNoEnoughSpaceDialog() {
        // The low-storage dialog cannot be cancelled by tapping outside it. Its positive button
        // clears the app cache, and its negative button only closes it.
        XSDialog xsDialog = XSDialogHelper.createSuccessDialog(this)
                .setCancelable(false)
                .setNegativeButtonText(R.string.ssound_txt_add_to_class_cancel)
                .setNegativeButtonClickListener((dialog, which) -> dialog.dismiss()).setPositiveButtonText(R.string.ssound_txt_clear_cache)
                .setPositiveButtonClickListener((dialog, which) -> {
                    dialog.dismiss();
                    BuildConfigs.getInstance().clearAppCache(XSSentenceActivity.this);
                })
                .setMsgTitle("内存空间不足100M！").setMsgDesc("需清除缓存才能作答")
                .create();
        xsDialog.show();
    }

    @Override
    public void showLoadingDialog() {
        mLoadingTextDialog.show();
        // The listener fires on every dismissal, including dismisLoadingDialog, so each close of
        // this dialog calls cancelDownload.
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
        DialogUtils.closeLoadingDialog();
    }

    @Override
    public void stopSound(int playId) {
        // Id 0 is the model-audio ring and 1 is your own recording. Any other id only unlocks the
        // buttons.
        if (playId == 0) {
            playRp.cancelProgress();
        } else if (playId == 1) {
            myRp.cancelProgress();
        }
        changeRecordProgressEnble(0);
    }

    @Override
    public void audioPlayComplete(int audioId) {
        stopSound(audioId);
    }

    @Override
    public void playSound(long playTime, int from) {
        // From 0 plays the model audio and from 1 replays your own recording, sized to playTime.
        // The other ring is cancelled first, so only one plays at a time.
        changeRecordProgressEnble(0);
        if (from == 0) {
            myRp.cancelProgress();
            playRp.startProgress();
        } else if (from == 1) {
            playRp.cancelProgress();
            myRp.setProgressTime(playTime);
            myRp.startProgress();
        }
    }

    private void showLogoutDialog() {
        int msg;
        // Practice mode gets its own message. Otherwise the message depends on whether the score
        // area is visible, meaning the current sentence has been evaluated.
        if (mCoreHandler.isPractice()) {
            msg = R.string.ssound_txt_no_save_answer;
        } else {
            msg = scoreRl.getVisibility() == View.VISIBLE ? R.string.ssound_txt_is_login_out :
                    R.string.ssound_txt_no_save;
        }
        XSDialog xsDialog = XSDialogHelper.createErrorDialog(this)
                .setMsgRes(msg)
                .setPositiveButtonClickListener((dialog, which) -> {
                    // The positive "answer" button keeps you on the task, while the negative
                    // button closes the dialog and finishes the activity. Each sends its analytics
                    // event only in practice mode.
                    if (mCoreHandler.isPractice()) {
                        AnalyticsEventAgent.getInstance().EventPracticeContinue();
                    }
                    dialog.dismiss();
                })
                .setNegativeButtonClickListener((dialog, which) -> {
                    if (mCoreHandler.isPractice()) {
                        AnalyticsEventAgent.getInstance().EventPracticeExit();
                    }
                    dialog.dismiss();
                    finish();
                }).setCancelable(true)
                .setPositiveButtonText(R.string.ssound_txt_answer).setNegativeButtonText(R.string.ssound_txt_login_out)
                .create();
        xsDialog.show();
    }

    private void viewVisible(boolean flag) {
        // INVISIBLE rather than GONE keeps the space reserved, so the rings do not shift when
        // results appear or hide.
        scoreRl.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        nextTv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        senceTv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    private void playSoundAndChangeText() {
        // Hides the old result and refreshes the durations, then plays the model audio from the
        // start. False means not currently running. Finally it loads the next sentence's text.
        viewVisible(false);
        mCoreHandler.getDuration();
        mCoreHandler.playSound(0, false);
        mCoreHandler.changeText();
    }

    /**
     * 更改控件状态
     */
    private void changeRecordProgressEnble(int type) {
        // In mode 2, recordRp keeps its normal image while being unclickable, because it is
        // showing the loading state from stopEva.
        switch (type) {
            case 0://全部可操作
                playRp.setClickable(true);
                recordRp.setClickable(true);
                myRp.setClickable(true);
                playRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                break;
            case 1://录音中
                playRp.setClickable(false);
                recordRp.setClickable(true);
                myRp.setClickable(false);
                playRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                break;
            case 2://等待评测结果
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
        // Each ring's running state is passed along so the handler can decide whether a tap starts
        // or stops that action.
        int id = v.getId();
        if (id == R.id.playRp) {
            mCoreHandler.playSound(0, playRp.isRunning());
        } else if (id == R.id.recordRp) {
            mCoreHandler.startEva(recordRp.isRunning());
        } else if (id == R.id.myRp) {
            mCoreHandler.playSound(1, myRp.isRunning());
        } else if (id == R.id.nextTv) {
            // The save loading dialog is opened before nextTopic and is closed by
            // dismissSaveDialog.
            DialogUtils.showLoadingDialog(this, XSResourceUtil.getString(R.string.ssound_txt_save_answer));
            mCoreHandler.nextTopic();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a countdown that ends with RESULT_CODE starts the model audio; any other result
        // leaves the screen idle.
        if (requestCode == CountDownActivity.REQUEST_CODE && resultCode == CountDownActivity.RESULT_CODE) {
            mCoreHandler.playSound(0, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key is consumed and routed to the leave confirmation, so the activity does not
        // close directly.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            showLogoutDialog();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
