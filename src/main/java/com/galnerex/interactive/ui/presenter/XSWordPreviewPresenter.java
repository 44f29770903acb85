/*
 * Shows scored rows for words, sentences or text paragraphs, built by HelpUtils from the preview
 * cache passed through IntentUtils. A row can be expanded, played or re-recorded. Playback uses
 * the local recording, or else downloads the audio named in the row's evaluation result.
 * evalSuccess updates the row and saves it, into cacheJson for practice or to the server per
 * content id for a job. submit sends the whole category: practice posts the cached answers and
 * opens results, and a job submits the category and shows the score dialog. For text,
 * saveDataForText either submits after the last passage or opens the next passage. attach creates
 * the player link and engine, and deAttach releases them and cancels downloads.
 */
package com.galnerex.interactive.ui.presenter;

import android.text.SpannedString;
import android.text.TextUtils;
import android.view.View;

import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.DownLoadManagerNew;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.error.XSServerException;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.practice.entity.PracticeSubmitEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSCompleteWorkScoreDetailEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.core.JobDetailSaveHelper;
import com.galnerex.interactive.ui.adapter.XSWordPreviewEntity;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.interactive.ui.view.XSWordPreviewUIOption;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.NativeConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单词、句子与课文的预览页：展示每题得分，可重录并保存单题，提交本题型后进入得分页。
 */
public class XSWordPreviewPresenter extends XSCommonPresenter<XSWordPreviewUIOption> implements AudioStateCallback {
    /**
     * 0 单词，1 句子，2 课文段落（HelpUtils.parseEvaData 的类型）
     */
    private int mType;
    /**
     * Loaded lazily by getEntity and never null afterwards; practice re-recordings write their
     * answers back into its cacheJson.
     */
    private PreviewCacheEntity mEntity;
    private List<XSWordPreviewEntity> mList = new ArrayList<>();
    private IJKAudioRecorder mAudioRecorder;
    private XSSoundEngineHelper mEvalEngine;
    /**
     * Replaced on every download, so cancelDownload reaches only the latest one.
     */
    private DownLoadManagerNew mDownLoadManager;
    /**
     * 正在顺序播放的音频
     */
    private List<String> mPlayList = new ArrayList<>();
    /**
     * Position in mPlayList, advanced by audioPlayComplete.
     */
    private int mPlayIndex;

    /**
     * 句子题型（category 2）与单词共用预览页，由缓存的 category 区分
     */
    public boolean isSentence() {
        // The category is compared as a string, so only the value 2 counts as sentences.
        return TextUtils.equals("2", String.valueOf(getEntity().category));
    }

