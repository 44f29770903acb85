/*
 * Drives an open-question task that the teacher marks, with no score from the app. parseData
 * rebuilds the pages from the cached job, resumes at a page chosen from the answer cache and shows
 * it. Each page is answered by text, recordings and images. next() groups the page's items into
 * one request per question, sends them one after another, then advances or, on the last page,
 * submits the whole result. RecordCallBack and toggleRecord share each RecordEntity's recording
 * flag and paths, and the engine is created lazily and released in onDestroy.
 */
package com.galnerex.interactive.ui.presenter;

import android.text.TextUtils;

import com.constraint.ResultBody;
import com.google.gson.Gson;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.error.XSServerException;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.DataEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;
import com.galnerex.interactive.ui.adapter.open.question.ImgEntity;
import com.galnerex.interactive.ui.adapter.open.question.QuestionStemEntity;
import com.galnerex.interactive.ui.adapter.open.question.RecordEntity;
import com.galnerex.interactive.ui.adapter.open.question.TextEntity;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.interactive.ui.utils.OpenQuestionPageHelper;
import com.galnerex.interactive.ui.view.XSOpenQuestionUIOption;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.NativeConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;

import io.reactivex.Observable;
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
 * 开放题（分类 200）：按页作答（录音、拍照、文字），每页的答案保存到服务器，最后一页提交；由老师批改，不评分。
 */
public class XSOpenQuestionPresenter extends XSCommonPresenter<XSOpenQuestionUIOption> {

    private JobCacheEntity mEntity;
    /**
     * Each inner list is one page of mixed stem, text, record and image items. The index into
     * mQuestionIds is found by counting stems on earlier pages.
     */
    private final List<List> mPages = new ArrayList<>();
    private final List<String> mQuestionIds = new ArrayList<>();
    private int mPage;
    private XSSoundEngineHelper mEngine;

