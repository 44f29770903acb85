/*
 * Loads a work's parts, opens them and submits the whole work, in one of two modes fixed by the
 * intent. In practice mode the parts come from XSPracticeHelper; otherwise getUnFinishWorkDetail
 * fills mItems and the view. Opening a part runs from the click handler into mPartData, then
 * prepareData downloads any missing audio after checking storage and Wi-Fi, then openPart puts the
 * entity into IntentUtils and routes to the part's screen. mResultId goes into every request, and
 * mDownLoadManager is cancelled in deAttach.
 */
package com.galnerex.interactive.ui.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galnerex.interactive.core.JobDetailSaveHelper;
import com.galnerex.interactive.ui.adapter.XSInteractiveEntity;
import com.galnerex.interactive.ui.adapter.XSInteractiveItemEntity;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.interactive.ui.view.XSInteractiveUIOption;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.NativeConfigs;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;
import com.galnerex.practive.core.XSPracticeHelper;
import com.ixnevel.corelib.core.DownLoadManagerNew;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.error.XSServerException;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWorkDetailEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.XSNetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The task detail: loads the work's parts, opens a part (its data and answers fetched, its audio
 * downloaded first) and submits the whole work.
 */
public class XSInteractivePresenter extends XSCommonPresenter<XSInteractiveUIOption> {
    /**
     * Intent keys read by the constructor.
     */
    public static final String EXTRA_RESULT_ID = "task_detail.result_id";
    public static final String EXTRA_IS_PRACTICE = "task_detail.is_practice";
    private String mResultId;
    private final boolean isPractice;
    /**
     * One-shot flag used up by the next successful requestData.
     */
    private boolean isAutoStart;
    private List<XSInteractiveItemEntity> mItems = new ArrayList<>();
    private DownLoadManagerNew mDownLoadManager;
    /**
     * Each opened part's data and answers, kept while its audio downloads.
     */
    private final Map<XSInteractiveItemEntity, JobCacheEntity> mPartData = new HashMap<>();

    public XSInteractivePresenter(Intent intent) {
        // A null intent gives a null result id and non-practice mode.
        mResultId = intent == null ? null : intent.getStringExtra(EXTRA_RESULT_ID);
        isPractice = intent != null && intent.getBooleanExtra(EXTRA_IS_PRACTICE, false);
    }

    public boolean isTypePractice() {
        return isPractice;
    }

    /**
     * Later requests use the new id.
     */
    public void updataResultId(String resultId) {
        mResultId = resultId;
    }

    public void setAutoStart(boolean autoStart) {
        isAutoStart = autoStart;
    }

