/*
 * Runs the dictation screen one word at a time, with mIndex as the shared cursor into mWords.
 * parseData loads the words and picks the start index. setViewStr, setTipText, playSound,
 * shotScreen and saveData all act on the word at mIndex. saveData moves mIndex forward only when
 * the server accepts the answer; after the last word, getCacheByNet fetches every saved answer and
 * opens the preview. The shared player is fetched and registered in attach and released in
 * deAttach, so playSound and saveData need attach to have run first.
 */
package com.galnerex.interactive.ui.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.error.XSServerException;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.core.JobDetailSaveHelper;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.interactive.ui.view.XSDictationUIOption;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.PreferencesManager;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter of the dictation task: plays each word, shows its hint on demand, saves each typed
 * answer to the server and opens the preview after the last word.
 */
public class XSDictationPresenter extends XSCommonPresenter<XSDictationUIOption> implements AudioStateCallback {
    /**
     * The part handed over by the task detail, or null. When it is null, mWords stays empty, so
     * saveData returns before it reads the category.
     */
    private JobCacheEntity mEntity;
    /**
     * Copied from the entity and may be null: getCacheByNet then falls back to the stored result
     * id, and shotScreen puts an empty prefix in the file name.
     */
    private String mResultId;
    /**
     * content.word[] of the part: id, astring (the word), sense (its meaning), sound_eng_url.
     */
    private final List<JSONObject> mWords = new ArrayList<>();
    /**
     * Index of the word on screen. While mWords has items it stays in 0..size-1, because parseData
     * clamps it and saveData increments it only when mIndex + 1 < size.
     */
    private int mIndex;
    /**
     * Set from submitting a save until its reply arrives, so a second tap can neither save the
     * same word twice nor advance twice.
     */
    private boolean mSaving;
    /**
     * Shared player singleton, assigned in attach.
     */
    private IJKAudioRecorder mAudioRecorder;

