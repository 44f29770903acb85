/*
 * Resumes reading aloud of one passage from the job cache. It picks the first passage that still
 * has unanswered sentences, builds one row per paragraph and starts at the first row that has no
 * score. playSound queues the paragraph's sentence audio, and audioPlayComplete steps through that
 * queue. startEva wraps the caller's callback so that a recording which ends without a result
 * resets the row. evalSuccess stores the result, and saveData writes it to the local cache
 * (practice) or to the server once per sentence id (job). saveSuccess then advances mIndex and
 * plays the next paragraph, or opens the preview once past the last one. attach must run first,
 * because it creates the recorder and the evaluation engine that the other methods use.
 */
package com.galnerex.interactive.ui.presenter;

import android.text.TextUtils;

import com.constraint.ResultBody;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.error.XSServerException;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.galnerex.interactive.core.JobDetailSaveHelper;
import com.galnerex.interactive.ui.adapter.XSTextEntity;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.interactive.ui.view.XSTextUIOption;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.NativeConfigs;
import com.galnerex.mrouter.core.PreferencesManager;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课文朗读：逐段播放原文、录音评测、保存每段答案，一篇读完后进入课文预览。
 */
public class XSTextPresenter extends XSCommonPresenter<XSTextUIOption> implements AudioStateCallback, XSSoundEngineHelper.ReEvalNumListener {
    /**
     * Job cache read in parseData; dataJson holds the passages and cacheJson the answers saved so
     * far.
     */
    private JobCacheEntity mEntity;
    /**
     * One entry per paragraph of the shown passage, rebuilt by buildList; mIndex and the UI
     * positions index into this list.
     */
    private List<XSTextEntity> mList = new ArrayList<>();
    /**
     * 当前段落
     */
    private int mIndex;
    /**
     * 当前段落已评测、尚未保存的结果
     */
    private JSONObject mEvalJson;
    /**
     * Local answer array, seeded from cacheJson, updated by cacheAnswer and handed to the preview
     * in practice mode.
     */
    private JSONArray mCacheArr = new JSONArray();
    private IJKAudioRecorder mAudioRecorder;
    private XSSoundEngineHelper mEvalEngine;
    /**
     * Sentence audio of the paragraph now playing; onlyStopSound clears it so a pending completion
     * callback finds nothing further to play.
     */
    private List<String> mPlayList = new ArrayList<>();
    private int mPlayIndex;