    public void requestData() {
        if (isPractice) {
            // Practice mode makes no network call; the helper gets the view only while one is
            // attached.
            mItems = XSPracticeHelper.showLesson(isAttached() ? mUIOption : null);
            return;
        }
        // When offline, the load-error state shows without sending a request.
        if (!XSNetUtils.isNetAvailableFast()) {
            if (isAttached()) {
                mUIOption.showLoadCompleteUI();
                mUIOption.showLoadError();
            }
            return;
        }
        Map<String, Object> params = JobDetailSaveHelper.getParamsMap(mResultId);
        Api.instance().getTaskService().getUnFinishWorkDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<XSUnFinishWorkDetailEntity>>() {
                    @Override
                    public void onNext(BaseEntity<XSUnFinishWorkDetailEntity> baseEntity) {
                        if (!isAttached()) {
                            return;
                        }
                        XSUnFinishWorkDetailEntity detail = baseEntity.data;
                        mUIOption.showLoadCompleteUI();
                        XSInteractiveEntity entity = new XSInteractiveEntity();
                        entity.title = detail.title;
                        mItems = new ArrayList<>();
                        // True only when every part has state 1. Example: states [1, 1, 0] give
                        // false. An empty list keeps it true, but the non-empty check below still
                        // disables submit.
                        boolean completeAll = true;
                        if (detail.category != null) {
                            for (XSUnFinishWorkDetailEntity.CategoryBean bean : detail.category) {
                                mItems.add(XSInteractiveItemEntity.createEntity(bean));
                                completeAll &= bean.state == 1;
                            }
                        }
                        entity.list = mItems;
                        mUIOption.showLoadSuccessUI(entity);
                        mUIOption.showSubmitAble(completeAll && !mItems.isEmpty());
                        // The requirement dialog shows only for a positive required score.
                        if (detail.require_score > 0) {
                            mUIOption.showWorkRequireDialog(String.valueOf(detail.require_score), String.valueOf(detail.redo_number));
                        }
                        // After a part ends with "continue", the next part not done opens by itself.
                        if (isAutoStart) {
                            // Cleared before opening, so a later reload does not open a part
                            // again.
                            isAutoStart = false;
                            for (XSInteractiveItemEntity item : mItems) {
                                // The first part, in list order, whose state is not 1 opens.
                                if (item.categoryBean.state != 1) {
                                    handleInteractiveItemClick(item);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isAttached()) {
                            return;
                        }
                        mUIOption.showLoadCompleteUI();
                        if (!showIfWorkDeleted(e)) {
                            mUIOption.showLoadError();
                        }
                    }
                });
    }

    /**
     * Opens a part: its data and answers are fetched, the audio it names downloaded, then its
     * screen opens.
     */
    public void handleInteractiveItemClick(XSInteractiveItemEntity item) {
        // Stops here when the view has gone or there is no network; otherwise the loading dialog
        // is up.
        if (!startLoading()) {
            return;
        }
        Map<String, Object> params = JobDetailSaveHelper.getParamsMap(mResultId, String.valueOf(item.category));
        HashMap<String, String> cacheParams = new HashMap<>();
        // The cache request takes string values, so each value is converted with String.valueOf; a
        // null value becomes "null".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            cacheParams.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // zip waits for both requests and pairs their results; if either fails, onError runs and
        // nothing opens.
        Observable.zip(Api.instance().getTaskService().getJobContent(params),
                Api.instance().getTaskService().getJobAnswerCache(cacheParams),
                (content, cache) -> {
                    JobCacheEntity entity = new JobCacheEntity();
                    entity.resultId = mResultId;
                    entity.category = item.category;
                    entity.title = item.name;
                    entity.dataJson = HelpUtils.formatCacheJson(content);
                    entity.cacheJson = HelpUtils.formatCacheJson(cache);
                    // An empty cache is read as "[]". Malformed JSON throws inside the zip
                    // function and reaches onError.
                    JSONArray answered = new JSONArray(TextUtils.isEmpty(entity.cacheJson) ? "[]" : entity.cacheJson);
                    // lastPosition is the count of saved answers; for example 3 answers give 3.
                    entity.lastPosition = answered.length();
                    return entity;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<JobCacheEntity>() {
                    @Override
                    public void onNext(JobCacheEntity entity) {
                        if (!isAttached()) {
                            return;
                        }
                        mUIOption.dismissLoadingDataDialog();
                        // Stored before prepareData, because prepareData, prepareDataByTraffic and
                        // openPart all read the part from this map.
                        mPartData.put(item, entity);
                        prepareData(item, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isAttached()) {
                            return;
                        }
                        mUIOption.dismissLoadingDataDialog();
                        if (!showIfWorkDeleted(e)) {
                            super.onError(e);
                        }
                    }
                });
    }

    /**
     * A practice part: its items are fetched once (its answers stay local), then it opens the
     * same way.
     */
    public void handlePracticeInteractiveItemClick(XSInteractiveItemEntity item) {
        if (mPartData.containsKey(item)) {
            prepareData(item, false);
            return;
        }
        // onNext stores the entity even when the view has gone, so a later click reuses it.
        XSPracticeHelper.partData(item).subscribe(new XSObserver<JobCacheEntity>() {
            @Override
            public void onNext(JobCacheEntity entity) {
                mPartData.put(item, entity);
                if (isAttached()) {
                    prepareData(item, false);
                }
            }
        });
    }

    /**
     * The user accepted downloading over mobile data.
     */
    public void prepareDataByTraffic(XSInteractiveItemEntity item) {
        // Reached after the mobile-data dialog; it relies on the entry that the earlier click put
        // into mPartData.
        prepareData(item, true);
    }

    private void prepareData(XSInteractiveItemEntity item, boolean trafficAccepted) {
        List<FileDownloadEntity> downloads = new ArrayList<>();
        // Only audio not already present on disk is queued for download.
        for (String url : audioUrls(mPartData.get(item).dataJson)) {
            if (!FileUtil.fileIsExists(FileUtil.getAudioPath(url))) {
                FileDownloadEntity download = new FileDownloadEntity();
                download.setFileDownloadInfo("SSound", url, NativeConfigs.getTaskDownloadPath());
                downloads.add(download);
            }
        }
        // With nothing to download, the part opens at once.
        if (downloads.isEmpty()) {
            openPart(item);
            return;
        }
        // Storage is checked before the network type, so a full device never triggers the
        // mobile-data question.
        if (!FileUtil.hasEnoughStorageSpace()) {
            mUIOption.showNoEnoughSpaceDialog();
            return;
        }
        // On mobile data the user is asked first; accepting comes back through
        // prepareDataByTraffic with trafficAccepted set to true.
        if (!trafficAccepted && !XSNetUtils.isWifiState()) {
            mUIOption.showMakeSureDownloadDialog(item);
            return;
        }
        mUIOption.showLoadingDialog();
        // Progress starts at "0/n", for example "0/3" for three files.
        mUIOption.downloadProgress("0/" + downloads.size());
        // A new manager replaces any earlier one in the field, so cancelDownload always reaches
        // the latest.
        mDownLoadManager = new DownLoadManagerNew(null);
        mDownLoadManager.setDownloadCallBack(new DownLoadManagerNew.OnDownLoadCallback() {
            @Override
            public void downloadFilesSuccess(FileDownloadEntity entity) {
            }

            @Override
            public void downloadFilesFailed(int type, String msg, FileDownloadEntity entity) {
                // Any failed file closes the dialog and shows the error; the part does not open.
                if (isAttached()) {
                    mUIOption.dismissLoadingDialog();
                    mUIOption.showDownloadAudioFailed();
                }
            }

            @Override
            public void downloadCompleted(ArrayList<FileDownloadEntity> list) {
                // The part opens only after the whole batch completes.
                if (isAttached()) {
                    mUIOption.dismissLoadingDialog();
                    openPart(item);
                }
            }

            @Override
            public void downloadProgress(int done, int total) {
                if (isAttached()) {
                    mUIOption.downloadProgress(done + "/" + total);
                }
            }
        });
        mDownLoadManager.startDownloadTask(downloads);
    }

    public void cancelDownload() {
        // Nulled after cleaning, so a second call does nothing.
        if (mDownLoadManager != null) {
            mDownLoadManager.cleanAllTask();
            mDownLoadManager = null;
        }
    }

    private void openPart(XSInteractiveItemEntity item) {
        JobCacheEntity part = mPartData.get(item);
        // A word or sentence part answered to the end opens on its preview (re-record, submit).
        if ((item.category == 1 || item.category == 2) && item.numbers > 0 && part.lastPosition >= item.numbers) {
            PreviewCacheEntity preview = new PreviewCacheEntity();
            preview.resultId = part.resultId;
            preview.category = part.category;
            preview.dataJson = part.dataJson;
            preview.cacheJson = part.cacheJson;
            IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).putString(preview);
            if (item.category == 1) {
                CoreRouter.getInstance().jumpToTaskDetailWordsPreview();
            } else {
                CoreRouter.getInstance().jumpToTaskDetailSentencePreview();
            }
            return;
        }
        // An unknown category opens nothing; the loading dialog was already dismissed.
        String path = routeOf(item.category);
        if (path == null) {
            return;
        }
        // The part screen reads this entity back, as XSDictationPresenter.parseData does with
        // getEntity(JobCacheEntity.class).
        IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).putString(part);
        ARouter.getInstance().build(path).navigation(BuildConfigs.getInstance().getApplication());
    }