    public void parseData() {
        // Without a job or its data JSON nothing is built and no page is shown.
        mEntity = IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).getEntity(JobCacheEntity.class);
        if (mEntity == null || TextUtils.isEmpty(mEntity.dataJson)) {
            return;
        }
        DataEntity bean = new Gson().fromJson(mEntity.dataJson, DataEntity.class);
        // The helper receives the empty page and question-id lists together with the download path
        // and the answer cache.
        OpenQuestionPageHelper.formatData(mPages, bean, mQuestionIds, NativeConfigs.getTaskDownloadPath(), mEntity.cacheJson, this);
        // 从第一道未作答的题继续（每页一题）
        int position = OpenQuestionPageHelper.makeSurePostion(mEntity.cacheJson, mQuestionIds) + 1;
        // The resume position is clamped into the page range; for example, a helper result of 4
        // with 3 pages gives position 5, which is clamped to page 2. With no pages the result is
        // 0, and showPage then draws nothing.
        mPage = Math.max(0, Math.min(position, mPages.size() - 1));
        showPage();
    }

    public String getTitle() {
        return mEntity == null ? "" : mEntity.title;
    }

    private void showPage() {
        if (isAttached() && !mPages.isEmpty()) {
            // The last flag is true only for the final page, where the next action submits instead
            // of advancing.
            mUIOption.showPage(mPage, mPages.size(), mPages.get(mPage), mPage == mPages.size() - 1);
        }
    }

    public void playAudio(String path) {
        if (!TextUtils.isEmpty(path)) {
            IJKAudioRecorder.getInstance().onPlay(true, path);
        }
    }

    /**
     * 录音作答：点一下开始，再点一下结束；录音由评测引擎录制，只保存不评分。
     */
    public void toggleRecord(RecordEntity entity) {
        // The engine is created on the first recording and reused for later ones.
        if (mEngine == null) {
            mEngine = XSSoundEngineHelper.newInstance();
        }
        // A second tap only asks the engine to stop; isRecording is cleared later in
        // RecordCallBack.onEnd.
        if (entity.isRecording) {
            mEngine.stopRecord();
            return;
        }
        // Any playback is stopped before recording starts.
        IJKAudioRecorder.getInstance().onPlay(false, "");
        entity.isRecording = true;
        // The previous local recording is kept so that onEnd can restore it if this recording
        // fails.
        entity.tempMp3Url = entity.mp3Url;
        mEngine.setSoundCallBack(new RecordCallBack(entity));
        mEngine.startRecord("", "en.pred.score", NativeConfigs.getTaskRecordPath(), 1.0f);
        refresh();
    }

    private void refresh() {
        if (isAttached()) {
            mUIOption.refreshPage();
        }
    }

    /**
     * 保存本页各题的答案（每题至少要有一种作答），成功后进入下一页；最后一页保存后提交。
     */
    public void next() {
        List<Map<String, String>> answers;
        try {
            // A JSONException while building quality entries leaves the page unchanged with no
            // message.
            answers = pageAnswers();
        } catch (JSONException e) {
            return;
        }
        if (answers == null) {
            if (isAttached()) {
                mUIOption.showErrorInfo("请完成本题作答后再继续");
            }
            return;
        }
        if (isAttached()) {
            mUIOption.showSaving(true);
        }
        // concatMap sends one save request per question, strictly in order, and toList waits for
        // all of them. onNext therefore runs once, after every save succeeds, and the first
        // failure goes to onError. A page with no stems produces an empty list, which still
        // reaches onNext and moves on.
        Observable.fromIterable(answers)
                .concatMap(params -> Api.instance().getTaskService().saveOpenQuestionAnswer(params))
                .toList()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // On the last page the saving indicator stays up and is closed by submit's
                        // result.
                        if (mPage < mPages.size() - 1) {
                            if (isAttached()) {
                                mUIOption.showSaving(false);
                            }
                            mPage++;
                            showPage();
                        } else {
                            submit();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onSaveError(e);
                    }
                });
    }

    private void submit() {
        HashMap<String, String> params = baseParams();
        // The submit carries the same token and result id as the saves, plus the job's category.
        params.put("category", String.valueOf(mEntity.category));
        Api.instance().getTaskService().submitOpenQuestion(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        if (isAttached()) {
                            mUIOption.showSaving(false);
                            mUIOption.showSubmitComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onSaveError(e);
                    }
                });
    }

    private void onSaveError(Throwable e) {
        if (!isAttached()) {
            return;
        }
        mUIOption.showSaving(false);
        // A deleted-work error gets its own dialog. Server errors show their message, and any
        // other failure shows the generic network message.
        if (XSServerException.isWorkDeleted(e)) {
            mUIOption.showWorkDeleteDialog();
        } else if (e instanceof XSServerException) {
            mUIOption.showErrorInfo(e.getMessage());
        } else {
            mUIOption.showErrorInfo(XSObserver.NET_ERROR_MSG);
        }
    }

    private HashMap<String, String> baseParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        params.put("result_id", mEntity.resultId);
        return params;
    }

    /**
     * 本页条目按题分组：题干之后、下一题干之前的作答都属于这道题。有题未作答时返回 null。
     */
    List<Map<String, String>> pageAnswers() throws JSONException {
        int question = 0;
        // The question counter starts at the number of stems on all earlier pages; for example,
        // pages holding 1 and 2 stems put page 2's first question at mQuestionIds index 3.
        for (int i = 0; i < mPage; i++) {
            question += countStems(mPages.get(i));
        }
        List<Map<String, String>> answers = new ArrayList<>();
        HashMap<String, String> current = null;
        JSONArray quality = null;
        for (Object item : mPages.get(mPage)) {
            if (item instanceof QuestionStemEntity) {
                // A new stem closes the previous question. If that question has no answer, the
                // whole page is rejected with null.
                if (current != null && !finish(answers, current, quality)) {
                    return null;
                }
                current = baseParams();
                current.put("content_id", mQuestionIds.get(question++));
                // The result starts empty so that a question with no text item can still pass on
                // recordings or images alone.
                current.put("result", "");
                quality = new JSONArray();
            } else if (item instanceof TextEntity && current != null) {
                String input = ((TextEntity) item).inputStr;
                // When a question has several text items, the last one wins, trimmed; null input
                // counts as empty.
                current.put("result", input == null ? "" : input.trim());
            } else if (item instanceof RecordEntity && quality != null && !TextUtils.isEmpty(((RecordEntity) item).netMp3Url)) {
                // Only recordings already uploaded, that is with a network URL, count. They are
                // tagged type 2, and images are tagged type 1. Items before the first stem are
                // skipped, because current and quality are still null.
                quality.put(new JSONObject().put("type", "2").put("url", ((RecordEntity) item).netMp3Url));
            } else if (item instanceof ImgEntity && quality != null && !TextUtils.isEmpty(((ImgEntity) item).imgUrl)) {
                quality.put(new JSONObject().put("type", "1").put("url", ((ImgEntity) item).imgUrl));
            }
        }
        // The last question on the page has no following stem, so it is closed here.
        if (current != null && !finish(answers, current, quality)) {
            return null;
        }
        return answers;
    }

    private static boolean finish(List<Map<String, String>> answers, HashMap<String, String> params, JSONArray quality) {
        // A question passes with either non-empty text or at least one media entry; the media list
        // is sent as a JSON array string under quality.
        if (TextUtils.isEmpty(params.get("result")) && quality.length() == 0) {
            return false;
        }
        params.put("quality", quality.toString());
        answers.add(params);
        return true;
    }

    private static int countStems(List page) {
        int count = 0;
        for (Object item : page) {
            if (item instanceof QuestionStemEntity) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEngine != null) {
            mEngine.deleteEngine();
        }
        // Stops any playback left running by playAudio.
        IJKAudioRecorder.getInstance().onPlay(false, "");
    }

    private class RecordCallBack implements XSSoundEngineHelper.XSSoundCallBack {
        private final RecordEntity mItem;
        private long mStartTime;

        RecordCallBack(RecordEntity item) {
            mItem = item;
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onResult(JSONObject json) {
            // 本机播放用录音文件，保存的是评测服务上的录音地址
            mItem.mp3Url = FileUtil.getRecordPath(json.optString("tokenId"));
            mItem.netMp3Url = HelpUtils.getAudioUrl(json.toString());
        }

        @Override
        public void onError(int code, String msg) {
        }

        @Override
        public void onUpdateVolume(int volume) {
        }

        @Override
        public void onEnd(ResultBody resultBody) {
            mItem.isRecording = false;
            // A missing result or a non-zero code puts back the local recording kept in
            // tempMp3Url.
            if (resultBody == null || resultBody.getCode() != 0) {
                mItem.mp3Url = mItem.tempMp3Url;
            }
            refresh();
        }

        @Override
        public void onRecordStop() {
        }

        @Override
        public void onStartRecord() {
            mStartTime = System.currentTimeMillis();
        }

        @Override
        public void onRecordingBuffer(byte[] buf, int size) {
            // 答题时间到自动结束录音
            if (mStartTime > 0 && System.currentTimeMillis() - mStartTime > mItem.answerTime * 1000L) {
                mStartTime = 0;
                mEngine.stopRecord();
            }
        }
    }
}