    /**
     * 从缓存恢复：显示第一篇有未读句子的课文，已读的段落带上得分
     */
    public void parseData() {
        mEntity = IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).getEntity(JobCacheEntity.class);
        // A missing cache is parsed as an empty array, so a first attempt starts with no answered
        // ids.
        String cache = TextUtils.isEmpty(mEntity.cacheJson) ? "[]" : mEntity.cacheJson;
        try {
            mCacheArr = new JSONArray(cache);
            Set<String> cachedIds = new HashSet<>();
            for (int i = 0; i < mCacheArr.length(); i++) {
                // Each element is parsed from its string form and only its content_id is kept, so
                // repeated ids collapse in the set.
                cachedIds.add(new JSONObject(mCacheArr.optString(i)).optString("content_id"));
            }
            // A missing dataJson or "content" array throws here and lands in the catch, leaving
            // mList as it was (empty on first call).
            JSONArray content = new JSONObject(mEntity.dataJson).getJSONArray("content");
            // 第一篇还有句子没有答案的课文；全部答完时停在最后一篇
            int pianIndex = content.length() - 1;
            for (int i = 0; i < content.length(); i++) {
                if (!cachedIds.containsAll(HelpUtils.getTextCacheContentId(mEntity.dataJson, i + 1))) {
                    pianIndex = i;
                    break;
                }
            }
            JSONObject pian = content.getJSONObject(pianIndex);
            buildList(pian, cache);
            if (isAttached()) {
                mUIOption.setTitleText(mEntity.title, pian.optString("name"));
            }
        } catch (Exception e) {
            showErrorInfo("课文数据未传递过来");
        }
        mIndex = 0;
        // Rows with a score of zero or more count as read. For example, scores [80, 75, -1] give
        // mIndex 2, and progress then shows 3 of 3.
        while (mIndex < mList.size() && mList.get(mIndex).score >= 0) {
            mIndex++;
        }
        if (isAttached()) {
            mUIOption.notifyList(mList);
            // When every row is read, mIndex equals size, so the clamp shows size/size instead of
            // size+1.
            mUIOption.notifyProgress(Math.min(mIndex + 1, mList.size()), mList.size());
            // The scroll position is clamped to the last row, and to 0 for an empty list, so it
            // never goes out of range.
            mUIOption.setRecyclerPosition(Math.min(mIndex, Math.max(mList.size() - 1, 0)));
            // 全部段落都已读完时直接保存并进入预览
            mUIOption.setBottomState(0, !mList.isEmpty() && mIndex >= mList.size());
        }
    }

    /**
     * Builds one entry per paragraph that has a sentence array; other paragraphs are skipped, so
     * list positions need not match paragraph positions. Texts "Hi." and "Bye." give text "Hi.
     * Bye." and textWithSymbol "Hi.#Bye.#", plus parallel lists of audio paths and sentence ids.
     */
    private void buildList(JSONObject pian, String cache) {
        mList = new ArrayList<>();
        JSONArray duan = pian.optJSONArray("duan");
        for (int i = 0; duan != null && i < duan.length(); i++) {
            JSONArray sentence = duan.optJSONObject(i).optJSONArray("sentence");
            if (sentence == null) {
                continue;
            }
            XSTextEntity entity = new XSTextEntity();
            StringBuilder text = new StringBuilder();
            StringBuilder textWithSymbol = new StringBuilder();
            entity.fileUrlList = new ArrayList<>();
            entity.contentIdList = new ArrayList<>();
            for (int j = 0; j < sentence.length(); j++) {
                JSONObject item = sentence.optJSONObject(j);
                text.append(j == 0 ? "" : " ").append(item.optString("text"));
                textWithSymbol.append(item.optString("text")).append("#");
                entity.fileUrlList.add(FileUtil.getFileUrl(item.optString("sound")));
                entity.contentIdList.add(item.optString("id"));
            }
            entity.text = text.toString();
            entity.textWithSymbol = textWithSymbol.toString();
            entity.presenter = this;
            // 段落的评测保存在最后一句上
            JSONObject eval = HelpUtils.getEvaJSONObject(entity.contentIdList.get(entity.contentIdList.size() - 1), cache);
            if (eval != null) {
                setEval(entity, eval);
            }
            mList.add(entity);
        }
    }

    /**
     * Applies a cached or fresh evaluation to a row; clearing isCurrent drops its playing
     * highlight.
     */
    private void setEval(XSTextEntity entity, JSONObject eval) {
        entity.score = HelpUtils.getScore(eval);
        entity.textWithColor = HelpUtils.getTextWithColorByParagraphV1(eval);
        entity.isCurrent = false;
    }

    /**
     * 播放当前段落的原文，播放动画结束后该段自动开始录音
     */
    public void playSound() {
        // Nothing is left to play once all paragraphs are read.
        if (mIndex >= mList.size()) {
            return;
        }
        XSTextEntity entity = mList.get(mIndex);
        // Copied, so that clearing mPlayList never empties the entity's own URL list.
        mPlayList = new ArrayList<>(entity.fileUrlList);
        mPlayIndex = 0;
        playCurrent();
        entity.isCurrent = true;
        if (isAttached()) {
            mUIOption.setBottomState(1, false);
            mUIOption.notifyList(mList);
            mUIOption.setRecyclerPosition(mIndex);
        }
    }

    private void playCurrent() {
        // A sentence whose file is absent is not started; with no playback, no completion callback
        // arrives, so the queue stops there.
        if (mPlayIndex < mPlayList.size() && FileUtil.fileIsExists(mPlayList.get(mPlayIndex))) {
            mAudioRecorder.onPlay(true, mPlayList.get(mPlayIndex));
        }
    }

    /**
     * 底部停止：停止原文，回到可重新播放的状态
     */
    public void stopSound() {
        onlyStopSound();
        if (mIndex < mList.size()) {
            mList.get(mIndex).isCurrent = false;
        }
        if (isAttached()) {
            mUIOption.notifyList(mList);
            mUIOption.setBottomState(2, false);
        }
    }

    /**
     * Clears the queue before stopping the player, so audioPlayComplete cannot move on to the next
     * sentence.
     */
    public void onlyStopSound() {
        mPlayList.clear();
        mAudioRecorder.onPlay(false, "");
    }

    public void startEva(String refText, XSSoundEngineHelper.XSSoundCallBack callBack) {
        // The source audio is stopped so it does not play while recording, and the pending result
        // is dropped so saveData cannot save a stale evaluation.
        onlyStopSound();
        mEvalJson = null;
        if (isAttached()) {
            mUIOption.setBottomState(3, false);
        }
        mEvalEngine.setSoundCallBack(new XSSoundEngineHelper.XSSoundCallBack() {
            // Fresh per recording because a new wrapper is created on each startEva call.
            private boolean hasResult;

            @Override
            public void onReady() {
                callBack.onReady();
            }

            @Override
            public void onResult(JSONObject jsonObject) {
                hasResult = true;
                callBack.onResult(jsonObject);
            }

            @Override
            public void onError(int code, String msg) {
                callBack.onError(code, msg);
            }

            @Override
            public void onUpdateVolume(int volume) {
                callBack.onUpdateVolume(volume);
            }

            @Override
            public void onEnd(ResultBody resultBody) {
                callBack.onEnd(resultBody);
                // 评测失败时该段可重新播放再读
                if (!hasResult) {
                    // stopSound updates the list and bottom bar, so it is posted to the main
                    // thread.
                    UIThreadUtil.ensureRunOnMainThread(() -> stopSound());
                }
            }

            @Override
            public void onRecordStop() {
                callBack.onRecordStop();
            }

            @Override
            public void onStartRecord() {
                callBack.onStartRecord();
            }

            @Override
            public void onRecordingBuffer(byte[] bytes, int size) {
                callBack.onRecordingBuffer(bytes, size);
            }
        });
        // Reference text, core type, record folder and the float are passed to the engine
        // unchanged.
        mEvalEngine.startRecord(refText, "en.pred.score", NativeConfigs.getTaskRecordPath(), 1.07f);
    }

    public void stopEva() {
        mEvalEngine.stopRecord();
    }

    /**
     * 当前段落评测完成：显示得分与颜色并保存
     */
    public void evalSuccess(JSONObject json) {
        // Runs on the main thread so list and UI changes happen on one thread. The bounds check
        // drops a result that arrives after the last paragraph.
        UIThreadUtil.ensureRunOnMainThread(() -> {
            if (mIndex >= mList.size()) {
                return;
            }
            mEvalJson = json;
            setEval(mList.get(mIndex), json);
            if (isAttached()) {
                mUIOption.notifyList(mList);
            }
            saveData();
        });
    }

    /**
     * 保存当前段落（段落中每句一条答案）；没有待保存的段落且一篇已读完时进入预览
     */
    public void saveData() {
        // With no pending result, for example when the bottom bar is pressed after parseData found
        // every row read, this opens the preview or just closes the dialog.
        if (mEvalJson == null) {
            if (mIndex >= mList.size() && !mList.isEmpty()) {
                startPreview();
            } else {
                closeDialog();
            }
            return;
        }
        final XSTextEntity entity = mList.get(mIndex);
        final JSONObject json = mEvalJson;
        // The paragraph's single score and result JSON are written for every one of its sentence
        // ids.
        final String score = String.valueOf(entity.score);
        if (mEntity.isPractice) {
            cacheAnswer(entity.contentIdList, score, json.toString());
            saveSuccess();
            return;
        }
        // When saving is not allowed, the result stays pending and mIndex does not move.
        if (!HelpUtils.canSave(mEntity.resultId)) {
            closeDialog();
            return;
        }
        // concatMap saves the ids one after another, and toList emits once after every save
        // succeeds. Any failure goes to onError, and mEvalJson stays set so a later saveData
        // resends the whole paragraph.
        Observable.fromIterable(entity.contentIdList)
                .concatMap(id -> JobDetailSaveHelper.saveEvalAnswer(mEntity.resultId, String.valueOf(mEntity.category),
                        id, score, json.toString()))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribe(new XSObserver<List<BaseEntity<List<String>>>>() {
                    @Override
                    public void onNext(List<BaseEntity<List<String>>> list) {
                        // The local cache is updated only after the server accepted every id.
                        cacheAnswer(entity.contentIdList, score, json.toString());
                        saveSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeDialog();
                        // A deleted job shows its own dialog instead of the generic error and
                        // retry state.
                        if (XSServerException.isWorkDeleted(e)) {
                            if (isAttached()) {
                                mUIOption.showWorkDeleteDialog();
                            }
                            return;
                        }
                        // 保存失败：底部显示重新提交
                        super.onError(e);
                        if (isAttached()) {
                            mUIOption.setBottomState(4, false);
                        }
                    }
                });
    }

    /**
     * 段落每句的答案记入本地缓存（练习提交时与预览使用）
     */
    private void cacheAnswer(List<String> ids, String score, String quality) {
        // getCacheArr returns the array for the next step, so each sentence id is written in turn.
        for (String id : ids) {
            mCacheArr = HelpUtils.getCacheArr(mCacheArr, id, HelpUtils.setCache(id, score, quality));
        }
    }

    /**
     * 保存成功后进入下一段，一篇读完后进入预览
     */
    private void saveSuccess() {
        // Cleared before advancing, so a repeated saveData cannot save this result again.
        mEvalJson = null;
        mIndex++;
        if (mIndex >= mList.size()) {
            startPreview();
            return;
        }
        closeDialog();
        if (isAttached()) {
            mUIOption.notifyProgress(mIndex + 1, mList.size());
        }
        // The next paragraph starts playing without user action.
        playSound();
    }

    /**
     * Copies the shared fields into the preview. Practice uses the local cache; a job fetches the
     * saved answers from the server, using the stored result id when the entity has none.
     */
    private void startPreview() {
        final PreviewCacheEntity preview = new PreviewCacheEntity();
        preview.resultId = mEntity.resultId;
        preview.category = mEntity.category;
        preview.title = mEntity.title;
        preview.dataJson = mEntity.dataJson;
        if (mEntity.isPractice) {
            preview.cacheJson = mCacheArr.toString();
            preview.fullName = mEntity.fullName;
            preview.lessionsId = mEntity.lessionsId;
            preview.unitId = mEntity.unitId;
            showPreview(preview);
            return;
        }
        String resultId = TextUtils.isEmpty(mEntity.resultId)
                ? PreferencesManager.getInstance(BuildConfigs.getInstance().getApplication()).readResultId() : mEntity.resultId;
        HashMap<String, String> params = new HashMap<>();
        params.put("category", String.valueOf(mEntity.category));
        params.put("result_id", resultId);
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        Api.instance().getTaskService().getJobAnswerCache(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<String>() {
                    @Override
                    public void onNext(String answer) {
                        preview.cacheJson = HelpUtils.formatCacheJson(answer);
                        showPreview(preview);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        closeDialog();
                        if (isAttached()) {
                            // A failed fetch shows the same resubmit state as a failed save.
                            mUIOption.setBottomState(4, false);
                        }
                    }
                });
    }

    private void showPreview(PreviewCacheEntity preview) {
        closeDialog();
        if (isAttached()) {
            mUIOption.startPreview(preview);
        }
    }

    private void closeDialog() {
        if (isAttached()) {
            mUIOption.clossDialog();
        }
    }

    private void showErrorInfo(String info) {
        if (isAttached()) {
            mUIOption.showErrorInfo(info);
        }
    }

    @Override
    public void audioPlayComplete() {
        // Moves to the next sentence of the paragraph; after the last one playback simply ends.
        if (mPlayIndex + 1 < mPlayList.size()) {
            mPlayIndex++;
            playCurrent();
        }
    }

    @Override
    public void audioPlayError() {
        showErrorInfo("播放音频出错");
    }

    @Override
    public void audioUrlDuration(long duration) {
    }

    @Override
    public void reEvalNum(int num, int total) {
        if (isAttached()) {
            // Both counts are shown one higher than the engine reports them.
            mUIOption.showReEvalNumDialog(num + 1, total + 1);
        }
    }

    @Override
    public void reEvalComplete() {
        if (isAttached()) {
            mUIOption.reEvalComplete();
        }
    }

    @Override
    public void attach(IUIOption uiOption) {
        super.attach(uiOption);
        mAudioRecorder = IJKAudioRecorder.getInstance();
        // Registering routes the shared player's completion and error callbacks to this presenter.
        mAudioRecorder.regist(this);
        mEvalEngine = XSSoundEngineHelper.newInstance();
        mEvalEngine.setReEvalNumListener(this);
        // Uses the same evaluation limit as XSWordPresenter.
        mEvalEngine.setEvalLimitNum(XSWordPresenter.EVAL_NUM);
    }

    @Override
    public void deAttach() {
        super.deAttach();
        // The engine is deleted on detach, so a presenter must be attached again before further
        // evaluation.
        mEvalEngine.deleteEngine();
        onlyStopSound();
    }
}
