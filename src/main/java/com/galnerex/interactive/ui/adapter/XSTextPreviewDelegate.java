/*
 * Binds one sentence-preview row of a recycler list: it shows the coloured sentence, a score
 * tinted by grade band, and three progress buttons that play the reference audio, record an
 * evaluation and replay the learner's own recording. Click handlers pass audio and evaluation work
 * to the entity's presenter, and the progress callbacks lock or unlock list scrolling and the
 * other buttons. Fields hold the last record, play and own-recording buttons touched in any row,
 * so a tap on one row can cancel playback started in another row. setViewState moves the three
 * buttons between idle, recording and finishing states.
 */
package com.galnerex.interactive.ui.adapter;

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

public class XSTextPreviewDelegate implements ItemDataDelegates<XSWordPreviewEntity> {
    PreviewListener listener;
    /**
     * These three fields are shared by every row bound through this delegate, so they may point at
     * a different row than the one being bound.
     */
    private RecordProgress2 mRecordRp;
    private RecordProgress2 mPlayRp;
    private RecordProgress2 mMyRp;

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemType(List data, int position) {
        // Every position uses the same layout, whatever the data or position.
        return R.layout.ssound_item_task_sentence_preview;
    }

    @Override public void handlerWayForItem(XSWordPreviewEntity data, BaseRecyclerAdapter.BaseViewHolder holder,
        int position) {
        holder.setText(R.id.contentTv,data.colorText);
        FontUtils.setTimesNewRomanTypeFace(holder.getView(R.id.contentTv));
        final RecordProgress2 playRp = holder.getView(R.id.playRp);
        final RecordProgress2 recordRp = holder.getView(R.id.recordRp);
        final RecordProgress2 myRp = holder.getView(R.id.myRp);
        TextView scoreTv = holder.getView(R.id.scoreTv);
        scoreTv.setText(data.score);
        // Picks the score colour by band: "59" gives grade_1, "75" fails the first test but passes
        // the second and gives grade_2, and "85" or above gives grade_3.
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
        LinearLayout parentLl = holder.getView(R.id.parentLl);
        // An expanded row shows its button bar on a grey background; a collapsed row hides the bar
        // on white.
        if (data.isShow) {
            buttonLl.setVisibility(View.VISIBLE);
            parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.ssound_color_f9f9f9));
        } else {
            buttonLl.setVisibility(View.GONE);
            parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.ssound_white));
        }
        // A row tap does nothing when no listener is set, or while the last remembered record
        // button is still running, so the row can't collapse during a recording. Otherwise it
        // toggles visibility through the presenter using the current visibility, then stops sound
        // and cancels any remembered play or own-recording progress.
        parentLl.setOnClickListener(view -> {
            if (listener != null) {
                if (mRecordRp != null) {
                    if (mRecordRp.isRunningAll()) {
                        return;
                    }
                }
                mRecordRp = recordRp;
                data.presenter.setItemVisible(position,data,buttonLl.getVisibility());
                data.presenter.stopSound();
                if (mPlayRp != null) {
                    mPlayRp.cancelProgress();
                }
                if (mMyRp != null) {
                    mMyRp.cancelProgress();
                }
            }
        });
        // Holders are reused, so every bind first clears the loading indicator and returns all
        // three buttons to the idle state.
        recordRp.stopLoading();
        setViewState(playRp, recordRp, myRp, 0);
        long duration = 0;
        // The reference length is the sum over all clips; for example, clips measuring 1200 and
        // 800 give 2000, and an empty list gives 0.
        for (String url : data.soundList) {
            duration += FileUtil.getDuration(FileUtil.getFileUrl(url));
        }
        playRp.setProgressTime(duration);
        // The recording time limit is derived from the sentence text, not from the audio.
        recordRp.setProgressTime(HelpUtils.getRecordTime(data.text));
        // Play works as a toggle. Sound is stopped first in both branches, so a second tap while
        // running only cancels and unlocks scrolling. A first tap cancels the own-recording bar
        // before it starts the sound list.
        playRp.setOnClickListener(v -> {
            setViewState(playRp, recordRp, myRp, 0);
            mPlayRp = playRp;
            data.presenter.stopSound();
            if (playRp.isRunning()) {
                playRp.cancelProgress();
                data.presenter.setScrollEnable(true);
            } else {
                myRp.cancelProgress();
                playRp.startProgress();
                data.presenter.playSoundList(data.soundList);
                data.presenter.setScrollEnable(false);
            }
        });
        // Scrolling stays locked for as long as the bar runs, and is unlocked again when the
        // progress ends by itself.
        playRp.setProgressCallbackListener(new RecordProgress2.ProgressCallbackListener() {
            @Override public void startProgress() {
                data.presenter.setScrollEnable(false);
            }

            @Override public void endProgress() {
                data.presenter.setScrollEnable(true);
            }
        });
        // Recording also needs a listener. A tap while recording ends the evaluation early through
        // stopEva. A tap while idle starts a new evaluation and locks both scrolling and the other
        // buttons.
        recordRp.setOnClickListener(v -> {
            if (listener != null) {
                myRp.cancelProgress();
                playRp.cancelProgress();
                data.presenter.stopSound();
                if (recordRp.isRunning()) {
                    stopEva(data,playRp,recordRp,myRp);
                    data.presenter.setScrollEnable(true);
                    data.presenter.setButtonEnable(true);
                } else {
                    // State 1 leaves only the record button clickable, so the user can still stop
                    // the recording.
                    setViewState(playRp, recordRp, myRp, 1);
                    // Remembered here too, so the row-tap guard checks the button that records.
                    mRecordRp = recordRp;
                    recordRp.startProgress();
                    // The engine callbacks may arrive off the main thread, so the two handlers
                    // that touch views or the listener post their work to the UI thread.
                    data.presenter.startEval(data.textWithSymbol,position,"en.pred.score",new XSSoundEngineHelper.XSSoundCallBack() {
                        @Override public void onReady() {

                        }

                        @Override public void onResult(JSONObject result) {
                            UIThreadUtil.ensureRunOnMainThread(() -> {
                                if (listener != null) {
                                    listener.evalSuccess(result,data);
                                }
                            });
                        }

                        @Override public void onError(int errorID, String errorMessage) {

                        }

                        @Override public void onUpdateVolume(int currentVolume) {

                        }

                        // When evaluation ends, the buttons return to idle. A non-zero result code
                        // also clears the loading spinner that stopEva showed.
                        @Override public void onEnd(ResultBody resultBody) {
                            UIThreadUtil.ensureRunOnMainThread(() -> {
                                setViewState(playRp, recordRp, myRp, 0);
                                if (resultBody.getCode() != 0) {
                                    recordRp.stopLoading();
                                }
                            });
                        }

                        @Override public void onRecordStop() {

                        }

                        @Override public void onStartRecord() {

                        }

                        @Override public void onRecordingBuffer(byte[] buffer, int readSize) {

                        }
                    });
                    data.presenter.setScrollEnable(false);
                    data.presenter.setButtonEnable(false);
                }
            }
        });
        // When the record bar's time runs out, endProgress calls stopEva, so a timed-out recording
        // ends the same way as a manual stop.
        recordRp.setProgressCallbackListener(new RecordProgress2.ProgressCallbackListener() {
            @Override public void startProgress() {
                data.presenter.setScrollEnable(false);
                data.presenter.setButtonEnable(false);
            }

            @Override public void endProgress() {
                stopEva(data,playRp,recordRp,myRp);
                data.presenter.setScrollEnable(true);
                data.presenter.setButtonEnable(true);
            }
        });

        myRp.setProgressCallbackListener(new RecordProgress2.ProgressCallbackListener() {
            @Override public void startProgress() {
                data.presenter.setScrollEnable(false);
            }

            @Override public void endProgress() {
                data.presenter.setScrollEnable(true);
            }
        });
        // Own-recording playback first resets the state and stops sound. If no recording file
        // exists, it only shows a notice and leaves the bar idle. Otherwise it sizes the bar to
        // the file's duration before starting it.
        myRp.setOnClickListener(v -> {
            mMyRp = myRp;
            setViewState(playRp, recordRp, myRp, 0);
            data.presenter.stopSound();
            if (myRp.isRunning()) {
                myRp.cancelProgress();
                data.presenter.setScrollEnable(true);
            } else {
                if (!FileUtil.fileIsExists(data.myRecordPath)) {
                    if (listener != null) {
                        listener.showInfo(XSResourceUtil.getString(R.string.ssound_txt_no_audio));
                    }
                    return;
                }
                long myDuration = FileUtil.getDuration(data.myRecordPath);
                myRp.setProgressTime(myDuration);
                playRp.cancelProgress();
                myRp.startProgress();
                data.presenter.playSound(data.myRecordPath);
                data.presenter.setScrollEnable(false);
            }
        });
    }

    /**
     * Ends an evaluation: all buttons become unclickable, the presenter stops evaluating, and the
     * record button shows loading in place of its progress until a failing onEnd or the next bind
     * clears it.
     */
    private void stopEva(XSWordPreviewEntity data, RecordProgress2 playRp, RecordProgress2 recordRp,
        RecordProgress2 myRp) {
        setViewState(playRp, recordRp, myRp, 2);
        data.presenter.stopEva();
        recordRp.startLoading();
        recordRp.cancelProgress();
    }

    /**
     * 设置按钮的可点击状态
     *
     * @param playRp 播放按钮
     * @param recordRp 评测按钮
     * @param myRp 我的录音播放按钮
     * @param type 类型，0：正常状态，1：评测中，2：评测完成
     */
    final void setViewState(RecordProgress2 playRp, RecordProgress2 recordRp, RecordProgress2 myRp,
        int type) {
        // States 1 and 2 share the same images and differ only in whether the record button can be
        // clicked. Any other type leaves the buttons unchanged.
        switch (type) {
            case 0:
                playRp.setClickable(true);
                recordRp.setClickable(true);
                myRp.setClickable(true);
                playRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                break;
            case 1:
                playRp.setClickable(false);
                recordRp.setClickable(true);
                myRp.setClickable(false);
                playRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                break;
            case 2:
                playRp.setClickable(false);
                recordRp.setClickable(false);
                myRp.setClickable(false);
                playRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                recordRp.setImageResouce(RecordProgress2.ImageResouce.NORMAL);
                myRp.setImageResouce(RecordProgress2.ImageResouce.UNNORMAL);
                break;
            default:
                break;
        }
    }

    /**
     * evalSuccess is delivered on the main thread with the raw engine result and the row's entity;
     * showInfo carries user-facing notices. Whether a listener is set also decides whether row
     * taps and recording respond at all.
     */
    public interface PreviewListener {
        void evalSuccess(JSONObject result,XSWordPreviewEntity data);
        void showInfo(String notice);

    }
}