    /**
     * Reads the part handed over by the task detail; a cache from an earlier visit resumes at the
     * first unanswered word.
     */
    public void parseData() {
        // XSInteractivePresenter.openPart puts this entity into IntentUtils before routing to the
        // dictation screen.
        mEntity = IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).getEntity(JobCacheEntity.class);
        if (mEntity == null) {
            return;
        }
        mResultId = mEntity.resultId;
        // Cleared so that calling parseData again does not append the words a second time.
        mWords.clear();
        try {
            // When content or word is missing, the chained call or array.length() throws. The
            // catch below then leaves mWords empty.
            JSONArray array = new JSONObject(mEntity.dataJson).optJSONObject("content").optJSONArray("word");
            for (int i = 0; i < array.length(); i++) {
                mWords.add(array.optJSONObject(i));
            }
        } catch (Exception e) {
            // The error is shown, but the method goes on. With no words the check below (0 >= 0)
            // still leads to getCacheByNet.
            showErrorInfo("小题数据未传递过来");
        }
        // A cache of "[]" is an empty JSON array, meaning no answers are saved yet, so it counts
        // as a fresh start.
        boolean resume = !TextUtils.isEmpty(mEntity.cacheJson) && !TextUtils.equals("[]", mEntity.cacheJson);
        // When resuming, the helper's result is the index of the first word to show; a fresh start
        // begins at 0.
        mIndex = resume ? HelpUtils.getPostationForDictation(mEntity.dataJson, mEntity.cacheJson) : 0;
        // Example: with 5 words and the helper returning 5, mIndex becomes 4 and the preview
        // opens. Math.max keeps an empty list at 0 rather than -1.
        if (mIndex >= mWords.size()) {
            // Every word already has an answer: straight on to the preview.
            mIndex = Math.max(mWords.size() - 1, 0);
            getCacheByNet();
        } else if (isAttached()) {
            // The timer view gets 1 when resuming and 0 on a fresh start.
            mUIOption.timerShow(resume ? 1 : 0);
        }
    }

    /**
     * Shows the position as 1-based with a last-word flag, and hides the meaning again. With 5
     * words, mIndex 2 gives (3, 5, false) and mIndex 4 gives (5, 5, true).
     */
    public void setViewStr() {
        if (isAttached() && !mWords.isEmpty()) {
            mUIOption.setViewStr(mIndex + 1, mWords.size(), mIndex + 1 == mWords.size());
            mUIOption.setTipText(XSResourceUtil.getString(R.string.ssound_txt_dictation_tip), false);
        }
    }

    /**
     * Tapping the tip shows the word's meaning; tapping the shown meaning hides it again.
     */
    public void setTipText(String shown) {
        if (!isAttached() || mWords.isEmpty()) {
            return;
        }
        String label = XSResourceUtil.getString(R.string.ssound_txt_dictation_tip);
        // Hidden or shown is decided by comparing the displayed text with the tip label itself.
        if (TextUtils.equals(label, shown)) {
            String sense = mWords.get(mIndex).optString("sense");
            // A word with an empty sense shows the no-tip string instead of a blank.
            mUIOption.setTipText(TextUtils.isEmpty(sense) ? XSResourceUtil.getString(R.string.ssound_txt_dictation_no_tip) : sense, true);
        } else {
            mUIOption.setTipText(label, false);
        }
    }

    /**
     * Plays the current word; a tap while it plays stops it.
     */
    public void playSound() {
        if (mWords.isEmpty()) {
            return;
        }
        // Acts as a toggle: a tap while audio plays only stops it and resets the play button.
        if (mAudioRecorder.isPlaying()) {
            mAudioRecorder.onPlay(false, "");
            if (isAttached()) {
                mUIOption.playComplete();
            }
            return;
        }
        // The audio is read from a local file that prepareData in the task detail downloaded
        // earlier, so a missing file means nothing to play.
        String path = FileUtil.getAudioPath(mWords.get(mIndex).optString("sound_eng_url"));
        if (!FileUtil.fileIsExists(path)) {
            showErrorInfo(XSResourceUtil.getString(R.string.ssound_txt_no_audio));
            return;
        }
        // Registers again before every play, because the preview presenter registers itself on the
        // same singleton when it plays.
        mAudioRecorder.regist(this);
        mAudioRecorder.onPlay(true, path);
        if (isAttached()) {
            mUIOption.playSoundReadyComplete(FileUtil.getDuration(path));
        }
    }

    /**
     * Saves a picture of the answer screen as PNG, one file per word.
     */
    public void shotScreen() {
        // Drawing the screen needs the window, so this does nothing unless the UI option is an
        // Activity.
        if (!(mUIOption instanceof Activity) || mWords.isEmpty()) {
            return;
        }
        View root = ((Activity) mUIOption).getWindow().getDecorView();
        // Before layout the size is 0, and Bitmap.createBitmap would throw on it.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(BuildConfigs.getInstance().getApplication().getFilesDir(), "dictation");
        dir.mkdirs();
        // The name is resultId_wordId.png, so a second shot of the same word overwrites the first.
        File file = new File(dir, (mResultId == null ? "" : mResultId) + "_" + mWords.get(mIndex).optString("id") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally so the pixel memory is freed whether or not compress succeeded.
            bitmap.recycle();
        }
    }

    /**
     * Saves the typed answer of the current word; an empty answer is refused.
     */
    public void saveData(String answer) {
        if (mWords.isEmpty() || mSaving) {
            return;
        }
        // Whitespace-only answers count as empty. Every early return also dismisses the loading
        // dialog.
        if (answer == null || TextUtils.isEmpty(answer.trim())) {
            dismissDialog();
            showErrorInfo(XSResourceUtil.getString(R.string.ssound_txt_dictation_empty));
            return;
        }
        if (!HelpUtils.canSave(mResultId)) {
            dismissDialog();
            return;
        }
        // Stops any playing word audio before the request goes out.
        mAudioRecorder.onPlay(false, "");
        String contentId = mWords.get(mIndex).optString("id");
        String category = String.valueOf(mEntity.category);
        // The two maps are built from the same arguments, but only params receives the answer
        // fields.
        Map<String, Object> params = JobDetailSaveHelper.getParamsMap(mResultId, category);
        Map<String, Object> moduleParams = JobDetailSaveHelper.getParamsMap(mResultId, category);
        // The typed answer is the result; the server marks it when the part is handed in.
        JobDetailSaveHelper.addEvalQuestionAnswerParams(params, contentId, "0", "");
        // The answer is trimmed, so " apple " is saved as "apple".
        params.put("result", answer.trim());
        // The flag is set just before subscribing, and both callbacks clear it.
        mSaving = true;
        Api.instance().getTaskService().submitWorkByXTBC(params, moduleParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<List<String>>>() {
                    @Override
                    public void onNext(BaseEntity<List<String>> result) {
                        mSaving = false;
                        // Example: with 5 words and mIndex 4, 5 >= 5, so the preview path runs and
                        // the dialog stays up until getCacheByNet dismisses it.
                        if (mIndex + 1 >= mWords.size()) {
                            getCacheByNet();
                        } else {
                            // mIndex advances only after the server accepts; after an error it
                            // stays, so the same word can be saved again.
                            mIndex++;
                            dismissDialog();
                            if (isAttached()) {
                                mUIOption.savaSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mSaving = false;
                        dismissDialog();
                        if (XSServerException.isWorkDeleted(throwable)) {
                            if (isAttached()) {
                                mUIOption.showWorkDeleteDialog();
                            }
                        } else {
                            super.onError(throwable);
                        }
                    }
                });
    }

    /**
     * Reads every saved answer back from the server and hands them to the preview.
     */
    private void getCacheByNet() {
        // The preview takes resultId, category and dataJson from the part; its cacheJson comes
        // from the server reply below.
        PreviewCacheEntity preview = new PreviewCacheEntity();
        preview.resultId = mResultId;
        preview.category = mEntity.category;
        preview.dataJson = mEntity.dataJson;
        String readId = PreferencesManager.getInstance(BuildConfigs.getInstance().getApplication()).readResultId();
        HashMap<String, String> params = new HashMap<>();
        params.put("category", String.valueOf(mEntity.category));
        // An empty mResultId is replaced by the id kept in preferences.
        params.put("result_id", TextUtils.isEmpty(mResultId) ? readId : mResultId);
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        Api.instance().getTaskService().getJobAnswerCache(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<String>() {
                    @Override
                    public void onNext(String answerResult) {
                        preview.cacheJson = HelpUtils.formatCacheJson(answerResult);
                        dismissDialog();
                        if (isAttached()) {
                            mUIOption.startPreview(preview);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the preview never opens and the user stays on the last word.
                        super.onError(throwable);
                        dismissDialog();
                    }
                });
    }

    private void dismissDialog() {
        if (isAttached()) {
            mUIOption.dismisDialog();
        }
    }

    private void showErrorInfo(String info) {
        if (isAttached()) {
            mUIOption.showErrorInfo(info);
        }
    }

    @Override
    public void audioPlayComplete() {
        if (isAttached()) {
            mUIOption.playComplete();
        }
    }

    /**
     * Resets the play button before showing the playback error.
     */
    @Override
    public void audioPlayError() {
        if (isAttached()) {
            mUIOption.playComplete();
        }
        showErrorInfo("播放音频出错");
    }

    @Override
    public void audioUrlDuration(long duration) {

    }

    @Override
    public void attach(IUIOption uiOption) {
        super.attach(uiOption);
        // The same player instance is shared with the other presenters.
        mAudioRecorder = IJKAudioRecorder.getInstance();
        mAudioRecorder.regist(this);
    }

    @Override
    public void deAttach() {
        super.deAttach();
        // Playback is stopped before the callback is unregistered, so no audio outlives the
        // screen.
        mAudioRecorder.onPlay(false, "");
        mAudioRecorder.unregist();
    }
}
