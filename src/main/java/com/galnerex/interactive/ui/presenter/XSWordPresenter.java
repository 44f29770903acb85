/*
 * Runs a word or sentence read-aloud exercise: it loads the item list from a cached job entity,
 * shows one item at a time, plays the reference audio, records and scores the learner with a
 * sound-evaluation engine, and saves each item's result before moving on. attach must run before
 * playback or evaluation, because it creates the recorder and engine that playSound, startEva and
 * deAttach use. Control runs from initPresenter to changeText and then to playback, whose
 * completion can start recording by itself; onResult then stores the score and JSON that saveData
 * sends. Practice runs keep results in a local JSON array, while graded runs submit each item to
 * the server and, after the last one, fetch the server's answer cache for the preview page. The
 * flags isSaving, isSaveSuccess and isClickNext link nextTopic with the asynchronous save.
 */
package com.galnerex.interactive.ui.presenter;

import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;

import com.constraint.ResultBody;
import com.example.ui.utils.CollectionUtils;
import com.google.gson.Gson;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.DownLoadManagerNew;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.PhoneUtils;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.error.XSServerException;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSPhoneScoreEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWordEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.TimeUtil;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.UploadESLogUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.core.JobDetailSaveHelper;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.interactive.ui.view.XSWordUIOption;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.NativeConfigs;
import com.galnerex.mrouter.core.PreferencesManager;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the word/sentence screen, and also the listener for audio playback events,
 * evaluation results and re-evaluation counts; attach registers it with the recorder and the
 * engine.
 */
public class XSWordPresenter extends XSCommonPresenter<XSWordUIOption> implements AudioStateCallback, XSSoundEngineHelper.XSSoundCallBack, XSSoundEngineHelper.ReEvalNumListener {
    /**
     * {@link #mType}
     */
    public static final int TYPE_WORDS = 0;//单词
    /**
     * {@link #mType}
     */
    public static final int TYPE_SENTENCE = 1;//句子

    /**
     * Passed to setEvalLimitNum in attach, so it sets the engine's re-evaluation limit for every
     * item.
     */
    public static final int EVAL_NUM = 2;//评测次数
    /**
     * 上次评测返回的jsonObject
     */
    private JSONObject jsonByEva;
    /**
     * 在线原文录音播放
     */
    private IJKAudioRecorder mAudioRecorder;
    /**
     * Created in initPresenter and used only by downAudio; cancelDownload checks it for null
     * because deAttach can run before initPresenter.
     */
    private DownLoadManagerNew mDownLoadManager;
    private XSSoundEngineHelper mEvalEngine;
    /**
     * 文件保存路径
     */
    private String recordParentFile;
    /**
     * Target folder for recordings downloaded from the server by downAudio, kept apart from
     * recordParentFile, where the engine writes new recordings.
     */
    private String urlRecordParentFile;

    /**
     * Points at the same object as jsonByEva once onResult runs; playNetRecord reads its audioUrl,
     * and while it is null a server recording cannot be played.
     */
    private JSONObject lastJson = null;
    /**
     * {@link #TYPE_WORDS}
     * {@link #TYPE_SENTENCE}
     */
    private int mType;
    /**
     * 下标索引
     */
    private int index = 0;
    /**
     * 播放音频的类型，0是原文，1是录音
     */
    private int type = 0;
    /**
     * Local file of the latest recording, built in stopEva from the engine's token id; playSound
     * with type 1 plays it first and falls back to the server copy.
     */
    private String path;
    /**
     * When true, the next finished playback of the reference audio starts recording by itself;
     * audioPlayComplete clears it, so each item starts one automatic recording at most.
     */
    private boolean isRecord = false;
    /**
     * True once the server accepted the current item's answer; changeText resets it for each new
     * item, so nextTopic saves before it advances.
     */
    private boolean isSaveSuccess = false;
    /**
     * Set while a submit request is in flight; nextTopic returns early, so the same item is not
     * submitted twice.
     */
    private boolean isSaving = false;
    /**
     * Records whether the save was started by moving to the next item; the save callback advances
     * index only in that case.
     */
    private boolean isClickNext = false;
    private long startTime;

