/*
 * Lists the dictation answers of a part and submits the part from a button. Each row is driven by
 * XSDictationPreviewDelegate, which is given a SafeKeyboard for editing in place of the system
 * keyboard. onInitView builds the keyboard and list and already asks mCoreHandler to parseData.
 * onInitListener makes mCoreHandler the row listener and the submit target. Results return through
 * nofityList, the save and submit loading callbacks, error dialogs and showSuccessScoreDialog. The
 * back key first closes an open keyboard, while the toolbar back goes straight to the leave
 * dialog.
 */
package com.galnerex.interactive.ui;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.example.ui.widget.dialog.XSDialog;
import com.example.ui.widget.dialog.XSDialogHelper;
import com.example.ui.widget.keyboard.SafeKeyboard;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.adapter.XSDictationPreviewDelegate;
import com.galnerex.interactive.ui.adapter.XSDictationPreviewEntity;
import com.galnerex.interactive.ui.interactive.ScoreMenuActivity;
import com.galnerex.interactive.ui.presenter.XSDictationPreviewPresenter;
import com.galnerex.interactive.ui.view.XSDictationPreviewUIOption;
import com.galnerex.mrouter.CoreRouter;

import java.util.HashMap;
import java.util.List;

/**
 * Dictation preview: the answers given, each playable and editable with the on-screen keyboard,
 * and the submit of the part.
 */
@Route(path = CoreRouter.PATH_DICTATION_PREVIEW)
public class XSDictationPreviewActivity extends XSBaseActivity<XSDictationPreviewPresenter> implements XSDictationPreviewUIOption {
    private SToolBar sToolBar;
    private Button commitBt;
    private MultiItemAdapter adapter;
    private XSDictationPreviewDelegate delegate;
    /**
     * One keyboard shared with the delegate, which receives it in onInitView; the activity hides
     * it on back and whenever no row is in input mode.
     */
    private SafeKeyboard safeKeyboard;

    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_xsdictation_preview;
    }

    @Override
    public XSDictationPreviewPresenter getPresenter() {
        return new XSDictationPreviewPresenter();
    }

    @Override
    public IUIOption getUIOperational() {
        return this;
    }

    @Override
    public void onInitView() {
        sToolBar = findViewById(R.id.sToolBar);
        sToolBar.setCenterTxt(getString(R.string.ssound_txt_dictation_preview_title));
        commitBt = findViewById(R.id.commitBt);
        LinearLayout llKeyPlace = findViewById(R.id.llKeyPlace);
        safeKeyboard = new SafeKeyboard(getApplicationContext(), llKeyPlace,
                (RelativeLayout) findViewById(R.id.rlRoot), (LinearLayout) findViewById(R.id.llEditContainer), false);
        // Hidden at once, so the screen opens with no keyboard.
        safeKeyboard.hideKeyboard();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        delegate = new XSDictationPreviewDelegate(safeKeyboard);
        HashMap<Class, ItemDataDelegates> items = new HashMap<>();
        items.put(XSDictationPreviewEntity.class, delegate);
        adapter = MultiItemAdapter.attach(recyclerView, items);
        // Item animations are off, so each list refresh from nofityList redraws rows without
        // change animations.
        recyclerView.setItemAnimator(null);
        // The adapter and keyboard are both set before parseData, so nofityList can be called from
        // it; getData is empty, so this is the only load.
        mCoreHandler.parseData();
    }

    @Override
    public void onInitListener() {
        sToolBar.setLeftClickListener(v -> showLogoutDialog());
        // mCoreHandler receives the delegate's row events from here on.
        delegate.setListener(mCoreHandler);
        commitBt.setOnClickListener(v -> {
            // isFastClick drops a tap that comes too soon after the last one, so a quick double
            // tap starts only one submit.
            if (!XSScreenUtils.isFastClick()) {
                mCoreHandler.submit();
            }
        });
    }

    @Override
    public void getData() {

    }

    @Override
    public void nofityList(List<XSDictationPreviewEntity> data) {
        // ORs isInput over all rows: rows with false, false, true keep the keyboard, all false
        // hide it. The hide happens before the new list is set.
        boolean editing = false;
        for (XSDictationPreviewEntity entity : data) {
            editing |= entity.isInput;
        }
        if (!editing) {
            safeKeyboard.hideKeyboard();
        }
        adapter.setAll(data);
    }

    @Override
    public void showWorkDeleteDialog() {
        // ensureRunOnMainThread lets these dialogs be asked for from any thread.
        UIThreadUtil.ensureRunOnMainThread(() -> XSDialogUtils.showWorkDeleteDialog(this));
    }

    @Override
    public void showWorkRedoDialig(String result) {
        UIThreadUtil.ensureRunOnMainThread(() -> XSDialogUtils.showWorkRedoDialog(this, result));
    }

    @Override
    public void ShowSubmitAnswerLoading() {
        // Each loading dialog opened here is closed by closeLoadingDialog in a complete or error
        // callback.
        DialogUtils.showLoadingDialog(this, XSResourceUtil.getString(R.string.ssound_txt_submit_text));
    }

    @Override
    public void showSubmitAnswerComplete() {
        DialogUtils.closeLoadingDialog();
    }

    @Override
    public void showSubmitAddTaskError() {
        DialogUtils.closeLoadingDialog();
        // The loading dialog is closed first, then the network-check dialog opens on the main
        // thread.
        UIThreadUtil.ensureRunOnMainThread(() -> XSDialogUtils.showNetCheckDialog(this));
    }

    @Override
    public void showAnswerSaveLoading() {
        DialogUtils.showLoadingDialog(this, XSResourceUtil.getString(R.string.ssound_txt_save_answer));
    }

    @Override
    public void showAnswerSaveComplete() {
        DialogUtils.closeLoadingDialog();
    }

    @Override
    public void showErrorInfo(String errorInfo) {
        ToastUtils.showCenterToast(errorInfo);
    }

    @Override
    public void showSuccessScoreDialog(String category, String resultId, int score, boolean isRedo, boolean all) {
        // The score screen opens over this one, as on the word preview.
        ScoreMenuActivity.start(this, score, category, resultId, isRedo, all);
    }

    private void showLogoutDialog() {
        // Cancelable; the positive button, labelled with the answer text, only dismisses and
        // stays, while the negative, labelled with the log-out text, dismisses and finishes the
        // screen.
        XSDialog xsDialog = XSDialogHelper.createErrorDialog(this)
                .setMsgRes(R.string.ssound_txt_is_login_out)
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true): with the keyboard showing it only hides it, otherwise
        // it opens the leave dialog, so back never finishes the screen directly; other keys go to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (safeKeyboard.isShow()) {
                safeKeyboard.hideKeyboard();
            } else {
                showLogoutDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
