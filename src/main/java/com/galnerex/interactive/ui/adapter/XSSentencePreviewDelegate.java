/*
 * Binds one sentence row of a preview list. It shows the sentence and a colour-coded score, and
 * wires three progress buttons: play the reference sound, record and evaluate, and play the user's
 * own recording. setViewState keeps the buttons locked against each other in three states: 0
 * normal, 1 recording, 2 evaluating. Fields shared by every row this delegate binds remember the
 * last buttons used, so a row tap can cancel playback started elsewhere and is ignored while a
 * recording runs. Evaluation goes through the presenter carried on each entity; the engine's
 * result goes to PreviewListener.evalSuccess, then stopEva locks the row and shows loading.
 */
package com.galnerex.interactive.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.constraint.ResultBody;
import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.FontUtils;
import com.example.ui.widget.RecordProgress2;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.utils.HelpUtils;

import java.util.List;

import org.json.JSONObject;

public class XSSentencePreviewDelegate implements ItemDataDelegates<XSWordPreviewEntity> {
    /**
     * The row-tap and record-button handlers do nothing while this is null, so setListener must be
     * called before rows can be expanded or recorded.
     */
    PreviewListener listener;
    /**
     * Last record button used in any row. The row-tap guard checks it so that tapping a row cannot
     * toggle the list while a recording is running.
     */
    private RecordProgress2 mRecordRp;
    /**
     * Last reference-play button clicked; a row tap cancels its progress so playback does not
     * outlive the row change.
     */
    private RecordProgress2 mPlayRp;
    /**
     * Last own-recording play button clicked, cancelled on a row tap for the same reason as
     * mPlayRp.
     */
    private RecordProgress2 mMyRp;

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemType(List list, int position) {
        // Every position maps to the same layout, so the adapter sees a single view type for this
        // delegate.
        return R.layout.ssound_item_task_sentence_preview;
    }

    @Override
    public void handlerWayForItem(final XSWordPreviewEntity data, final BaseRecyclerAdapter.BaseViewHolder holder, final int position) {
        // The coloured text is preferred when present; the plain text is the fallback and is also
        // what gets evaluated.
        holder.setText(R.id.contentTv, TextUtils.isEmpty(data.colorText) ? data.text : data.colorText);
        FontUtils.setTimesNewRomanTypeFace(holder.getView(R.id.contentTv));
        final RecordProgress2 playRp = holder.getView(R.id.playRp);
        final RecordProgress2 recordRp = holder.getView(R.id.recordRp);
        final RecordProgress2 myRp = holder.getView(R.id.myRp);
        TextView scoreTv = holder.getView(R.id.scoreTv);
        TextView scoreDesTv = holder.getView(R.id.scoreDesTv);
        scoreTv.setText(TextUtils.isEmpty(data.score) ? "" : data.score);
        // Score bands: below 60 uses grade 1, 60 to 84 uses grade 2, and 85 or more uses grade 3.
        // For example "72" falls into grade 2.
        int overall = XSNumberFormatUtils.stringFormatInt(data.score);
        int cId;
        if (overall < 60) {
            cId = R.color.ssound_color_answer_grade_1;
        } else if (overall < 85) {
            cId = R.color.ssound_color_answer_grade_2;
        } else {
            cId = R.color.ssound_color_answer_grade_3;
        }

        scoreTv.setTextColor(XSResourceUtil.getColor(cId));
        final LinearLayout buttonLl = holder.getView(R.id.buttonLl);
        final LinearLayout parentLl = holder.getView(R.id.parentLl);
        // The background chosen here is overwritten by the quality check at the end of this bind,
        // which sets it from quality alone.
        if (data.isShow) {
            buttonLl.setVisibility(View.VISIBLE);
            parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.ssound_color_f9f9f9));
        } else {
            buttonLl.setVisibility(View.GONE);
            if (TextUtils.isEmpty(data.quality)) {
                parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.ssound_color_f9f9f9));
            } else {
                parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.ssound_white));
            }
        }

        parentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap of an idle row acts. It passes the current button visibility
                // so the presenter can toggle the row, then stops any sound and both playback
                // progresses.
                if (listener != null && (mRecordRp == null || !mRecordRp.isRunningAll())) {
                    mRecordRp = recordRp;
                    data.presenter.setItemVisible(position, data, buttonLl.getVisibility());
                    data.presenter.stopSound();
                    if (mPlayRp != null) {
                        mPlayRp.cancelProgress();
                    }
                    if (mMyRp != null) {
                        mMyRp.cancelProgress();
                    }
                }
            }
        });

        // Views are reused between rows, so loading left by an earlier evaluation is cleared and
        // all buttons are reset to the normal state.
        recordRp.stopLoading();

        setViewState(playRp, recordRp, myRp, 0);
