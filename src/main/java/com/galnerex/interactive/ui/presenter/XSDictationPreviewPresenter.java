/*
 * Backs the dictation preview list and hands the part in. parseData turns the handed-over
 * PreviewCacheEntity into the row list mList. The list delegate then calls playSound, stopSound,
 * showEdit and setAnswer; each one changes rows in place and calls notifyList to redraw. setAnswer
 * saves one row's answer, and submit chains marking with handing in, with mSubmitting allowing
 * only one submit at a time. The player is fetched in attach, registered only when a row first
 * plays, and released in deAttach.
 */
package com.galnerex.interactive.ui.presenter;

import android.text.TextUtils;

import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.error.XSServerException;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSCompleteWorkScoreDetailEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.core.JobDetailSaveHelper;
import com.galnerex.interactive.ui.adapter.XSDictationPreviewDelegate;
import com.galnerex.interactive.ui.adapter.XSDictationPreviewEntity;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.interactive.ui.view.XSDictationPreviewUIOption;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Presenter of the dictation preview: every word with the answer saved for it; a row can be
 * played, edited and saved again; submit hands the part in and the server marks each answer.
 */
public class XSDictationPreviewPresenter extends XSCommonPresenter<XSDictationPreviewUIOption>
        implements XSDictationPreviewDelegate.DictationPreviewListener, AudioStateCallback {
    /**
     * Null when nothing was handed over. mList is then empty, so setAnswer's range check returns
     * before it reads this field.
     */
    private PreviewCacheEntity mEntity;
    /**
     * Replaced whole by parseData; after that, rows are changed in place and the same list is
     * passed back to the view.
     */
    private List<XSDictationPreviewEntity> mList = new ArrayList<>();
    private IJKAudioRecorder mPlayer;
    /**
     * True while a submit chain is running; submit returns early while it is set.
     */
    private boolean mSubmitting;

    public void parseData() {
        mEntity = IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).getEntity(PreviewCacheEntity.class);
        if (mEntity == null) {
            return;
        }
        mList = HelpUtils.getDictationPreviewData(mEntity);
        notifyList();
    }

    private void notifyList() {
        if (isAttached()) {
            mUIOption.nofityList(mList);
        }
    }

    @Override
    public void playSound(String soundUrl) {
        // The value is used as a local file path: it is checked for existence and passed straight
        // to the player.
        if (!FileUtil.fileIsExists(soundUrl)) {
            showErrorInfo(XSResourceUtil.getString(R.string.ssound_txt_no_audio));
            return;
        }
        // attach only fetches the singleton, so registration happens here, before each play.
        mPlayer.regist(this);
        mPlayer.onPlay(true, soundUrl);
    }

    @Override
    public void stopSound() {
        mPlayer.onPlay(false, "");
    }

    /**
     * Opens one row for editing; any other open row closes and keeps its saved answer.
     */
    @Override
    public void showEdit(int position) {
        // Only the row at position is opened, and every row's input is reset to its saved result,
        // so unsaved edits in any row are dropped. Example: position 2 opens row 2 and closes all
        // others, while -1 closes every row.
        for (int i = 0; i < mList.size(); i++) {
            XSDictationPreviewEntity item = mList.get(i);
            item.isInput = i == position;
            item.inputStr = item.result;
        }
        notifyList();
    }

    /**
     * Saves the edited answer of a row; an empty answer is refused.
     */
    @Override
    public void setAnswer(int position, String content) {
        // An out-of-range position is ignored.
        if (position < 0 || position >= mList.size()) {
            return;
        }
        XSDictationPreviewEntity item = mList.get(position);
        // A null answer becomes "" and is then refused as empty.
        String answer = content == null ? "" : content.trim();
        if (TextUtils.isEmpty(answer)) {
            showErrorInfo(XSResourceUtil.getString(R.string.ssound_txt_dictation_empty));
            return;
        }
        if (!HelpUtils.canSave(mEntity.resultId)) {
            return;
        }
        if (isAttached()) {
            // Both callbacks call showAnswerSaveComplete, which closes this loading view.
            mUIOption.showAnswerSaveLoading();
        }
        String category = String.valueOf(mEntity.category);
        Map<String, Object> params = JobDetailSaveHelper.getParamsMap(mEntity.resultId, category);
        Map<String, Object> moduleParams = JobDetailSaveHelper.getParamsMap(mEntity.resultId, category);
        JobDetailSaveHelper.addEvalQuestionAnswerParams(params, item.id, "0", "");
        params.put("result", answer);
        Api.instance().getTaskService().submitWorkByXTBC(params, moduleParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<List<String>>>() {
                    @Override
                    public void onNext(BaseEntity<List<String>> result) {
                        // The row changes only after the server accepts the answer; after an error
                        // it keeps its old result and stays open.
                        item.result = answer;
                        item.inputStr = answer;
                        item.isInput = false;
                        if (isAttached()) {
                            mUIOption.showAnswerSaveComplete();
                        }
                        notifyList();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (isAttached()) {
                            mUIOption.showAnswerSaveComplete();
                        }
                        // isDeleted already checks that a view is attached, so this dialog call
                        // runs only while one is.
                        if (isDeleted(throwable)) {
                            mUIOption.showWorkDeleteDialog();
                        } else {
                            super.onError(throwable);
                        }
                    }
                });
    }

    /**
     * Hands the part in (the server refuses it while a word has no answer).
     */
    public void submit() {
        if (mEntity == null || mSubmitting) {
            return;
        }
        mSubmitting = true;
        if (isAttached()) {
            mUIOption.ShowSubmitAnswerLoading();
        }
        String category = String.valueOf(mEntity.category);
        // The same params go to both calls. flatMap starts submitCategoryWork only after
        // markDictation emits, so a marking failure skips the hand-in and reaches onError.
        Map<String, Object> params = JobDetailSaveHelper.getParamsMap(mEntity.resultId, category);
        // The server marks every answer against its word, then the part is handed in.
        Api.instance().getTaskService().markDictation(params)
                .flatMap(marks -> Api.instance().getTaskService().submitCategoryWork(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<XSCompleteWorkScoreDetailEntity>>() {
                    @Override
                    public void onNext(BaseEntity<XSCompleteWorkScoreDetailEntity> baseEntity) {
                        mSubmitting = false;
                        XSCompleteWorkScoreDetailEntity data = baseEntity.data;
                        int score = data.scoreOf(category, data.score);
                        if (isAttached()) {
                            mUIOption.showSubmitAnswerComplete();
                            // is_redo and is_complete are ints; the value 1 becomes true.
                            mUIOption.showSuccessScoreDialog(category, mEntity.resultId, score,
                                    data.is_redo == 1, data.is_complete == 1);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mSubmitting = false;
                        // If the view has gone, only the flag is cleared.
                        if (!isAttached()) {
                            return;
                        }
                        mUIOption.showSubmitAnswerComplete();
                        if (isDeleted(throwable)) {
                            mUIOption.showWorkDeleteDialog();
                        } else if (throwable instanceof XSServerException) {
                            showErrorInfo(throwable.getMessage());
                        } else {
                            mUIOption.showSubmitAddTaskError();
                        }
                    }
                });
    }

    /**
     * Returns true only when a view is attached and the error marks the work as deleted.
     */
    private boolean isDeleted(Throwable throwable) {
        return isAttached() && XSServerException.isWorkDeleted(throwable);
    }

    private void showErrorInfo(String info) {
        if (isAttached()) {
            mUIOption.showErrorInfo(info);
        }
    }

    /**
     * Nothing happens on completion; the row's play state is left to the view.
     */
    @Override
    public void audioPlayComplete() {

    }

    @Override
    public void audioPlayError() {
        showErrorInfo("播放音频出错");
    }

    @Override
    public void audioUrlDuration(long duration) {

    }

    @Override
    public void attach(IUIOption uiOption) {
        super.attach(uiOption);
        // Only fetched here; playSound does the registering.
        mPlayer = IJKAudioRecorder.getInstance();
    }

    @Override
    public void deAttach() {
        super.deAttach();
        // Playback stops before the callback is removed.
        mPlayer.onPlay(false, "");
        mPlayer.unregist();
    }
}
