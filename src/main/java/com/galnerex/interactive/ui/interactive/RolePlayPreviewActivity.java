/*
 * Lists the role-play lines passed in the intent and leaves the rest to the presenter. onInitView
 * registers a single row type and hands the list, the complete flag, the result id and the
 * category to parseData. The presenter then fills rows through ShowPreviewDatas, refreshes single
 * rows, locks and frees scrolling around playback, shows download and save dialogs, and finally
 * calls startResults with the submit response. The commit button advances through next(), and
 * back, from the toolbar or the key, asks before leaving.
 */
package com.galnerex.interactive.ui.interactive;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.widget.dialog.XSDialog;
import com.example.ui.widget.dialog.XSDialogHelper;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.practice.entity.PracticeSubmitEntity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.adapter.roleplay.RolePlayItem;
import com.galnerex.interactive.ui.adapter.roleplay.RolePlayPreviewItemDelegate;
import com.galnerex.interactive.ui.presenter.XSRolePlayPreviewPresenter;
import com.galnerex.interactive.ui.view.XSRolePlayPreviewUIOption;
import com.galnerex.mrouter.CoreRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Role-play preview: the lines of the section just played with their scores; a line can be
 * heard again, compared with my recording and recorded again. Then the next section, or the
 * submit of the part after the last one.
 */
