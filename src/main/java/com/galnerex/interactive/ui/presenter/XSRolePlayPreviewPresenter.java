/*
 * Presenter of the role-play preview screen. parseData takes over the section's lines, binds each
 * line to this presenter and, outside practice, saves every evaluated line to the server one
 * request at a time. The item delegate drives playback, re-recording and expansion through the
 * public methods, using the player and evaluation engine that attach creates and deAttach
 * releases. next() either shows this section's mean score, or on the last section submits the
 * part: practice with its merged local answers, homework to the server, which then sets the redo
 * and complete-all flags.
 */
package com.galnerex.interactive.ui.presenter;

import android.text.TextUtils;

import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.evaluation.EvalEntity;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.error.XSServerException;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.practice.entity.PracticeSubmitEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;
import com.galnerex.interactive.core.JobDetailSaveHelper;
import com.galnerex.interactive.ui.adapter.roleplay.RolePlayItem;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.interactive.ui.view.XSRolePlayPreviewUIOption;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of the role-play preview: the lines of the section just played, each with its score,
 * the original and my recording, and re-recording. Outside practice the answers are saved to the
 * server; after the last section the part is submitted.
 */
public class XSRolePlayPreviewPresenter extends XSCommonPresenter<XSRolePlayPreviewUIOption> {
    private final ArrayList<RolePlayItem> mItems = new ArrayList<>();
    /**
     * True when this is the last section, so next() submits instead of only showing a result.
     */
    private boolean mComplete;
    private String mResultId;
    private String mCategory;
    private boolean mIsPractice;
    /**
     * Read only in practice mode; it supplies the lesson id and the earlier answers for the
     * practice submit.
     */
    private PreviewCacheEntity mPreviewCache;
    /**
     * Set and read by the item delegate through setIsRunning and isItemIsRunning; this class does
     * not use it itself.
     */
    private boolean mIsRunning;
    private boolean mHasExpand;
    /**
     * Guards next() against starting a second submit while one is in flight.
     */
    private boolean mSubmitting;
    private boolean mIsRedo;
    private boolean mCompleteAll;
    private IJKAudioRecorder mPlayer;
    private XSSoundEngineHelper mEvalEngine;

