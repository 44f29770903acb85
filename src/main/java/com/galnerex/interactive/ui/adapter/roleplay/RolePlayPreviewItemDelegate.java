/*
 * Binds one role-play preview row in a recycler list. It shows the stored evaluation as a coloured
 * score and coloured sentence, then wires three progress buttons: reference playback,
 * own-recording playback and recording. Each click calls into the row's preViewParent to play,
 * record, stop, and lock or free scrolling. The buttons coordinate through the parent's running
 * flag (isItemIsRunning/setIsRunning), and a click first cancels whichever sibling is running
 * before starting its own action. A title click toggles the button bar; the last-started buttons
 * are kept in fields shared by every row this delegate binds.
 */
package com.galnerex.interactive.ui.adapter.roleplay;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import com.constraint.ResultBody;
import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.FontUtils;
import com.example.ui.widget.RecordProgress2;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.utils.HelpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:   角色扮演预览代理类
 */
public class RolePlayPreviewItemDelegate implements ItemDataDelegates<RolePlayItem> {


    /**
     * 用于记录状态
     */
    private RecordProgress2 lastMyRp;
    /**
     * Set when a play click starts reference playback; read only by the title click, which cancels
     * it if it is still running.
     */
    private RecordProgress2 lastPlayRp;
    /**
     * Set when recording starts; the title click returns early while this button is still running,
     * so expanding or collapsing cannot cut a recording short.
     */
    private RecordProgress2 lastRecordRp;

    @Override
    public int getItemType(List<RolePlayItem> data, int position) {
        // Every row uses the same layout, and its resource id doubles as the view type, so data
        // and position are ignored.
        return R.layout.ssound_item_layout_role_play_preview;
    }

