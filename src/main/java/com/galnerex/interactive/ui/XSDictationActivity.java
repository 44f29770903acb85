/*
 * Dictation screen that acts as the view for its presenter (mCoreHandler): it shows the question
 * counter, the audio progress ring, a tip line and an answer field, and sends user actions back to
 * the presenter. Setup runs in onInitView, which also asks the presenter to parse its data. A
 * custom keyboard is attached to the answer field. Saving goes through saveData: it shows a
 * loading dialog, then calls shotScreen and saveData on the presenter. The presenter then answers
 * through savaSuccess, which moves to the next question, or through startPreview, which leaves for
 * the preview screen. The back key and the toolbar's left button both open a confirm-exit dialog.
 */
package com.galnerex.interactive.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.utils.FontUtils;
import com.example.ui.widget.ProgressByNumberView;
import com.example.ui.widget.RecordProgress2;
import com.example.ui.widget.dialog.XSDialog;
import com.example.ui.widget.dialog.XSDialogHelper;
import com.example.ui.widget.keyboard.SafeKeyboard;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.interactive.CountDownActivity;
import com.galnerex.interactive.ui.presenter.XSDictationPresenter;
import com.galnerex.interactive.ui.view.XSDictationUIOption;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

/**
 * Dictation task screen: plays the audio and collects the typed answer.
 */