    /**
     * Takes the lines handed over by RolePlayActivity. Practice mode (read from the part the task
     * detail handed over) also reads the practice answers RolePlayActivity kept.
     */
    public void parseData(List<RolePlayItem> items, boolean complete, String resultId, String category) {
        JobCacheEntity job = IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).getEntity(JobCacheEntity.class);
        mIsPractice = job != null && job.isPractice;
        mPreviewCache = mIsPractice ? IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).getEntity(PreviewCacheEntity.class) : null;
        mComplete = complete;
        mResultId = resultId;
        mCategory = category;
        mItems.clear();
        if (items != null) {
            for (RolePlayItem item : items) {
                // Each line gets a reference back to this presenter. Its playing and recording
                // flags are reset, because the lines arrive from the role-play screen, where they
                // may have been left set.
                item.preViewParent = this;
                item.isPractice = mIsPractice;
                item.isPlaying = false;
                item.isStartRecording = false;
                mItems.add(item);
            }
        }
        if (isAttached()) {
            mUIOption.ShowPreviewDatas(mItems);
        }
        if (!mIsPractice) {
            // A copy is passed, so later changes to mItems do not affect the save chain.
            saveAnswers(new ArrayList<>(mItems), true);
        }
    }

    public boolean isComplete() {
        return mComplete;
    }

    public boolean isPractice() {
        return mIsPractice;
    }

    /**
     * Saves the lines' results to the server (one call per line); the dialog shows while they go.
     */
    private void saveAnswers(List<RolePlayItem> items, boolean withDialog) {
        List<RolePlayItem> toSave = new ArrayList<>();
        for (RolePlayItem item : items) {
            // Lines without an evaluation result are not saved.
            if (!TextUtils.isEmpty(item.evalJsonStr)) {
                toSave.add(item);
            }
        }
        // Nothing is sent when no line was evaluated or when HelpUtils.canSave rejects the result
        // id. Because of this check, saveNext never gets an empty list.
        if (toSave.isEmpty() || !HelpUtils.canSave(mResultId)) {
            return;
        }
        if (withDialog && isAttached()) {
            mUIOption.showSaveQuestionDialog();
        }
        saveNext(toSave, 0, withDialog);
    }

    /**
     * Saves items[i], and only after it succeeds moves on to i + 1. The saves are therefore
     * sequential, and the first failure stops the chain, leaving later lines unsaved.
     */
    private void saveNext(List<RolePlayItem> items, int i, boolean withDialog) {
        if (i >= items.size()) {
            if (isAttached()) {
                if (withDialog) {
                    mUIOption.closeSaveQuestionDialog();
                }
                RolePlayItem last = items.get(items.size() - 1);
                // Reported once for the whole batch, with the last saved line's position in mItems
                // and its local recording path.
                mUIOption.showCacheQuestionSuccess(mItems.indexOf(last), last.myMsgAudio, "", false, !mComplete);
            }
            return;
        }
        RolePlayItem item = items.get(i);
        // The score is taken from the same evaluation JSON that is sent along with it.
        JobDetailSaveHelper.saveEvalAnswer(mResultId, mCategory, item.msgId,
                String.valueOf(HelpUtils.getScore(toJson(item.evalJsonStr))), item.evalJsonStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<List<String>>>() {
                    @Override
                    public void onNext(BaseEntity<List<String>> result) {
                        saveNext(items, i + 1, withDialog);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (isAttached() && withDialog) {
                            mUIOption.closeSaveQuestionDialog();
                        }
                        handleError(throwable);
                    }
                });
    }

    private static JSONObject toJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Malformed evaluation JSON yields an empty object, so the score helper still gets a
            // value rather than an exception.
            return new JSONObject();
        }
    }

    private void handleError(Throwable throwable) {
        if (!isAttached()) {
            return;
        }
        if (XSServerException.isWorkDeleted(throwable)) {
            mUIOption.showWorkDeleteDialog();
        } else {
            // Any failure other than a deleted work is shown as a network error.
            mUIOption.showSubmitAllTaskErrorByNet();
        }
    }

    public boolean isRedo() {
        return mIsRedo;
    }

    /**
     * Every part of the homework is done (known once the last section is handed in).
     */
    public boolean isCompleteAll() {
        return mCompleteAll;
    }

    /**
     * The section is done. Before the last section the result is this section's mean score (the
     * score menu then offers the next section); after the last one the part is handed in: the
     * homework part to be scored by the server, or the practice with its local answers.
     */
    public void next() {
        if (mSubmitting || !isAttached()) {
            return;
        }
        int total = 0;
        for (RolePlayItem item : mItems) {
            // Every line counts in the mean, including lines with no evaluation, which are scored
            // from an empty JSON object.
            total += HelpUtils.getScore(toJson(item.evalJsonStr));
        }
        PracticeSubmitEntity result = new PracticeSubmitEntity();
        result.recordId = mResultId;
        result.category = mCategory;
        // Integer division, so line scores of 80, 75 and 90 give 245 / 3 = 81. With no lines the
        // mean is 0.
        int mean = mItems.isEmpty() ? 0 : total / mItems.size();
        result.score = String.valueOf(mean);
        result.memo = "";
        if (!mComplete) {
            // Not the last section: the local mean is shown without any network call.
            mUIOption.startResults(result);
            return;
        }
        mSubmitting = true;
        mUIOption.showSaveQuestionDialog();
        Observable<PracticeSubmitEntity> submit;
        if (mIsPractice) {
            Map<String, String> params = JobDetailSaveHelper.getPracticeSubmitParams(
                    mPreviewCache == null ? "" : mPreviewCache.lessionsId, mCategory, practiceCache().toString());
            submit = Api.instance().getTaskService().submitPractice(params).map(entity -> entity.data);
        } else {
            submit = Api.instance().getTaskService().submitCategoryWork(JobDetailSaveHelper.getParamsMap(mResultId, mCategory))
                    .map(entity -> {
                        mIsRedo = entity.data.is_redo == 1;
                        mCompleteAll = entity.data.is_complete == 1;
                        result.score = String.valueOf(entity.data.scoreOf(mCategory, mean));
                        return result;
                    });
        }
        submit.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<PracticeSubmitEntity>() {
                    @Override
                    public void onNext(PracticeSubmitEntity submitted) {
                        // Cleared on both success and error, so the user can retry after a
                        // failure.
                        mSubmitting = false;
                        if (isAttached()) {
                            mUIOption.closeSaveQuestionDialog();
                            mUIOption.startResults(submitted);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mSubmitting = false;
                        if (isAttached()) {
                            mUIOption.closeSaveQuestionDialog();
                        }
                        handleError(throwable);
                    }
                });
    }

    /**
     * The practice answers RolePlayActivity kept, with this section's lines as they are now (a
     * line recorded again here replaces its answer).
     */
    private JSONArray practiceCache() {
        JSONArray cache;
        try {
            // A missing or malformed cache starts from an empty array.
            cache = new JSONArray(mPreviewCache == null || mPreviewCache.cacheJson == null ? "[]" : mPreviewCache.cacheJson);
        } catch (JSONException e) {
            cache = new JSONArray();
        }
        for (RolePlayItem item : mItems) {
            if (!TextUtils.isEmpty(item.evalJsonStr)) {
                JSONObject answer = HelpUtils.setCache(item.msgId,
                        String.valueOf(HelpUtils.getScore(toJson(item.evalJsonStr))), item.evalJsonStr);
                // Each evaluated line's answer is put into the cache under its msgId, so a line
                // recorded again here replaces the answer kept earlier.
                cache = HelpUtils.getCacheArr(cache, item.msgId, answer);
            }
        }
        return cache;
    }

    /*========================= called by RolePlayPreviewItemDelegate =========================*/

    public void stopRecordItem() {
        // mEvalEngine exists only between attach and deAttach, and so does mPlayer for the
        // playback methods below.
        mEvalEngine.stopRecord();
    }

    public boolean isItemIsRunning() {
        return mIsRunning;
    }

    public void setIsRunning(boolean running) {
        mIsRunning = running;
    }

    public void pauseAudio() {
        if (mPlayer.isPlaying()) {
            mPlayer.pausePlaying();
        }
    }

    public void makeItemVisible(RolePlayItem item, boolean hasAnim) {
        if (isAttached()) {
            mUIOption.makeItemVisible(mItems.indexOf(item), hasAnim);
        }
    }

    public void makeItemScrollable(RolePlayItem item) {
        if (isAttached()) {
            mUIOption.makeItemScrollable(mItems.indexOf(item));
        }
    }

    public void startItemRecord(RolePlayItem item, XSSoundEngineHelper.XSSoundCallBack callBack) {
        // Playback is paused first so that it does not run during the recording.
        pauseAudio();
        mEvalEngine.setSoundCallBack(callBack);
        mEvalEngine.startRecord(EvalEntity.newPreInstance(item.msg));
    }

    /**
     * A line recorded again on the preview is saved at once (outside practice).
     */
    public void saveQuestionCacheItem(RolePlayItem item) {
        List<RolePlayItem> one = new ArrayList<>();
        one.add(item);
        // The save runs without the dialog. It still passes the canSave and evaluation checks in
        // saveAnswers, so practice mode sends nothing.
        saveAnswers(one, false);
    }

    public void playMsgItem(RolePlayItem item, AudioStateCallback callback) {
        // The local file is preferred, with the network URL as the fallback; the same applies to
        // the user's own recording below.
        play(FileUtil.fileIsExists(item.msgAudio) ? item.msgAudio : item.msgNetAudio, callback);
    }

    public void playMyItem(RolePlayItem item, AudioStateCallback callback) {
        play(FileUtil.fileIsExists(item.myMsgAudio) ? item.myMsgAudio : item.myMsgNetAudio, callback);
    }

    private void play(String path, AudioStateCallback callback) {
        if (TextUtils.isEmpty(path)) {
            // With no path at all, the callback is told of an error instead of the player being
            // started.
            callback.audioPlayError();
            return;
        }
        // The callback is registered before playback starts, so it receives this clip's states.
        mPlayer.regist(callback);
        mPlayer.onPlay(true, path);
    }

    /**
     * Only one line is open at a time: opening one closes the others.
     */
    public void setHasExpand(RolePlayItem item, boolean expand) {
        // Closing a line only clears the flag; the other lines stay as they are.
        mHasExpand = expand;
        if (!expand) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            RolePlayItem other = mItems.get(i);
            if (other != item && other.isExpand) {
                other.isExpand = false;
                if (isAttached()) {
                    mUIOption.showRefreshItem(i, other);
                }
            }
        }
    }

    public boolean isHasExpand() {
        return mHasExpand;
    }

    @Override
    public void attach(IUIOption uiOption) {
        super.attach(uiOption);
        mPlayer = IJKAudioRecorder.getInstance();
        // A new engine is created on each attach, and deAttach deletes it.
        mEvalEngine = XSSoundEngineHelper.newInstance();
    }

    @Override
    public void deAttach() {
        super.deAttach();
        // Playback is stopped and the callback is unregistered before the engine is released.
        mPlayer.onPlay(false, "");
        mPlayer.unregist();
        mEvalEngine.deleteEngine();
    }
}