//初始化进度
        if (data.soundList.size() >= 1) {
            final String fileUrl = FileUtil.getFileUrl(data.soundList.get(0));
            long duration = FileUtil.getDuration(fileUrl); //进度条时间
            playRp.setProgressTime(duration);
            // The recording time limit is derived from the sentence text, and the record progress
            // ends when it runs out.
            recordRp.setProgressTime(HelpUtils.getRecordTime(data.text));
            playRp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts as a toggle. A running play is cancelled and scrolling comes back.
                    // Otherwise own-recording playback is stopped first, so only one sound plays,
                    // and scrolling is locked.
                    setViewState(playRp, recordRp, myRp, 0);
                    mPlayRp = playRp;
                    data.presenter.stopSound();
                    if (playRp.isRunning()) {
                        playRp.cancelProgress();
                        data.presenter.setScrollEnable(true);
                    } else {
                        myRp.cancelProgress();
                        playRp.startProgress();
                        data.presenter.playSound(fileUrl);
                        data.presenter.setScrollEnable(false);
                    }
                }
            });
            // Ties the scroll lock to the progress bar itself, so scrolling also comes back when
            // playback reaches its natural end without a click.
            playRp.setProgressCallbackListener(new RecordProgress2.ProgressCallbackListener() {
                @Override
                public void startProgress() {
                    data.presenter.setScrollEnable(false);
                }

                @Override
                public void endProgress() {
                    data.presenter.setScrollEnable(true);
                }
            });

        }
        //录音
        recordRp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also a toggle. A second click while recording ends it early through stopEva, and
                // both playback buttons are cancelled first so no sound is recorded.
                if (listener != null) {
                    myRp.cancelProgress();
                    playRp.cancelProgress();
                    data.presenter.stopSound();
                    if (recordRp.isRunning()) {
                        stopEva(data, playRp, recordRp, myRp);
                        data.presenter.setScrollEnable(true);
                        data.presenter.setButtonEnable(true);

                    } else {
                        // State 1 leaves only the record button clickable, so the user can stop
                        // the recording but cannot start any playback.
                        setViewState(playRp, recordRp, myRp, 1);
                        // Remembered here too, so the row-tap guard checks the button that records.
                        mRecordRp = recordRp;
                        recordRp.startProgress();
                        // The sentence text, the row position and the score type are passed to the
                        // engine; the callbacks below report the outcome.
                        data.presenter.startEval(data.text, position, "en.sent.score", new XSSoundEngineHelper.XSSoundCallBack() {
                            @Override
                            public void onReady() {
                            }

                            @Override
                            public void onResult(final JSONObject object) {
                                // Engine callbacks may arrive off the main thread, so view and
                                // listener work is posted to it.
                                UIThreadUtil.ensureRunOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // listener was non-null when recording started; the result
                                        // is handed over before the row is locked into the
                                        // evaluating state.
                                        listener.evalSuccess(object, data);
                                        stopEva(data, playRp, recordRp, myRp);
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
                            public void onEnd(final ResultBody resultBody) {
                                // Like stopEva, but it does not call stopEva on the presenter,
                                // because the engine has already ended. An end with a non-zero
                                // code (after onError) brings no result, so the controls go back
                                // to normal, as a bind sets them.
                                UIThreadUtil.ensureRunOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setViewState(playRp, recordRp, myRp, 2);
                                        recordRp.startLoading();
                                        recordRp.cancelProgress();
                                        if (resultBody.getCode() != 0) {
                                            recordRp.stopLoading();
                                            setViewState(playRp, recordRp, myRp, 0);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onRecordStop() {
                            }

                            @Override
                            public void onStartRecord() {
                            }

                            @Override
                            public void onRecordingBuffer(byte[] bytes, int i) {

                            }
                        });

                        // Scrolling and the other buttons stay locked until the record progress
                        // ends or the user stops the recording.
                        data.presenter.setScrollEnable(false);
                        data.presenter.setButtonEnable(false);

                    }
                }
            }
        });
        // When the record progress runs out its time, endProgress unlocks scroll and buttons and
        // calls stopEva, so a recording stops on its own at the limit.
        recordRp.setProgressCallbackListener(new RecordProgress2.ProgressCallbackListener() {
            @Override
            public void startProgress() {
                data.presenter.setScrollEnable(false);
                data.presenter.setButtonEnable(false);
            }

            @Override
            public void endProgress() {
                data.presenter.setScrollEnable(true);
                data.presenter.setButtonEnable(true);
                // This is the automatic stop path; the manual path in the record click calls
                // stopEva directly.
                stopEva(data, playRp, recordRp, myRp);
            }
        });

        // Same scroll lock as the reference play button, tied to the own-recording progress.
        myRp.setProgressCallbackListener(new RecordProgress2.ProgressCallbackListener() {
            @Override
            public void startProgress() {
                data.presenter.setScrollEnable(false);
            }

            @Override
            public void endProgress() {
                data.presenter.setScrollEnable(true);
            }
        });

        myRp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembered before the toggle so that a later row tap can cancel this playback.
                mMyRp = myRp;
                setViewState(playRp, recordRp, myRp, 0);
                data.presenter.stopSound();
                if (myRp.isRunning()) {
                    myRp.cancelProgress();
                    data.presenter.setScrollEnable(true);
                } else {
                    // The duration is read from the file at each click, since a new recording
                    // replaces the file between clicks.
                    long myDuration = FileUtil.getDuration(data.myRecordPath); //进度条时间
                    myRp.setProgressTime(myDuration);
                    playRp.cancelProgress();
                    myRp.startProgress();
                    data.presenter.playSound(data.myRecordPath);
                    data.presenter.setScrollEnable(false);
                }
            }
        });
        TextView tipErrorTv = holder.getView(R.id.tipErrorTv);
        // With no quality the evaluation is treated as unusable: an error tip replaces the score
        // and its description, and the row gets the grey background.
        if (TextUtils.isEmpty(data.quality)) {
            tipErrorTv.setVisibility(View.VISIBLE);
            scoreTv.setVisibility(View.GONE);
            scoreDesTv.setVisibility(View.GONE);
            parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.ssound_color_f9f9f9));
        } else {
            tipErrorTv.setVisibility(View.GONE);
            scoreTv.setVisibility(View.VISIBLE);
            scoreDesTv.setVisibility(View.VISIBLE);
            parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.ssound_white));
        }

    }


    /**
     * 评测完成，停止评测
     */

    private void stopEva(XSWordPreviewEntity data, RecordProgress2 playRp, RecordProgress2 recordRp, RecordProgress2 myRp) {
        // Order matters: state 2 first makes every button unclickable before the presenter is
        // stopped, and the record button then shows loading until a later bind calls stopLoading.
        setViewState(playRp, recordRp, myRp, 2);
        data.presenter.stopEva();
        recordRp.startLoading();
        recordRp.cancelProgress();
    }

    /**
     * Maps a state to clickability and images for the three buttons; the record button keeps its
     * normal image in every state, and any state other than 0, 1 or 2 changes nothing.
     */
    final void setViewState(RecordProgress2 playRp, RecordProgress2 recordRp, RecordProgress2 myRp, int state) {

        switch (state) {
            case 0://正常

                playRp.setClickable(true);
                recordRp.setClickable(true);
                myRp.setClickable(true);
                playRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                break;
            case 1://录音中
                playRp.setClickable(false);
                recordRp.setClickable(true);
                myRp.setClickable(false);
                playRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                break;
            case 2://评测中
                playRp.setClickable(false);
                recordRp.setClickable(false);
                myRp.setClickable(false);
                playRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                break;

        }

    }

    /**
     * Receives the raw engine JSON together with the entity it belongs to, always on the main
     * thread.
     */
    public interface PreviewListener {
        void evalSuccess(JSONObject object, XSWordPreviewEntity data);
    }
}