@Route(path = CoreRouter.PATH_ROLE_PLAY_PREVIEW)
public class RolePlayPreviewActivity extends XSBaseActivity<XSRolePlayPreviewPresenter> implements XSRolePlayPreviewUIOption {
    private SToolBar sToolBar;
    private Button commitBt;
    private RecyclerView recyclerView;
    private MultiItemAdapter adapter;
    private WrapperLinerLayoutManager manager;

    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_role_play_preview;
    }

    @Override
    public XSRolePlayPreviewPresenter getPresenter() {
        return new XSRolePlayPreviewPresenter();
    }

    @Override
    public IUIOption getUIOperational() {
        return this;
    }

    @Override
    public void onInitView() {
        sToolBar = findViewById(R.id.sToolBar);
        sToolBar.setCenterTxt(getString(R.string.ssound_txt_role_play_preview_title));
        commitBt = findViewById(R.id.commitBt);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new MultiItemAdapter();
        HashMap<Class, ItemDataDelegates> items = new HashMap<>();
        // Only RolePlayItem has a delegate here, so rows of any other class have nothing
        // registered to bind them.
        items.put(RolePlayItem.class, new RolePlayPreviewItemDelegate());
        adapter.addItemDelegate(items);
        manager = new WrapperLinerLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // With no item animator, the one-row refreshes from showRefreshItem redraw in place
        // without a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        Intent intent = getIntent();
        ArrayList<RolePlayItem> list = intent.getParcelableArrayListExtra("role_play.origin_list");
        // The complete flag defaults to true when the extra is absent.
        mCoreHandler.parseData(list, intent.getBooleanExtra("role_play.complete", true),
                intent.getStringExtra("task_detail.result_id"), intent.getStringExtra("task_detail.category"));
        // The label is read after parseData, so it reflects whatever state parseData leaves:
        // submit when complete, otherwise next section.
        commitBt.setText(mCoreHandler.isComplete() ? R.string.ssound_txt_submit_text : R.string.ssound_txt_role_play_next_section);
    }

    @Override
    public void onInitListener() {
        sToolBar.setLeftClickListener(v -> showLogoutDialog());
        commitBt.setOnClickListener(v -> {
            // Taps that XSScreenUtils.isFastClick reports are dropped instead of calling next()
            // again.
            if (!XSScreenUtils.isFastClick()) {
                mCoreHandler.next();
            }
        });
    }

    @Override
    public void getData() {

    }

    @Override
    public void ShowPreviewDatas(List<RolePlayItem> data) {
        adapter.setAll(data);
    }

    @Override
    public void showWorkDeleteDialog() {
        // Dialogs go through ensureRunOnMainThread, so the presenter may call these methods from
        // any thread.
        UIThreadUtil.ensureRunOnMainThread(() -> XSDialogUtils.showWorkDeleteDialog(this));
    }

    @Override
    public void showWorkRedoDialig(String result) {
        UIThreadUtil.ensureRunOnMainThread(() -> XSDialogUtils.showWorkRedoDialog(this, result));
    }

    @Override
    public void startResults(PracticeSubmitEntity result) {
        // The score string is converted to an int once and used by both branches.
        int score = XSNumberFormatUtils.stringFormatInt(result.score);
        if (mCoreHandler.isPractice() && mCoreHandler.isComplete()) {
            // Practice: the report is made from the lines' scores, as on the word preview.
            CoreRouter.getInstance().jumpToTaskRecordDetail(result.recordId,
                    XSNumberFormatUtils.stringFormatInt(result.category), score, result.memo);
            finish();
        } else {
            // The score menu offers the next section (event 22) while there is one, then the next
            // part (event 20) unless every part of the homework is done, and the way back to the list.
            ScoreMenuActivity.start(this, score, result.category, result.recordId,
                    mCoreHandler.isRedo(), mCoreHandler.isCompleteAll(), !mCoreHandler.isComplete());
        }
    }

    @Override
    public void makeItemVisible(int item, boolean hasAnim) {
        // A negative position is ignored and leaves both the scroll position and the scroll lock
        // as they were.
        if (item < 0) {
            return;
        }
        // Animated calls scroll smoothly through the RecyclerView; the others jump at once through
        // the layout manager.
        if (hasAnim) {
            recyclerView.smoothScrollToPosition(item);
        } else {
            manager.scrollToPosition(item);
        }
        // The list stays put while a line plays or records.
        manager.setScrollEnabled(false);
    }

    @Override
    public void makeItemScrollable(int item) {
        // Frees the scroll lock set in makeItemVisible; the position argument does not limit it.
        manager.setScrollEnabled(true);
    }

    @Override
    public void showFileDownLoading() {
        // The download wait reuses the save-answer text for its loading dialog.
        DialogUtils.showLoadingDialog(this, XSResourceUtil.getString(R.string.ssound_txt_save_answer));
    }

    @Override
    public void showFileDownLoadingError() {
        DialogUtils.closeLoadingDialog();
        // A failed download closes the wait and tells the user there is no audio.
        ToastUtils.showCenterToast(XSResourceUtil.getString(R.string.ssound_txt_no_audio));
    }

    @Override
    public void showFileDownLoadingSuccess() {
        DialogUtils.closeLoadingDialog();
    }

    @Override
    public void showCacheQuestionSuccess(int position, String mp3Entity, String jpgEntity, boolean canPlayAnim, boolean hasNext) {
        // Only the button label changes here: hasNext true gives next section, false gives submit.
        commitBt.setText(hasNext ? R.string.ssound_txt_role_play_next_section : R.string.ssound_txt_submit_text);
    }

    @Override
    public void showSaveQuestionDialog() {
        DialogUtils.showLoadingDialog(this, XSResourceUtil.getString(R.string.ssound_txt_save_answer));
    }

    @Override
    public void closeSaveQuestionDialog() {
        DialogUtils.closeLoadingDialog();
    }

    @Override
    public void showSubmitAllTaskErrorByNet() {
        DialogUtils.closeLoadingDialog();
        UIThreadUtil.ensureRunOnMainThread(() -> XSDialogUtils.showNetCheckDialog(this));
    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public void showRefreshItem(int position, RolePlayItem item) {
        // Only the one row at position is redrawn.
        adapter.notifyItemRangeChanged(position, 1);
    }

    private void showLogoutDialog() {
        // The message differs for practice and homework. The positive button only dismisses and
        // keeps the user answering; the negative one finishes the screen, and nothing is saved
        // here before that.
        XSDialog xsDialog = XSDialogHelper.createErrorDialog(this)
                .setMsgRes(mCoreHandler.isPractice() ? R.string.ssound_txt_no_save_answer : R.string.ssound_txt_is_login_out)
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
        // The back key is consumed, so leaving always passes through the same dialog as the
        // toolbar.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLogoutDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