    /**
     * Runs on every bind of a possibly recycled view: score and text first, then the three click
     * handlers (each setOnClickListener replaces the previous row's), then the expanded state.
     */
    @Override
    public void handlerWayForItem(RolePlayItem data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        TextView tvScore = holder.getView(R.id.scoreTv);
        try {
            String jsonStr = data.evalJsonStr;
            if (TextUtils.isEmpty(jsonStr)) {
                // With no result yet, the row shows "not recorded" and the plain line, so recycled
                // views keep nothing of another row. The string becomes "", which org.json
                // rejects, and the catch then skips the coloured score and text update.
                tvScore.setText(R.string.ssound_txt_role_play_not_record);
                ((TextView) holder.getView(R.id.wordTv)).setText(data.msg);
                jsonStr = "";
            }
            // A stored result takes the same path as a fresh recording: score from HelpUtils,
            // per-word coloured text from the JSON.
            JSONObject evalJson = new JSONObject(jsonStr);
            updateScore(tvScore, evalJson);
            TextView tvText = holder.getView(R.id.wordTv);
            FontUtils.setTimesNewRomanTypeFace(tvText);
            Spanned spanned = HelpUtils.getTextWithColorByParagraphV1(evalJson);
            // The text is replaced only when the coloured version is non-empty; otherwise the view
            // keeps whatever it already showed.
            if (!TextUtils.isEmpty(spanned)) {
                tvText.setText(spanned);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final RecordProgress2 myRp = holder.getView(R.id.myRp);
        // The row's recordTime is the initial progress length; a later playback click replaces it
        // with the real audio duration.
        myRp.setProgressTime(data.recordTime);

        final RecordProgress2 playRp = holder.getView(R.id.playRp);

        final RecordProgress2 recordRp = holder.getView(R.id.recordRp);
        // Tapping while a recording runs stops it early and shows a loading state until onResult
        // or a failing onEnd arrives.
        recordRp.setOnClickListener(v -> {
            if (XSScreenUtils.isFastClick()) {
                return;
            }
            if (recordRp.isRunning()) {
                recordRp.cancelProgress();
                data.preViewParent.stopRecordItem();
                recordRp.startLoading();
            } else {
                // Stored before anything else so the title click treats this row's recording as in
                // progress.
                lastRecordRp = recordRp;
                // If a playback of this row is running, it is paused and its scroll lock released
                // before recording starts.
                if (data.preViewParent.isItemIsRunning()) {
                    data.preViewParent.pauseAudio();
                    if (myRp.isRunningAll()) {
                        myRp.cancelProgress();
                        data.preViewParent.makeItemScrollable(data);
                    } else if (playRp.isRunningAll()) {
                        playRp.cancelProgress();
                        data.preViewParent.makeItemScrollable(data);
                    }
                }
                // Both playback buttons are dimmed and disabled for the whole recording; onResult
                // or a non-zero onEnd restores them.
                performRpStateUnNormal(myRp, playRp);
                performRpStateUnClickable(myRp, playRp, false);
                // The same recordTime bounds the progress bar and the limit that onRecordingBuffer
                // enforces.
                recordRp.setProgressTime(data.recordTime);
                recordRp.startProgress();
                // The running flag is raised before startItemRecord so a click on another button
                // during recording sees it.
                data.preViewParent.setIsRunning(true);
                data.preViewParent.makeItemVisible(data, false);
                data.preViewParent.startItemRecord(data, new XSSoundEngineHelper.XSSoundCallBack() {
                    @Override
                    public void onReady() {

                    }

                    @Override
                    public void onResult(JSONObject jsonObject) {
                        // View changes from the engine callback are run through
                        // ensureRunOnMainThread before touching the row.
                        UIThreadUtil.ensureRunOnMainThread(() -> {
                            String quality = jsonObject.toString();
                            // The token id from the result gives the local recording path, and the
                            // result also carries a server audio url; both are stored on the item.
                            String tokenId = HelpUtils.getEvalTokenId(quality);
                            data.msgNetAudio = HelpUtils.getAudioUrl(quality);
                            data.myMsgAudio = FileUtil.getRecordPath(tokenId);
                            data.preViewParent.setIsRunning(false);
                            recordRp.stopLoading();
                            performRpStateNormal(myRp, playRp);
                            performRpStateUnClickable(myRp, playRp, true);
                            TextView tvText = holder.getView(R.id.wordTv);
                            Spanned spanned = HelpUtils.getTextWithColorByParagraphV1(jsonObject);
                            if (!TextUtils.isEmpty(spanned)) {
                                tvText.setText(spanned);
                            }
                            // Both the parsed object and its string are kept; the string is what
                            // handlerWayForItem parses on the next bind, so the score survives
                            // recycling.
                            data.evalJson = jsonObject;
                            data.evalJsonStr = jsonObject.toString();
                            updateScore(tvScore, jsonObject);
                            // Only non-practice results go to saveQuestionCacheItem; practice
                            // results are instead posted as event 34 with the message id, after
                            // scrolling is re-enabled.
                            if (!data.isPractice) {
                                data.preViewParent.saveQuestionCacheItem(data);
                            }
                            data.preViewParent.makeItemScrollable(data);
                            if (data.isPractice) {
                                EventBusManager.getInstance().post(
                                        new EventBusManager.MessageEvent(34, jsonObject, data.msgId));
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onUpdateVolume(int i) {

                    }

                    @Override
                    public void onEnd(ResultBody resultBody) {
                        UIThreadUtil.ensureRunOnMainThread(() -> {
                            // A non-zero code undoes the same button and running state that
                            // onResult does, without touching score or text; code zero does
                            // nothing here and leaves cleanup to onResult.
                            if (resultBody.getCode() != 0) {
                                data.preViewParent.setIsRunning(false);
                                recordRp.stopLoading();
                                performRpStateNormal(myRp, playRp);
                                performRpStateUnClickable(myRp, playRp, true);
                                data.preViewParent.makeItemScrollable(data);
                            }
                        });
                    }

                    @Override
                    public void onRecordStop() {

                    }

                    // Per-recording start time, set in onStartRecord and read on each buffer; it
                    // lives in this anonymous callback, so each recording has its own.
                    long start;

                    @Override
                    public void onStartRecord() {
                        start = System.currentTimeMillis();
                    }

                    @Override
                    public void onRecordingBuffer(byte[] buffer, int size) {
                        // Elapsed milliseconds since recording started. With recordTime 5000 and a
                        // buffer arriving at 5020 ms, recording is stopped and the button shows
                        // loading. Each later buffer past the limit repeats the stop call.
                        long d = System.currentTimeMillis() - start;
                        if (d > data.recordTime) {
                            data.preViewParent.stopRecordItem();
                            UIThreadUtil.ensureRunOnMainThread(recordRp::startLoading);
                        }
                    }
                });
            }
        });
        // Rebinding always resets the record button's progress length to this row's limit.
        recordRp.setProgressTime(data.recordTime);
        recordRp.setProgressCallbackListener(new RecordProgress2.ProgressCallbackListener() {
            @Override
            public void startProgress() {

            }

            @Override
            public void endProgress() {

            }
        });

        // Here the cancel logic runs before the fast-click guard. Tapping a running reference
        // playback stops it and returns; tapping while own playback runs stops that and goes on to
        // start reference playback.
        playRp.setOnClickListener(v -> {

            if (data.preViewParent.isItemIsRunning()) {
                if (playRp.isRunningAll()) {
                    data.preViewParent.pauseAudio();
                    playRp.cancelProgress();
                    data.preViewParent.makeItemScrollable(data);
                    return;
                } else if (myRp.isRunningAll()) {
                    data.preViewParent.pauseAudio();
                    myRp.cancelProgress();
                    data.preViewParent.makeItemScrollable(data);
                }
            }

            if (XSScreenUtils.isFastClick()) {
                return;
            }

            // Reached when nothing was running or after own playback was cancelled; a reference
            // playback still running at this point is stopped rather than restarted.
            if (playRp.isRunningAll()) {
                data.preViewParent.pauseAudio();
                playRp.cancelProgress();
                data.preViewParent.makeItemScrollable(data);
            } else {
                lastPlayRp = playRp;
                data.preViewParent.makeItemVisible(data, true);
                // Captured before the play request so the delay until the duration is known can be
                // subtracted from the progress length.
                final long start = System.currentTimeMillis();
                data.preViewParent.setIsRunning(true);
                data.preViewParent.playMsgItem(data, new AudioStateCallback() {
                    @Override
                    public void audioPlayComplete() {
                        // Completion and error both clear the running flag, re-enable this button
                        // and restore the other two buttons' icons and clickability.
                        data.preViewParent.makeItemScrollable(data);
                        playRp.setClickable(true);
                        data.preViewParent.setIsRunning(false);
                        performRpStateNormal(myRp, recordRp);
                        performRpStateUnClickable(myRp, recordRp, true);
                    }

                    @Override
                    public void audioPlayError() {
                        data.preViewParent.makeItemScrollable(data);
                        playRp.setClickable(true);
                        data.preViewParent.setIsRunning(false);
                        performRpStateNormal(recordRp, myRp);
                        performRpStateUnClickable(myRp, recordRp, true);
                    }

                    @Override
                    public void audioUrlDuration(long duration) {
                        // Progress length is the remaining audio time: a duration of 4000 reported
                        // 300 ms after the tap gives 3700. If the delay exceeds the duration, the
                        // difference is negative and the full duration is used.
                        long d = System.currentTimeMillis() - start;
                        long time = duration - d;
                        if (time < 0) {
                            time = duration;
                        }
                        LogUtils.error("time" + time + "  d " + d);
                        playRp.setProgressTime(time);
                        playRp.startProgress();
                    }
                });
            }
        });
        playRp.setProgressCallbackListener(new RecordProgress2.ProgressCallbackListener() {

            @Override
            public void startProgress() {

            }

            @Override
            public void endProgress() {

            }
        });

        // Same cancel-first pattern as the play button: tapping a running own playback stops it
        // and returns, and a running reference playback is stopped before continuing.
        myRp.setOnClickListener(v -> {
            if (data.preViewParent.isItemIsRunning()) {
                if (myRp.isRunningAll()) {
                    data.preViewParent.pauseAudio();
                    myRp.cancelProgress();
                    data.preViewParent.makeItemScrollable(data);
                    return;
                } else if (playRp.isRunningAll()) {
                    data.preViewParent.pauseAudio();
                    playRp.cancelProgress();
                    data.preViewParent.makeItemScrollable(data);
                }
            }

            if (XSScreenUtils.isFastClick()) {
                return;
            }

            // Past the guard, own playback always starts, with the running flag raised before the
            // play request.
            lastMyRp = myRp;
            final long start = System.currentTimeMillis();
            data.preViewParent.makeItemVisible(data, true);
            data.preViewParent.setIsRunning(true);
            data.preViewParent.playMyItem(data, new AudioStateCallback() {
                @Override
                public void audioPlayComplete() {
                    // Both outcomes clear the running flag and restore the reference and record
                    // buttons before releasing the scroll lock.
                    myRp.setClickable(true);
                    data.preViewParent.setIsRunning(false);
                    performRpStateNormal(playRp, recordRp);
                    performRpStateUnClickable(playRp, recordRp, true);
                    data.preViewParent.makeItemScrollable(data);
                }

                @Override
                public void audioPlayError() {
                    myRp.setClickable(true);
                    data.preViewParent.setIsRunning(false);
                    performRpStateNormal(playRp, recordRp);
                    performRpStateUnClickable(playRp, recordRp, true);
                    data.preViewParent.makeItemScrollable(data);
                }

                @Override
                public void audioUrlDuration(long duration) {
                    // Same remaining-time arithmetic as reference playback, falling back to the
                    // full duration when the delay is larger.
                    long d = System.currentTimeMillis() - start;
                    long sTime = duration - d;
                    if (sTime < 0) {
                        sTime = duration;
                    }
                    LogUtils.error("Time" + sTime + "  d " + d);
                    myRp.setProgressTime(sTime);
                    myRp.startProgress();
                }
            });
        });
        myRp.setProgressCallbackListener(new RecordProgress2.ProgressCallbackListener() {
            @Override
            public void startProgress() {

            }

            @Override
            public void endProgress() {

            }
        });

        // Only an expanded row shows the button bar and the grey background; performRpState either
        // resets the icons or cancels all progress, matching this flag.
        View recordView = holder.getView(R.id.buttonLl);
        recordView.setVisibility(data.isExpand ? View.VISIBLE : View.GONE);
        performRpState(myRp, playRp, recordRp, data.isExpand);
        View view = holder.getView(R.id.parentLl);
        view.setBackgroundColor(XSResourceUtil.getColor(
                data.isExpand ? R.color.ssound_color_f9f9f9 : R.color.ssound_white));


        // Toggles this row's button bar through the parent, which tracks the expanded row via
        // setHasExpand.
        holder.getView(R.id.id_role_play_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While something runs, a still-running own or reference playback held in the
                // shared fields is cancelled; a running recording blocks the toggle entirely.
                if (data.preViewParent.isItemIsRunning()) {
                    if (lastMyRp != null && lastMyRp.isRunningAll()) {
                        lastMyRp.cancelProgress();
                    } else if (lastPlayRp != null && lastPlayRp.isRunningAll()) {
                        lastPlayRp.cancelProgress();
                    }
                    //此状态点击处理中，不做任何操作
                    if (lastRecordRp != null && lastRecordRp.isRunningAll()) {
                        return;
                    }
                }

                // Audio is paused on every toggle that gets this far, even if nothing was playing.
                data.preViewParent.pauseAudio();
                if (recordView.getVisibility() != View.VISIBLE) {
                    data.isExpand = true;
                    recordView.setVisibility(View.VISIBLE);
                    data.preViewParent.setHasExpand(data, true);
                } else {
                    data.isExpand = false;
                    recordView.setVisibility(View.GONE);
                    data.preViewParent.setHasExpand(data, false);
                }
                data.preViewParent.makeItemScrollable(data);
                // Button state follows the parent's isHasExpand, read after setHasExpand has
                // updated it, not data.isExpand directly.
                performRpState(myRp, playRp, recordRp, data.preViewParent.isHasExpand());
                view.setBackgroundColor(XSResourceUtil.getColor(
                        data.isExpand ? R.color.ssound_color_f9f9f9 : R.color.ssound_white));
            }
        });
    }


    /**
     * 展开的状态
     */
    private void performRpState(RecordProgress2 myRp, RecordProgress2 playRp, RecordProgress2 recordRp, boolean hasExpand) {
        // Expanded: all three buttons get normal icons and become clickable. Collapsed: all
        // progress is cancelled, and icons and clickability are left as they are.
        if (hasExpand) {
            myRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
            recordRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
            playRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
            myRp.setClickable(true);
            recordRp.setClickable(true);
            playRp.setClickable(true);
        } else {
            myRp.cancelProgress();
            recordRp.cancelProgress();
            playRp.cancelProgress();
        }
    }

    /**
     * Restores normal icons on the two given buttons; callers pass the pair that was not the
     * active one.
     */
    final void performRpStateNormal(RecordProgress2 myRp, RecordProgress2 playRp) {
        myRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
        playRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
    }


    /**
     * 非正常状态
     */
    private void performRpStateUnNormal(RecordProgress2 myRp, RecordProgress2 playRp) {
        // Dims the two given buttons; used when a recording starts.
        myRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
        playRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
    }

    /**
     * Sets both buttons' clickability to the flag: false when recording starts, true when a
     * recording or playback ends.
     */
    final void performRpStateUnClickable(RecordProgress2 myRp, RecordProgress2 playRp, boolean clickable) {
        myRp.setClickable(clickable);
        playRp.setClickable(clickable);
    }

    /**
     * Builds a score label whose first len characters get bold 20dp type and a grade colour. The
     * format string must begin with the score for the digits to be styled. Example: a score of 92
     * gives len 2 and grade_3; 60–84 gives grade_2; below 60 gives grade_1.
     */
    final void updateScore(TextView tvScore, JSONObject jsonObject) {
        int score = HelpUtils.getScore(jsonObject);
        String scoreStr = XSResourceUtil.getString(R.string.ssound_txt_interactive_score, score);
        SpannableString p1 = new SpannableString(scoreStr);
        int len = String.valueOf(score).length();
        p1.setSpan(new TypefaceSpan("default-bold"), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes 20 a dp size, so the score scales with screen density.
        p1.setSpan(new AbsoluteSizeSpan(20, true), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int colorId = R.color.ssound_color_answer_grade_1;
        if (score >= 85) {
            colorId = R.color.ssound_color_answer_grade_3;
        } else if (score >= 60) {
            colorId = R.color.ssound_color_answer_grade_2;
        }
        p1.setSpan(new ForegroundColorSpan(XSResourceUtil.getColor(colorId)), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvScore.setText(p1);
    }
}