@Route(path = "/interactive/activity_job_task_dictation")
public class XSDictationActivity extends XSBaseActivity<XSDictationPresenter> implements XSDictationUIOption, View.OnClickListener {
    private RelativeLayout rlRoot;
    private LinearLayout llKeyPlace;
    private LinearLayout llEditContainer;
    private SToolBar sToolBar;
    private ProgressByNumberView progressByNumberView;
    private TextView numIndexTv;
    private RecordProgress2 playRp;
    private TextView tipTv;
    private EditText answerEd;
    private Button nextBt;


    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_xsdictation;
    }

    @Override
    public XSDictationPresenter getPresenter() {
        return new XSDictationPresenter();
    }

    @Override
    public IUIOption getUIOperational() {
        return this;
    }

    @Override
    public void onInitView() {
        rlRoot = findViewById(R.id.rlRoot);
        llKeyPlace = findViewById(R.id.llKeyPlace);
        llEditContainer = findViewById(R.id.llEditContainer);
        sToolBar = findViewById(R.id.sToolBar);
        progressByNumberView = findViewById(R.id.progressByNumView);
        numIndexTv = findViewById(R.id.numIndexTv);
        playRp = findViewById(R.id.playRp);
        tipTv = findViewById(R.id.tipTv);
        answerEd = findViewById(R.id.answerEd);
        FontUtils.setTimesNewRomanTypeFace(answerEd);
        nextBt = findViewById(R.id.nextBt);
        // The presenter parses its data before setViewStr is requested, so the counter and button
        // text are asked for only after parsing.
        mCoreHandler.parseData();
        mCoreHandler.setViewStr();
        // The custom keyboard works on answerEd inside the given layouts. Its submit key calls
        // saveData, the same path as nextBt, so both ways of answering save in the same order.
        SafeKeyboard safeKeyboardView = new SafeKeyboard(
                this.getApplicationContext(),
                llKeyPlace,
                rlRoot,
                llEditContainer, true);
        safeKeyboardView.setOnClickSubmitListener(() -> saveData());
        safeKeyboardView.putEditText(answerEd);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An analytics exit event is sent every time this screen is destroyed, whether it was left
        // through the dialog or through startPreview.
        AnalyticsEventAgent.getInstance().EventTaskExit();
    }

    @Override
    public void onInitListener() {
        sToolBar.setLeftClickListener(view -> showLogoutDialog());
        tipTv.setOnClickListener(this);
        nextBt.setOnClickListener(this);
        playRp.setOnClickListener(this);
        answerEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty answer makes nextBt unclickable with a gray background, and any text
                // re-enables it. setViewStr clears the field with setText(""), which fires this
                // watcher, so the button is disabled again for each new question.
                if (TextUtils.isEmpty(s.toString())) {
                    nextBt.setClickable(false);
                    nextBt.setBackgroundResource(R.drawable.ssound_next_gray_bg);
                } else {
                    nextBt.setBackgroundResource(R.drawable.ssound_bg_rect_32_dp);
                    nextBt.setClickable(true);
                }
            }
        });
    }

    @Override
    public void getData() {

    }


    @Override
    public void timerShow(int flag) {
        // Flag 0 opens the countdown directly, and flag 1 shows a toast first. Any other value
        // does nothing. Playback starts only when the countdown comes back through
        // onActivityResult.
        switch (flag) {
            case 0:
                CountDownActivity.start(this);
                break;
            case 1:
                ToastUtils.showCenterToast(XSResourceUtil.getString(R.string.ssound_txt_start_before));
                CountDownActivity.start(this);
                break;
            default:
                break;

        }

    }

    @Override
    public void setViewStr(int chooseNum, int countNum, boolean isNeedSubmit) {
        // The counter text is chooseNum/countNum, with only the chooseNum digits colored. For
        // example, 3 and 10 give "3/10" with the span covering index 0 to 1. With 12 the span
        // covers the two characters "12".
        SpannableStringBuilder content = new SpannableStringBuilder(chooseNum+"/"+countNum);
        ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(getResources().getColor(R.color.ssound_colorPrimary));
        content.setSpan(foregroundColorSpan,0,String.valueOf(chooseNum).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numIndexTv.setText(content);
        progressByNumberView.setCurrentNum(chooseNum);
        progressByNumberView.setTotalNum(countNum);
        // The last question shows the submit label instead of the next-question label. The click
        // action is the same in both cases.
        String nextStr=isNeedSubmit?getResources().getString(R.string.ssound_txt_submit_text):
                getResources().getString(R.string.ssound_txt_interactive_next_question);
        nextBt.setText(nextStr);
        answerEd.setText("");

    }

    @Override
    public void savaSuccess() {
        // Once a save succeeds, the counter and labels for the next question are requested and its
        // audio is played.
        mCoreHandler.setViewStr();
        mCoreHandler.playSound();
    }

    @Override
    public void startPreview(PreviewCacheEntity previewCacheEntity) {
        // The preview data is stored through IntentUtils before routing. The screen then finishes,
        // so back from the preview does not return here.
        IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).
                putString(previewCacheEntity);
        CoreRouter.getInstance().jumpToTaskDetailDictationPreview();
        finish();

    }

    @Override
    public void playSoundReadyComplete(long allTime) {
        // The total audio time from the presenter becomes the ring's duration before the animation
        // starts. playComplete cancels the ring.
        playRp.setProgressTime(allTime);
        playRp.startProgress();
    }

    @Override
    public void playComplete() {
        playRp.cancelProgress();
    }

    @Override
    public void setTipText(String msg, boolean isCouldTip) {
        tipTv.setText(msg);
        Drawable drawableRight = null;
        Drawable drawableLeft;
        // A tip that can be used gets a filled alarm icon on the left and a cancel icon on the
        // right. Otherwise only an outlined alarm icon is shown, and the right drawable stays
        // null. The array order is left, top, right, bottom.
        if (isCouldTip) {
            drawableRight=XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_cancel);
            drawableLeft=XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_alarm_fill);
            XSResourceUtil.setDrawablesTint(drawableLeft,R.color.ssound_colorAccent);
            XSResourceUtil.setDrawablesTint(drawableRight,R.color.ssound_colorAccent);
        } else {
            drawableLeft=XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_alarm_stroke);
            XSResourceUtil.setDrawablesTint(drawableLeft,R.color.ssound_colorAccent);
        }
        XSResourceUtil.setTvDrawables(tipTv,new Drawable[]{drawableLeft,null,drawableRight,null});
    }

    @Override
    public void showErrorInfo(String content) {
        ToastUtils.showCenterToast(content);
    }



    @Override
    public void dismisDialog() {
        DialogUtils.closeLoadingDialog();
    }

    @Override
    public void showWorkDeleteDialog() {
        // Posting to the main thread lets the presenter call this from any thread.
        UIThreadUtil.ensureRunOnMainThread(() -> XSDialogUtils.showWorkDeleteDialog(this));
    }

    @Override
    public void onClick(View v) {
        int viewId=v.getId();
        if (viewId==R.id.tipTv){
            // The tip text currently shown is passed back, so the presenter can act on the tip's
            // present state.
            mCoreHandler.setTipText(tipTv.getText().toString());
        }
        else if (R.id.playRp==viewId){
            mCoreHandler.playSound();
        }
        else if (R.id.nextBt==viewId){
            saveData();
        }

    }

    private void saveData() {
        // The loading dialog opens before the save starts and is closed only through dismisDialog.
        DialogUtils.showLoadingDialog(this, XSResourceUtil.getString(R.string.ssound_txt_save_answer));
        mCoreHandler.shotScreen();
        mCoreHandler.saveData(answerEd.getText().toString());
    }

    private void showLogoutDialog() {
        // The positive button only dismisses, so the user keeps answering. The negative button
        // dismisses and finishes the screen without saving.
        XSDialog xsDialog=XSDialogHelper.createErrorDialog(this)
                .setMsgRes(R.string.ssound_txt_no_save)
                .setPositiveButtonClickListener((dialog, which) -> dialog.dismiss())
                .setNegativeButtonClickListener((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setCancelable(true)
                .setPositiveButtonText(R.string.ssound_txt_answer)
                .setNegativeButtonText(R.string.ssound_txt_login_out)
                .create();
        xsDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Playback starts only when the countdown returns with both its request code and its
        // result code. Other results are ignored.
        if (requestCode==CountDownActivity.REQUEST_CODE&&resultCode==CountDownActivity.RESULT_CODE){
            mCoreHandler.playSound();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is not finished directly. Leaving
        // always goes through the confirm dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLogoutDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
