/*
 * Loads one homework part's answer details, turns them into rows and plays audio for those rows.
 * loadData sends the token, the result id and the category, parses the JSON on the main thread
 * into rows chosen by category, and passes them to the view or reports an error. Row entities hold
 * this presenter and call its play methods. Each method resolves a path, preferring a local
 * recording when the file exists, then play registers the callback on the shared IJKAudioRecorder
 * and starts it. onDestroy stops any playback and unregisters.
 */
package com.galnerex.interactive.ui.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.DownLoadManagerNew;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.error.XSServerException;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSAnswerDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSRolePlayAnswerDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSSenAnswerDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSTextAnswerDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSWordsAnswerDetailEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.galnerex.interactive.ui.adapter.answer.details.cloze.XSAnswerDetailsClozeQuestionEntity;
import com.galnerex.interactive.ui.adapter.answer.details.read.XSAnswerDetailReadingOriginalEntity;
import com.galnerex.interactive.ui.adapter.answer.details.read.XSAnswerDetailsReadingExplainedEntity;
import com.galnerex.interactive.ui.adapter.answer.details.roleplay.SentenceBeanEntity;
import com.galnerex.interactive.ui.adapter.answer.details.sen.SentenceJustEntity;
import com.galnerex.interactive.ui.adapter.answer.details.single.XSAnswerDetailsSingleChooseExplainedEntity;
import com.galnerex.interactive.ui.adapter.answer.details.text.XSTextArticleSentenceEntity;
import com.galnerex.interactive.ui.adapter.answer.details.words.WordsBeanEntity;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.interactive.ui.view.XSAnswerDetailsUIOption;
import com.galnerex.mrouter.core.BuildConfigs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 答案详情：按分类把服务器的作答记录变成各类行，并负责原音与我的录音的播放（同一时间只播一段）。
 */
public class XSAnswerDetailsPresenter extends XSCommonPresenter<XSAnswerDetailsUIOption> {
    /**
     * 服务器表示答案尚未公布的错误码，msg 为公布时间
     */
    public static final int CODE_NOT_PUBLISHED = 3002;

    private final String mResultId;
    private final int mCategory;
    /**
     * Set by play and cleared only by resetPlayState or stopSound; completion callbacks do not
     * clear it.
     */
    private boolean mIsPlaying;

    public XSAnswerDetailsPresenter(Intent intent) {
        mResultId = intent.getStringExtra("task_detail.result_id");
        // A missing category gives -1, which parseRows handles in its objective default branch.
        mCategory = intent.getIntExtra("task_detail.category_id", -1);
    }