    /**
     * The screen of each reading/listening part.
     */
    static String routeOf(int category) {
        // Maps category codes to screen paths; any other code returns null.
        switch (category) {
            case 1:
                return "/interactive/activity_job_task_words";
            case 2:
                return "/interactive/activity_job_task_sentence";
            case 3:
                return CoreRouter.PATH_TEXT;
            case 4:
                return "/interactive/activity_job_task_role_play";
            case 20:
                return "/interactive/activity_job_task_dictation";
            case 200:
                return "/interactive/activity_job_task_open_question";
            default:
                return null;
        }
    }

    /**
     * Every audio a part's data names (sound_eng_url, sound, the open question's audio_url), once each.
     */
    private static Set<String> audioUrls(String dataJson) {
        // LinkedHashSet keeps first-seen order and drops repeats, so each file is downloaded once.
        Set<String> urls = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(dataJson)) {
            // Unparseable data gives an empty set, and the part opens without downloading.
            try {
                collect(new JSONObject(dataJson), urls);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    private static void collect(Object node, Set<String> urls) {
        if (node instanceof JSONObject) {
            JSONObject obj = (JSONObject) node;
            JSONArray names = obj.names();
            // names() returns null for an empty object, hence the check in the loop condition.
            for (int i = 0; names != null && i < names.length(); i++) {
                String key = names.optString(i);
                Object value = obj.opt(key);
                // Only non-empty string values under these three keys are taken; any other value
                // is searched recursively. Example: two words with the same sound_eng_url "a"
                // yield one "a".
                if (("sound_eng_url".equals(key) || "sound".equals(key) || "audio_url".equals(key))
                        && value instanceof String && !TextUtils.isEmpty((String) value)) {
                    urls.add((String) value);
                } else {
                    collect(value, urls);
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                collect(array.opt(i), urls);
            }
        }
    }

    public void handleSubmitAllTasks() {
        if (!startLoading()) {
            return;
        }
        Api.instance().getTaskService().submitAllTask(JobDetailSaveHelper.getParamsMap(mResultId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        if (!isAttached()) {
                            return;
                        }
                        mUIOption.dismissLoadingDataDialog();
                        // The reply is raw JSON; when it is malformed or has no data object, the
                        // submit-error view shows.
                        JSONObject data = null;
                        try {
                            data = new JSONObject(result).optJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (data == null) {
                            mUIOption.showSubmitAllTaskError();
                        } else if (data.optInt("redo") == 1) {
                            // Under the teacher's score the work came back to be done again.
                            mUIOption.showWorkRedoDialig(result);
                        } else {
                            // The result id from data is used when present, otherwise mResultId.
                            mUIOption.showSubmitAllComplete(data.optString("result_id", mResultId));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isAttached()) {
                            return;
                        }
                        mUIOption.dismissLoadingDataDialog();
                        // A deleted work shows only its dialog; any other error shows the submit
                        // error and then the base handler.
                        if (!showIfWorkDeleted(e)) {
                            mUIOption.showSubmitAllTaskError();
                            super.onError(e);
                        }
                    }
                });
    }

    /**
     * Before a call from a tap: without network the no-network dialog shows and false comes back;
     * else the loading dialog shows.
     */
    private boolean startLoading() {
        if (!isAttached()) {
            return false;
        }
        if (!XSNetUtils.isNetAvailableFast()) {
            mUIOption.showNoNetDialog();
            return false;
        }
        mUIOption.showLoadingDataDialog();
        return true;
    }

    /**
     * Server code 3001 (the work was deleted) shows the work-deleted dialog; true when it did.
     */
    private boolean showIfWorkDeleted(Throwable e) {
        if (XSServerException.isWorkDeleted(e)) {
            mUIOption.showWorkDeleteDialog();
            return true;
        }
        return false;
    }

    @Override
    public void deAttach() {
        super.deAttach();
        // Pending downloads are stopped when the view goes, so no part opens afterwards.
        cancelDownload();
    }
}