    /**
     * Practice-mode results, one entry per contentId (merged by HelpUtils.getCacheArr), handed to
     * the preview page as cacheJson.
     */
    private JSONArray cacheArr = new JSONArray();
    /**
     * Overall score of the latest evaluation; it stays 0 until a result carries "overall" and is
     * sent by saveData as a string.
     */
    private int score;
    private boolean isPractice;
    private JobCacheEntity entity;
    private String resultId;
    private String contentId;
    private String startDate;
    /**
     * 小题数据集合
     */
    private List<XSUnFinishWordEntity> totalList;

    public boolean isWords() {
        return mType == TYPE_WORDS;
    }

    /**
     * 解析intent数据
     *
     * @param intent
     * @param type
     */
    public void initPresenter(Intent intent, int type) {
        // The job entity comes from IntentUtils, not from the intent argument, and every later
        // step reads its resultId, category, dataJson and cacheJson.
        entity = IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).getEntity(JobCacheEntity.class);
        resultId = entity.resultId;
        startDate = TimeUtil.getCurrentDateForAnalytics();
        mType = type;
        recordParentFile = NativeConfigs.getTaskRecordPath();
        urlRecordParentFile = NativeConfigs.getTaskDownloadPath();
        mDownLoadManager = new DownLoadManagerNew(null);
        isPractice = entity.isPractice;
        totalList = new ArrayList<>();
        // Fills totalList before the resume position is worked out, so changeText can index into
        // it afterwards.
        parseIntentData();
        int mode;
        // A cache that is neither empty nor "[]" means a resumed attempt: index jumps to the
        // position HelpUtils computes from the data and cached answers, and mode 2 goes to
        // timerShow; otherwise the run starts at item 0 with mode 0.
        if (!TextUtils.isEmpty(entity.cacheJson) && !TextUtils.equals("[]", entity.cacheJson)) {
            if (entity == null) {//解析缓存出错
                mode = 0;
            } else {
                index = HelpUtils.getPostationForWordAndSentence(entity.dataJson, entity.cacheJson);
                isRecord = true;
                mode = 2;
            }

        } else {
            index = 0;
            isRecord = true;
            mode = 0;
        }
        if (isAttached()) {
            mUIOption.timerShow(mode);
        }
        // Page 1 marks entry into the screen; saveData reports page 2 with the item id.
        checkResultId(1, "");
    }

    /**
     * Uploads a log entry only when resultId is empty on a graded run, so practice runs and runs
     * with a resultId send nothing.
     */
    private void checkResultId(int page, String id) {
        if (TextUtils.isEmpty(resultId) && !isPractice()) {
            UploadESLogUtil.uploadToES(resultId, entity.category, page, 1, id);
        }
    }


    public boolean isPractice() {
        return isPractice;
    }

    /**
     * 解析转场页数据
     */
    private void parseIntentData() {
        if (TextUtils.isEmpty(entity.dataJson)) {
            showErrorInfo("小题数据未传递过来");
        } else {
            try {
                // Expects dataJson shaped like {"content":[...]}; each object element becomes one
                // XSUnFinishWordEntity, non-object elements are skipped, and a parse error leaves
                // the list with whatever was added before it.
                JSONArray content = new JSONObject(entity.dataJson).getJSONArray("content");
                for (int i = 0; i < content.length(); i++) {
                    JSONObject jsonObject = content.optJSONObject(i);
                    if (jsonObject != null) {
                        String json = jsonObject.toString();
                        XSUnFinishWordEntity entity = new Gson().fromJson(json, XSUnFinishWordEntity.class);
                        totalList.add(entity);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 改变ui显示的原文
     */
    public void changeText() {
        startTime = System.currentTimeMillis();
        // index must be inside totalList here, because nothing checks the bounds before get.
        XSUnFinishWordEntity entity = totalList.get(index);
        // contentId is the key that saveData uses, and saveData does nothing until this method has
        // run once. The new item is not saved yet, so nextTopic saves it before advancing.
        contentId = String.valueOf(entity.id);
        isSaveSuccess = false;
        if (isAttached()) {
            // The UI receives a 1-based position: index 0 of a 5-item list shows as item 1 of 5.
            mUIOption.changeText(index + 1, totalList.size(), entity.astring, entity.sense1);
        }
    }


    /**
     * Toggles playback for the button of the given type: if audio is playing it is stopped,
     * otherwise the private overload starts it.
     */
    public void playSound(int type, boolean playing) {
        if (playing) {//正在播放
            if (isAttached()) {
                mUIOption.stopSound(type);
            }
            mAudioRecorder.onPlay(false, "");
        } else {//没有播放
            playSound(type);
        }
    }

    public void cancelEngin() {
        mEvalEngine.cancelRecord();
    }

    /**
     * 播放原文/录音
     *
     * @param type 0原文，1录音
     */
    private void playSound(int type) {
        // Kept in a field because audioPlayComplete and the download callback need to know which
        // button's audio is running.
        this.type = type;
        String audioUrl = "";
        if (type == 0) {
            audioUrl = getAudioPath();
        } else if (type == 1) {
            audioUrl = path;
        }
        // The reference audio must already be in the local cache; only a missing recording falls
        // back to the server copy.
        if (FileUtil.fileIsExists(audioUrl)) {
            mAudioRecorder.onPlay(true, audioUrl);
            long duration = FileUtil.getDuration(audioUrl);
            if (isAttached()) {
                mUIOption.playSound(duration, type);
            }
        } else {
            if (type == 1) {//1录音
                playNetRecord();
            } else {
                showErrorInfo(XSResourceUtil.getString(R.string.ssound_txt_no_audio));
            }
        }
    }

    private void showErrorInfo(String info) {
        if (isAttached()) {
            mUIOption.showErrorInfo(info);
        }
    }

    /**
     * 播放评测返回的网络录音，本地没有时先下载
     */
    private void playNetRecord() {

        try {
            if (lastJson != null) {
                // The server returns audioUrl without an extension, so ".mp3" is added;
                // FileUtil.getFileUrl turns that url into the local file path checked next.
                String url = lastJson.getString("audioUrl") + ".mp3";
                String urlFile = FileUtil.getFileUrl(url);
                if (FileUtil.fileIsExists(urlFile)) {
                    mAudioRecorder.onPlay(true, urlFile);
                    long duration = FileUtil.getDuration(urlFile);
                    if (isAttached()) {
                        mUIOption.playSound(duration, type);
                    }
                } else {
                    downAudio(url);
                }
            }
        } catch (JSONException e) {
            // Reached when the result JSON has no audioUrl key, and shown like any other missing
            // audio.
            showErrorInfo(XSResourceUtil.getString(R.string.ssound_txt_no_audio));
        }

    }

    private void downAudio(final String url) {
        // Without enough free storage, the user sees the no-space dialog and no download starts.
        if (FileUtil.hasEnoughStorageSpace()) {
            if (isAttached()) {
                mUIOption.showLoadingDialog();
            }
            FileDownloadEntity fileDownloadEntity = new FileDownloadEntity();
            fileDownloadEntity.setFileDownloadInfo("SSound", url, urlRecordParentFile);
            // Only downloadCompleted acts. It rebuilds the file path from the same url, so it
            // plays the file that playNetRecord looked for.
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
                        mUIOption.dismisLoadingDialog();
                        String urlFile = FileUtil.getFileUrl(url);
                        mAudioRecorder.onPlay(true, urlFile);
                        long duration = FileUtil.getDuration(urlFile);
                        if (isAttached()) {
                            mUIOption.playSound(duration, type);
                        }

                    }
                }

                @Override
                public void downloadProgress(int done, int total) {

                }
            });
            mDownLoadManager.startDownloadTask(fileDownloadEntity);
        } else {
            if (isAttached()) {
                mUIOption.showNoEnoughSpaceDialog();
            }
        }

    }

    public void cancelDownload() {
        if (mDownLoadManager != null) {
            mDownLoadManager.cleanAllTask();
        }
    }

    /**
     * 获取原文音频储存路径
     */
    private String getAudioPath() {
        String audioPath = "";
        // An out-of-range index gives an empty path, which makes playSound show the no-audio
        // message.
        if (!CollectionUtils.isInnerOfBounds(totalList, index)) {
            return audioPath;
        }
        XSUnFinishWordEntity entity = totalList.get(index);
        // Only the last url segment names the cached file: a soundEngUrl ending in "/a/apple.mp3"
        // is looked up as "apple.mp3" in the interactive cache folder.
        String[] soundUrl = entity.soundEngUrl.split("/");
        String fileName = soundUrl[soundUrl.length - 1];
        audioPath = FileUtil.getInteractiveCachePath(fileName);
        return audioPath;
    }

    public void setClickNext(boolean clickNext) {
        isClickNext = clickNext;
    }

    /**
     * 开始或停止语音评测
     *
     * @param stop true停止录音，false开始录音
     */
    public void startEva(boolean stop) {

        // true stops recording through stopEva; false starts a new evaluation of the current item.
        if (stop) {
            stopEva();
        } else {
            // Playback is stopped before recording starts, so the two never overlap.
            mAudioRecorder.onPlay(false, "");
            if (!CollectionUtils.isInnerOfBounds(totalList, index)) {
                return;
            }

            String ref = totalList.get(index).astring;
            if (isAttached()) {
                mUIOption.startEva(ref);
            }
            String coreType;
            // Sentences and words use different scoring core types, chosen by mType from
            // initPresenter.
            if (!isWords()) {
                coreType = "en.sent.score";
            } else {
                coreType = "en.word.score";
            }
            mEvalEngine.startRecord(ref, coreType, recordParentFile, 1.07f);
        }

    }

    /**
     * Stops the engine and then builds the recording path from its token id; the path points at
     * the recording just taken.
     */
    public void stopEva() {

        mUIOption.stopEva();
        mEvalEngine.stopRecord();
        path = FileUtil.getRecordPath(mEvalEngine.getTokenId());

    }

    /**
     * Moves to the next item: in practice mode, or after a confirmed save, index goes up at once;
     * on a graded run that is not saved yet, saveData runs and its onNext does the step because
     * isClickNext is now true.
     */
    public void nextTopic() {
        setClickNext(true);
        // isClickNext is set before this early return, so a save already in flight still advances
        // when it finishes.
        if (isSaving) {
            return;
        }
        if (isSaveSuccess || isPractice()) {
            isRecord = true;
            index++;
            // Example with 3 items: on item index 2, the step to 3 gives 3 + 1 > 3, so the run
            // ends and the preview opens instead of a fourth item.
            if (index + 1 > totalList.size()) {
                PreviewCacheEntity previewCacheEntity = new PreviewCacheEntity();
                previewCacheEntity.resultId = resultId;
                previewCacheEntity.category = entity.category;
                previewCacheEntity.dataJson = entity.dataJson;
                // Practice runs hand their local cacheArr and lesson fields to the preview at
                // once; graded runs fetch the stored answers from the server first.
                if (isPractice()) {
                    previewCacheEntity.cacheJson = cacheArr.toString();
                    previewCacheEntity.fullName = entity.fullName;
                    previewCacheEntity.lessionsId = entity.lessionsId;
                    previewCacheEntity.unitId = entity.unitId;
                    previewCacheEntity.startDate = startDate;
                    dismissSaveDialog();
                    startPreview(previewCacheEntity);
                } else {
                    getCacheByNet(previewCacheEntity);
                }

            } else {//下一题
                dismissSaveDialog();
                if (isAttached()) {
                    mUIOption.savaSuccess(true);
                }
            }

        } else {
            saveData();

        }
    }

    private void startPreview(PreviewCacheEntity previewCacheEntity) {
        if (isAttached()) {
            mUIOption.startPreview(previewCacheEntity);
        }
    }

    /**
     * 保存数据
     */
    public void saveData() {
        // contentId is empty until changeText has run, so nothing can be saved before an item is
        // shown.
        if (TextUtils.isEmpty(contentId)) {
            return;
        }
        if (isPractice()) {
            // A practice save keeps the score and the raw evaluation JSON locally and tells the UI
            // at once; no request is made.
            JSONObject json = HelpUtils.setCache(contentId, String.valueOf(score), jsonByEva.toString());
            cacheArr = HelpUtils.getCacheArr(cacheArr, contentId, json);
            if (isAttached()) {
                mUIOption.savaSuccess(isClickNext);
            }
        } else {
            AnalyticsEventAgent.getInstance().EventTaskSync();
            checkResultId(2, contentId);
            // Returning here leaves isSaving false, so a later nextTopic call tries to save
            // again.
            if (!HelpUtils.canSave(resultId)) {
                return;
            }
            // Both maps are built from the same resultId and category, but only params gets the
            // item's answer.
            Map<String, Object> params = JobDetailSaveHelper.getParamsMap(resultId, String.valueOf(entity.category));
            Map<String, Object> moduleParams = JobDetailSaveHelper.getParamsMap(resultId, String.valueOf(entity.category));
            JobDetailSaveHelper.addEvalQuestionAnswerParams(params, contentId, String.valueOf(score), jsonByEva.toString());
            // Set just before the request is sent; onNext and onError both clear it.
            isSaving = true;
            Api.instance().getTaskService().submitWorkByXTBC(params, moduleParams)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new XSObserver<BaseEntity<List<String>>>() {
                        @Override
                        public void onNext(BaseEntity<List<String>> stringBaseEntity) {
                            // Only a save started by moving next advances the item; any other save
                            // keeps index on the current item.
                            if (isClickNext) {
                                isRecord = true;
                                index++;
                            }
                            isSaveSuccess = true;
                            isSaving = false;
                            // Checked after the possible step, so finishing the last item opens
                            // the preview only when the user asked to move on.
                            if (index + 1 > totalList.size()) {
                                //下一题需要进入预览页，而且保存数据返回完毕
                                if (isClickNext) {
                                    PreviewCacheEntity previewCacheEntity = new PreviewCacheEntity();
                                    previewCacheEntity.resultId = resultId;
                                    previewCacheEntity.category = entity.category;
                                    previewCacheEntity.dataJson = entity.dataJson;
                                    getCacheByNet(previewCacheEntity);
                                }

                            } else {//下一题
                                if (isAttached()) {
                                    mUIOption.savaSuccess(isClickNext);
                                }
                            }
                            dismissSaveDialog();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // A server error with the deleted-work code opens the work-deleted
                            // dialog and other server codes are ignored; any other error is shown
                            // only if the user was moving on. In every case the item stays
                            // unsaved.
                            dismissSaveDialog();
                            isSaveSuccess = false;
                            isSaving = false;
                            if (throwable instanceof XSServerException) {
                                if (((XSServerException) throwable).code == XSServerException.CODE_WORK_DELETED) {
                                    showWorkDeleteDialog();
                                }
                            } else {
                                //只有进入下一页才会弹出提示
                                if (isClickNext) {
                                    super.onError(throwable);
                                }
                            }
                        }
                    });
        }

    }

    private void dismissSaveDialog() {
        if (isAttached()) {
            mUIOption.dismissSaveDialog();
        }
    }


    /**
     * 获取服务器缓存
     */
    private void getCacheByNet(final PreviewCacheEntity previewCacheEntity) {
        String readId = PreferencesManager.getInstance(BuildConfigs.getInstance().getApplication()).readResultId();
        // Uses the stored resultId from preferences when this run has none.
        String requestResultId = TextUtils.isEmpty(resultId) ? readId : resultId;
        HashMap<String, String> params = new HashMap<>();
        params.put("category", String.valueOf(entity.category));
        params.put("result_id", requestResultId);
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        Api.instance().getTaskService().getJobAnswerCache(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<String>() {
                    @Override
                    public void onNext(String answerResult) {
                        // The preview opens only after the server's answer cache arrives; on error
                        // the save dialog is closed and the preview does not open.
                        previewCacheEntity.cacheJson = HelpUtils.formatCacheJson(answerResult);
                        startPreview(previewCacheEntity);
                        dismissSaveDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        dismissSaveDialog();
                    }
                });

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onResult(JSONObject data) {
        // Both fields keep the whole result: saveData sends it and playNetRecord reads audioUrl
        // from it.
        jsonByEva = data;
        lastJson = data;
        List<XSPhoneScoreEntity> phoneList = new ArrayList<>();
        try {
            if (data.has("result")) {
                JSONObject results = data.getJSONObject("result");
                if (results.has("overall")) {
                    // Without "overall", score keeps the value from the previous evaluation.
                    this.score = results.getInt("overall");
                }
                // Phone scores come only from the first entry of details; each phone's char is
                // mapped through PhoneUtils before it is shown.
                JSONArray details = results.getJSONArray("details");
                JSONObject firstDetail = details.getJSONObject(0);
                JSONObject wordMaps = PhoneUtils.getMapJSONObject();

                if (firstDetail.has("phone")) {
                    JSONArray phones = firstDetail.getJSONArray("phone");
                    for (int i = 0; i < phones.length(); i++) {
                        JSONObject phone = phones.getJSONObject(i);
                        String achar = phone.getString("char");
                        // A char missing from the map keeps its own text.
                        String dPhone = wordMaps.optString(achar, null);
                        if (dPhone != null) {
                            achar = dPhone;
                        }
                        double score = phone.getDouble("score");
                        XSPhoneScoreEntity phoneScoreEntity = new XSPhoneScoreEntity();
                        phoneScoreEntity.achar = achar;
                        phoneScoreEntity.score = score;
                        phoneList.add(phoneScoreEntity);
                    }
                }
                // The engine callback may arrive off the main thread, so the UI update is posted
                // to the main thread.
                UIThreadUtil.ensureRunOnMainThread(() -> {
                    if (isAttached()) {
                        String localRef = HelpUtils.getEvalTextRef(data);
                        // Phone breakdowns go only to word items whose reference text HelpUtils
                        // treats as a single word; sentence items get text colored by HelpUtils
                        // instead.
                        mUIOption.evaOver(String.valueOf(score),
                                HelpUtils.getScoreColor(score), isWords() && HelpUtils.isWord(localRef) ? HelpUtils.getWordsPhone(data) : null, isWords() ? new SpannableString(localRef) : HelpUtils.getTextWithColorBySentence(data), totalList.get(index).sense);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int code, String error) {

    }

    @Override
    public void onUpdateVolume(int volume) {

    }

    @Override
    public void onEnd(ResultBody resultBody) {
        // Each evaluation that ends puts the UI back in its idle state, whatever its result.
        if (isAttached()) {
            mUIOption.RestoreState();
        }
    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void onStartRecord() {

    }

    @Override
    public void onRecordingBuffer(byte[] bytes, int size) {

    }

    @Override
    public void audioUrlDuration(long duration) {

    }

    @Override
    public void audioPlayComplete() {
        if (isAttached()) {
            mUIOption.audioPlayComplete(type);
        }
        // Automatic recording runs only after the reference audio (type 0) finishes and only while
        // isRecord is set; clearing it afterwards stops a replay of the reference from recording
        // again.
        if (type == 0 && isRecord) {//自动录音
            startEva(false);
            isRecord = false;
        }
    }

    @Override
    public void audioPlayError() {
        //音频播放错误

        showErrorInfo("播放音频出错");
    }

    /**
     * Creates the recorder and engine this presenter uses, so it must run before any playback,
     * evaluation or deAttach call.
     */
    @Override
    public void attach(IUIOption uiOption) {
        super.attach(uiOption);
        mAudioRecorder = IJKAudioRecorder.getInstance();
        mAudioRecorder.regist(this);
        mEvalEngine = XSSoundEngineHelper.newInstance();
        mEvalEngine.setSoundCallBack(this);
        mEvalEngine.setReEvalNumListener(this);
        mEvalEngine.setEvalLimitNum(EVAL_NUM);
    }

    /**
     * Releases the engine, stops playback and cancels downloads, so no callbacks for this
     * presenter remain pending.
     */
    @Override
    public void deAttach() {
        super.deAttach();
        mEvalEngine.deleteEngine();
        mAudioRecorder.onPlay(false, "");
        cancelDownload();
    }


    /**
     * Sends the UI the reference audio length (from the cached file) and a recording time that
     * HelpUtils derives from the item's text.
     */
    public void getDuration() {
        String audioPath = getAudioPath();
        long duration = FileUtil.getDuration(audioPath);
        XSUnFinishWordEntity entity = totalList.get(index);
        long recordTime = HelpUtils.getRecordTime(entity.astring);
        if (isAttached()) {
            mUIOption.setAudioDuration(duration, recordTime);
        }
    }

    @Override
    public void reEvalNum(int num, int total) {
        if (isAttached()) {
            mUIOption.showReEvalNumDialog(num + 1, total + 1);
        }
    }

    @Override
    public void reEvalComplete() {
        if (isAttached()) {
            mUIOption.reEvalComplete();
        }
    }

    private void showWorkDeleteDialog() {
        if (isAttached()) {
            mUIOption.showWorkDeleteDialog();
        }
    }

}