    public void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        params.put("result_id", mResultId);
        params.put("category", String.valueOf(mCategory));
        Api.instance().getTaskService().getAnswerDetails(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<String>() {
                    @Override
                    public void onNext(String json) {
                        // Rows are parsed before the attach check, so a detached view just drops
                        // the finished list.
                        List<Object> rows = parseRows(json);
                        if (isAttached()) {
                            mUIOption.showDatas(rows);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isAttached()) {
                            return;
                        }
                        // Code 3002 shows the not-published view with the server message and skips
                        // the observer's default error handling; other errors run that handling
                        // first and then show the load error.
                        if (e instanceof XSServerException && ((XSServerException) e).code == CODE_NOT_PUBLISHED) {
                            mUIOption.showNotPublished(e.getMessage());
                        } else {
                            super.onError(e);
                            mUIOption.showLoadError();
                        }
                    }
                });
    }

    /**
     * 按分类生成行：1 单词，2 句子，3 课文，4 角色扮演，180 单选，182 完形填空，183 阅读理解，其余客观题同阅读。
     */
    List<Object> parseRows(String json) {
        List<Object> rows = new ArrayList<>();
        switch (mCategory) {
            case 1:
                // Words are parsed by HelpUtils, and each word becomes one WordsBeanEntity row.
                for (XSWordsAnswerDetailEntity.ContentBean bean : HelpUtils.getAnswerDetailsWordAndSentenceEntity(json)) {
                    rows.add(WordsBeanEntity.instance(this, bean));
                }
                break;
            case 2:
                for (XSSenAnswerDetailEntity.ContentBean bean : this.<XSSenAnswerDetailEntity.ContentBean>fromData(json,
                        new TypeToken<BaseEntity<List<XSSenAnswerDetailEntity.ContentBean>>>() {}.getType())) {
                    rows.add(SentenceJustEntity.instance(this, bean));
                }
                break;
            case 3:
                for (XSTextAnswerDetailEntity.ContentBean bean : this.<XSTextAnswerDetailEntity.ContentBean>fromData(json,
                        new TypeToken<BaseEntity<List<XSTextAnswerDetailEntity.ContentBean>>>() {}.getType())) {
                    // Each paragraph of each content becomes its own row, so a text with two
                    // paragraphs gives two rows.
                    for (XSTextAnswerDetailEntity.ContentBean.DuanBean duan : bean.getDuan()) {
                        rows.add(XSTextArticleSentenceEntity.instance(duan, this));
                    }
                }
                break;
            case 4:
                XSRolePlayAnswerDetailEntity role = HelpUtils.getAnswerDetailsRoleEntity(json).data;
                // Sentences are flattened across contents and sections in server order, one row
                // per sentence.
                for (XSRolePlayAnswerDetailEntity.ContentBean content : role.getContent()) {
                    for (XSRolePlayAnswerDetailEntity.ContentBean.SectionBean section : content.getSection()) {
                        for (XSRolePlayAnswerDetailEntity.ContentBean.SectionBean.SentenceBean sentence : section.getSentence()) {
                            rows.add(SentenceBeanEntity.instance(this, sentence));
                        }
                    }
                }
                break;
            default:
                for (XSAnswerDetailEntity item : this.<XSAnswerDetailEntity>fromData(json,
                        new TypeToken<BaseEntity<List<XSAnswerDetailEntity>>>() {}.getType())) {
                    addObjectiveRows(rows, item);
                }
                break;
        }
        return rows;
    }

    /**
     * Trace: 180 gives two rows per item, original then explanation. 182 with three blanks gives
     * the passage row plus three explanation rows. 183 with two questions gives 1 + 2 × 2 = 5
     * rows. With no questions, one explanation is made from the item itself.
     */
    private void addObjectiveRows(List<Object> rows, XSAnswerDetailEntity item) {
        if (mCategory == 180) {
            rows.add(XSAnswerDetailReadingOriginalEntity.instance(item));
            rows.add(XSAnswerDetailsSingleChooseExplainedEntity.instance(item));
            return;
        }
        if (mCategory == 182) {
            rows.add(XSAnswerDetailsClozeQuestionEntity.instance(item));
        } else {
            rows.add(XSAnswerDetailReadingOriginalEntity.instance(item));
        }
        List<XSAnswerDetailEntity> questions = item.getQuestions();
        if (questions == null) {
            rows.add(XSAnswerDetailsReadingExplainedEntity.instance(item));
            return;
        }
        for (XSAnswerDetailEntity question : questions) {
            // 完形的空没有题干，阅读的每个小题先显示题干
            if (mCategory != 182) {
                rows.add(XSAnswerDetailReadingOriginalEntity.instance(question));
            }
            rows.add(XSAnswerDetailsReadingExplainedEntity.instance(question));
        }
    }

    /**
     * A null entity or null data yields an empty list, so the loops run zero times; type must be
     * the full BaseEntity<List<T>> token.
     */
    private <T> List<T> fromData(String json, Type type) {
        BaseEntity<List<T>> entity = new Gson().fromJson(json, type);
        return entity == null || entity.data == null ? new ArrayList<>() : entity.data;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void resetPlayState() {
        mIsPlaying = false;
    }

    public void playOriginalWordAudio(WordsBeanEntity entity, AudioStateCallback callback) {
        // The server path is resolved to a playable URL by DownLoadManagerNew.urlOf.
        play(DownLoadManagerNew.urlOf(entity.contentBean.getSound_eng_url()), callback);
    }

    public void playMineWordAudio(WordsBeanEntity entity, AudioStateCallback callback) {
        XSWordsAnswerDetailEntity.ContentBean.AnswerBean answer = entity.contentBean.getAnswer();
        // A missing answer passes null, which mineUrl turns into an empty path that play reports
        // as no audio.
        play(mineUrl(answer == null ? null : answer.getQuality()), callback);
    }

    public void playOriginalJustSentence(SentenceJustEntity entity, AudioStateCallback callback) {
        play(DownLoadManagerNew.urlOf(entity.contentBean.getSound_eng_url()), callback);
    }

    public void playMineJustSentence(SentenceJustEntity entity, AudioStateCallback callback) {
        XSSenAnswerDetailEntity.ContentBean.AnswerBean answer = entity.contentBean.getAnswer();
        play(mineUrl(answer == null ? null : answer.getQuality()), callback);
    }

    public void playOriginalSentence(SentenceBeanEntity entity, AudioStateCallback callback) {
        play(DownLoadManagerNew.urlOf(entity.data.getSound_eng_url()), callback);
    }

    public void playMineSentence(SentenceBeanEntity entity, AudioStateCallback callback) {
        play(mineUrl(entity.data.getQuality()), callback);
    }

    /**
     * 一段的原音由各句的音频依次播放组成，全部播完才算完成。
     */
    public void playOriginalText(XSTextArticleSentenceEntity entity, AudioStateCallback callback) {
        // A copy is passed because playList removes from its list; without it the entity's
        // originalAudios would be emptied by one playback.
        playList(new ArrayList<>(entity.originalAudios), callback);
    }

    public void playMineTextSentence(XSTextArticleSentenceEntity entity, AudioStateCallback callback) {
        String local = FileUtil.getRecordPath(entity.myRecordAudioTokenId);
        // Uses the local record file when the token id is set and that file exists, otherwise the
        // resolved server URL of myRecordAudio.
        play(!TextUtils.isEmpty(entity.myRecordAudioTokenId) && FileUtil.fileIsExists(local)
                ? local : DownLoadManagerNew.urlOf(entity.myRecordAudio), callback);
    }

    /**
     * Trace with [a, b]: a plays; on its completion b plays; on b's completion the list is empty
     * and the caller's callback completes. An error on any file ends the chain and reports the
     * error. Each file's duration is forwarded.
     */
    private void playList(final List<String> urls, final AudioStateCallback callback) {
        if (urls.isEmpty()) {
            // An empty list completes at once, without touching the player or mIsPlaying.
            callback.audioPlayComplete();
            return;
        }
        play(urls.remove(0), new AudioStateCallback() {
            @Override
            public void audioPlayComplete() {
                if (urls.isEmpty()) {
                    callback.audioPlayComplete();
                } else {
                    playList(urls, callback);
                }
            }

            @Override
            public void audioPlayError() {
                callback.audioPlayError();
            }

            @Override
            public void audioUrlDuration(long duration) {
                callback.audioUrlDuration(duration);
            }
        });
    }

    private void play(String path, AudioStateCallback callback) {
        // An empty path notifies the view if it is attached, reports an error to the callback and
        // leaves mIsPlaying unchanged.
        if (TextUtils.isEmpty(path)) {
            if (isAttached()) {
                mUIOption.showNoAudio();
            }
            callback.audioPlayError();
            return;
        }
        mIsPlaying = true;
        // The callback is registered before onPlay so it is in place when playback events arrive.
        IJKAudioRecorder.getInstance().regist(callback);
        IJKAudioRecorder.getInstance().onPlay(true, path);
    }

    /**
     * 我的录音：本机录音文件还在就播本地，否则播评测结果里的音频地址。
     */
    private static String mineUrl(String quality) {
        // Empty quality gives an empty path, which play reports as no audio.
        if (TextUtils.isEmpty(quality)) {
            return "";
        }
        String tokenId = HelpUtils.getEvalTokenId(quality);
        // The token id from the quality JSON names the local record file; only when that file
        // exists is the local path used.
        if (!TextUtils.isEmpty(tokenId) && FileUtil.fileIsExists(FileUtil.getRecordPath(tokenId))) {
            return FileUtil.getRecordPath(tokenId);
        }
        return DownLoadManagerNew.urlOf(HelpUtils.getAudioUrl(quality));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped after the base teardown, so audio never outlives the screen.
        stopSound();
    }

    private void stopSound() {
        if (mIsPlaying) {
            // The player is stopped only if this presenter started something, but unregister
            // always runs, so no callback keeps a reference to a row.
            IJKAudioRecorder.getInstance().onPlay(false, "");
            mIsPlaying = false;
        }
        IJKAudioRecorder.getInstance().unregist();
    }
}