    private PreviewCacheEntity getEntity() {
        if (mEntity == null) {
            // With no passed entity, an empty one is used so later field reads do not hit null.
            mEntity = IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).getEntity(PreviewCacheEntity.class);
            if (mEntity == null) {
                mEntity = new PreviewCacheEntity();
            }
        }
        return mEntity;
    }

    public void parseData(int type) {
        // A sentence category overrides the type the caller passes.
        mType = isSentence() ? 1 : type;
        mList = HelpUtils.getWordAndSetencePreviewData(mType, getEntity(), this);
        showList();
    }

    public void parseDataForText() {
        mType = 2;
        mList = HelpUtils.getTextPreviewData(mType, getEntity(), this);
        for (XSWordPreviewEntity item : mList) {
            // 没有评测缓存的段落用原文显示，录音时长也按原文计算
            if (item.text == null) {
                // For example, "Hi.#Bye.#" becomes "Hi. Bye." after the separators are replaced
                // and the trailing space is trimmed.
                item.text = item.textWithSymbol.replace("#", " ").trim();
                item.colorText = new SpannedString(item.text);
            }
        }
        showList();
    }

    private void showList() {
        if (isAttached()) {
            mUIOption.showPreviewList(mList);
            // Submit is enabled only when there is at least one row.
            mUIOption.setButtonEnable(!mList.isEmpty());
        }
    }

    public String getResultId() {
        return getEntity().resultId;
    }

    /**
     * 练习的预览缓存带有开始时间，作业的没有
     */
    public boolean isTypePractice() {
        return !TextUtils.isEmpty(getEntity().startDate);
    }

    private String getCategory() {
        return String.valueOf(getEntity().category);
    }

    /**
     * 点击一行：展开该行的按钮，收起其他行；再次点击收起
     */
    public void setItemVisible(int position, XSWordPreviewEntity entity, int visibility) {
        // Collapses every other expanded row and refreshes each one, so at most one row stays
        // open.
        for (int i = 0; i < mList.size(); i++) {
            XSWordPreviewEntity item = mList.get(i);
            if (item.isShow && item != entity) {
                item.isShow = false;
                notifyItem(i);
            }
        }
        // The passed visibility is the row's current state: VISIBLE collapses it, and any other
        // value expands it.
        entity.isShow = visibility != View.VISIBLE;
        notifyItem(position);
    }

    private void notifyItem(int position) {
        // indexOf gives -1 for a row not in the list, and that case is skipped.
        if (isAttached() && position >= 0) {
            mUIOption.setItemVisible(position);
        }
    }

    public void setScrollEnable(boolean enable) {
        if (isAttached()) {
            mUIOption.setScrollEnable(enable);
        }
    }

    public void setButtonEnable(boolean enable) {
        if (isAttached()) {
            mUIOption.setButtonEnable(enable);
        }
    }

    public void stopSound() {
        // Clearing the queue stops audioPlayComplete from chaining into the next item.
        mPlayList.clear();
        mAudioRecorder.onPlay(false, "");
    }

    public void playSound(String path) {
        playSoundList(Collections.singletonList(path));
    }

    public void playSoundList(List<String> paths) {
        stopSound();
        // Copied, so the clear in stopSound never touches the caller's list.
        mPlayList = new ArrayList<>(paths);
        mPlayIndex = 0;
        playCurrent();
    }

    private void playCurrent() {
        if (mPlayIndex >= mPlayList.size()) {
            return;
        }
        String path = mPlayList.get(mPlayIndex);
        if (FileUtil.fileIsExists(path)) {
            mAudioRecorder.onPlay(true, path);
            return;
        }
        // 本机没有的录音从评测结果的音频地址下载后再播放
        String remote = null;
        // Finds the row recorded at this path that has a result; if several match, the last one
        // wins.
        for (XSWordPreviewEntity item : mList) {
            if (TextUtils.equals(path, item.myRecordPath) && !TextUtils.isEmpty(item.quality)) {
                remote = HelpUtils.getAudioUrl(item.quality);
            }
        }
        if (TextUtils.isEmpty(remote)) {
            mPlayList.clear();
            showErrorInfo(XSResourceUtil.getString(R.string.ssound_txt_no_audio));
        } else {
            // 已下载过的录音直接播放
            String url = remote + ".mp3";
            String local = FileUtil.getFileUrl(url);
            if (FileUtil.fileIsExists(local)) {
                mAudioRecorder.onPlay(true, local);
            } else {
                downAudio(url);
            }
        }
    }

    private void downAudio(final String url) {
        if (!FileUtil.hasEnoughStorageSpace()) {
            if (isAttached()) {
                mUIOption.showNoEnoughSpaceDialog();
            }
            return;
        }
        if (isAttached()) {
            mUIOption.showLoadingDialog();
        }
        FileDownloadEntity fileDownloadEntity = new FileDownloadEntity();
        fileDownloadEntity.setFileDownloadInfo("SSound", url, NativeConfigs.getTaskDownloadPath());
        // A fresh manager per request; its callback plays the file only if the presenter is still
        // attached.
        mDownLoadManager = new DownLoadManagerNew(null);
        mDownLoadManager.setDownloadCallBack(new DownLoadManagerNew.OnDownLoadCallback() {
            @Override
            public void downloadFilesSuccess(FileDownloadEntity entity) {
            }

            @Override
            public void downloadFilesFailed(int type, String msg, FileDownloadEntity entity) {
            }

            @Override
            public void downloadCompleted(ArrayList<FileDownloadEntity> list) {
                if (isAttached()) {
                    mUIOption.dismissLoadingDialog();
                    String local = FileUtil.getFileUrl(url);
                    // The download may finish without producing the file, in which case the
                    // no-audio message is shown.
                    if (FileUtil.fileIsExists(local)) {
                        mAudioRecorder.onPlay(true, local);
                    } else {
                        showErrorInfo(XSResourceUtil.getString(R.string.ssound_txt_no_audio));
                    }
                }
            }

            @Override
            public void downloadProgress(int done, int total) {
            }
        });
        mDownLoadManager.startDownloadTask(fileDownloadEntity);
    }

    public void cancelDownload() {
        if (mDownLoadManager != null) {
            mDownLoadManager.cleanAllTask();
        }
    }

    public void startEval(String refText, int position, String coreType, XSSoundEngineHelper.XSSoundCallBack callBack) {
        // Playback is stopped so it does not overlap the recording.
        stopSound();
        mEvalEngine.setSoundCallBack(callBack);
        mEvalEngine.startRecord(refText, coreType, NativeConfigs.getTaskRecordPath(), 1.07f);
    }

    public void stopEva() {
        mEvalEngine.stopRecord();
    }

    /**
     * 重录一行得到新的评测：更新该行的得分与颜色，并保存这一题
     */
    public void evalSuccess(JSONObject json, XSWordPreviewEntity entity) {
        // Fills score and colored text according to mType.
        HelpUtils.parseEvaData(mType, entity, json);
        if (mType == 2 && entity.colorText != null) {
            // Keeps a paragraph's plain text in step with its colored text.
            entity.text = entity.colorText.toString();
        }
        // The raw result is kept; playCurrent reads its audio URL when the local recording is
        // missing.
        entity.quality = json.toString();
        notifyItem(mList.indexOf(entity));
        setButtonEnable(true);
        // Paragraph rows carry one id per sentence; word and sentence rows use their single
        // content_id.
        List<String> ids = entity.contentIdList != null ? entity.contentIdList : Collections.singletonList(entity.content_id);
        if (isTypePractice()) {
            // Practice answers are only merged into cacheJson, which submitPractice and the
            // next-passage step read later.
            JSONArray cache = getCacheArray();
            for (String id : ids) {
                cache = HelpUtils.getCacheArr(cache, id, HelpUtils.setCache(id, entity.score, entity.quality));
            }
            getEntity().cacheJson = cache.toString();
            return;
        }
        // Ids are saved one after another; each success needs no action, and only errors are
        // shown.
        Observable.fromIterable(ids)
                .concatMap(id -> JobDetailSaveHelper.saveEvalAnswer(getResultId(), getCategory(), id, entity.score, entity.quality))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<List<String>>>() {
                    @Override
                    public void onNext(BaseEntity<List<String>> listBaseEntity) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (XSServerException.isWorkDeleted(e)) {
                            showWorkDeleteDialog();
                        } else {
                            super.onError(e);
                        }
                    }
                });
    }

    private JSONArray getCacheArray() {
        try {
            // Unparseable or missing cache data gives an empty array.
            return new JSONArray(getEntity().cacheJson);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * 提交单词或句子题型
     */
    public void submit() {
        if (isTypePractice()) {
            submitPractice();
        } else {
            submitCategory();
        }
    }

    /**
     * 课文：还有未读的篇章时进入下一篇，全部读完后提交题型
     */
    public void saveDataForText(boolean isSubmit) {
        PreviewCacheEntity entity = getEntity();
        // Decides from the passage data and the cached answers whether every passage has been
        // read.
        if (HelpUtils.isLastText(entity.dataJson, entity.cacheJson)) {
            submit();
        } else {
            JobCacheEntity next = new JobCacheEntity();
            next.resultId = entity.resultId;
            next.category = entity.category;
            next.title = entity.title;
            next.dataJson = entity.dataJson;
            next.cacheJson = entity.cacheJson;
            // The practice flag is carried to the next passage through the start-date check.
            next.isPractice = isTypePractice();
            if (isAttached()) {
                mUIOption.startPreview(next, !isSubmit);
            }
        }
    }

    /**
     * 练习的答案只在本地缓存，提交时一并交给服务器评分，报告在本地生成
     */
    private void submitPractice() {
        if (isAttached()) {
            mUIOption.ShowSubmitAnswerLoading();
        }
        // The cached answers are sent with the lesson id and category in one request.
        Map<String, String> params = JobDetailSaveHelper.getPracticeSubmitParams(getEntity().lessionsId, getCategory(),
                getCacheArray().toString());
        Api.instance().getTaskService().submitPractice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<PracticeSubmitEntity>>() {
                    @Override
                    public void onNext(BaseEntity<PracticeSubmitEntity> baseEntity) {
                        closeSubmitDialogs();
                        if (isAttached()) {
                            mUIOption.startResults(baseEntity.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmitDialogs();
                        // Server errors show their message; anything else is treated as a network
                        // failure.
                        if (e instanceof XSServerException) {
                            showErrorInfo(e.getMessage());
                        } else if (isAttached()) {
                            mUIOption.showSubmitAllTaskErrorByNet();
                        }
                    }
                });
    }

    private void submitCategory() {
        if (isAttached()) {
            mUIOption.ShowSubmitAnswerLoading();
        }
        Map<String, Object> params = JobDetailSaveHelper.getParamsMap(getResultId(), getCategory());
        Api.instance().getTaskService().submitCategoryWork(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<XSCompleteWorkScoreDetailEntity>>() {
                    @Override
                    public void onNext(BaseEntity<XSCompleteWorkScoreDetailEntity> baseEntity) {
                        closeSubmitDialogs();
                        XSCompleteWorkScoreDetailEntity data = baseEntity.data;
                        // The score for this category, with the overall score passed as the second
                        // argument.
                        int score = data.scoreOf(getCategory(), data.score);
                        if (isAttached()) {
                            mUIOption.showSuccessScoreDialog(getCategory(), getResultId(), score,
                                    data.is_redo == 1, data.is_complete == 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmitDialogs();
                        if (!isAttached()) {
                            return;
                        }
                        if (e instanceof XSServerException) {
                            int code = ((XSServerException) e).code;
                            // A deleted job, the unanswered-items code 1005 and other server codes
                            // each get their own response.
                            if (code == XSServerException.CODE_WORK_DELETED) {
                                mUIOption.showWorkDeleteDialig();
                            } else if (code == 1005) {
                                // 还有未作答的题：留在预览页补录
                                mUIOption.showErrorInfo(e.getMessage());
                            } else {
                                mUIOption.showSubmitAllTaskError();
                            }
                        } else {
                            mUIOption.showSubmitAllTaskErrorByNet();
                        }
                    }
                });
    }

    /**
     * Clears both the submit progress and any open dialog before the result is shown.
     */
    private void closeSubmitDialogs() {
        if (isAttached()) {
            mUIOption.showSubmitAnswerComplete();
            mUIOption.dimissDialog();
        }
    }

    private void showErrorInfo(String info) {
        if (isAttached()) {
            mUIOption.showErrorInfo(info);
        }
    }

    private void showWorkDeleteDialog() {
        if (isAttached()) {
            mUIOption.showWorkDeleteDialig();
        }
    }

    @Override
    public void audioPlayComplete() {
        // 课文段落的多句原文依次播放
        if (mPlayIndex + 1 < mPlayList.size()) {
            // Moves to the next queued path, which may again need a download.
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
    public void attach(IUIOption uiOption) {
        super.attach(uiOption);
        mAudioRecorder = IJKAudioRecorder.getInstance();
        // Registering routes the shared player's completion and error callbacks here.
        mAudioRecorder.regist(this);
        mEvalEngine = XSSoundEngineHelper.newInstance();
    }

    @Override
    public void deAttach() {
        super.deAttach();
        // Releases the engine, stops playback and cancels the latest download.
        mEvalEngine.deleteEngine();
        stopSound();
        cancelDownload();
    }
}
