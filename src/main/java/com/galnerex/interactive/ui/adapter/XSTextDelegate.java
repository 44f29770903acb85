/*
 * Binds one reading-task row in a recycler list and runs a record-then-score cycle for it.
 * handlerWayForItem picks one of three looks from the entity: scored rows show colored text and
 * the score; the unscored current row shows the evaluation controls and starts the play frame;
 * other unscored rows hide the bottom bar. startEva and stopEva drive the play frame, the record
 * progress and the item's presenter together, and evaluation results go to the TextListener. Both
 * do nothing until setListener has supplied a non-null listener.
 */
package com.galnerex.interactive.ui.adapter;

import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.constraint.ResultBody;
import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.DisplayUtil;
import com.example.ui.utils.FontUtils;
import com.example.ui.widget.FrameView;
import com.example.ui.widget.RecordProgress2;
import com.example.ui.widget.tabview.TabViewUtil;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.utils.HelpUtils;

import java.util.List;

import org.json.JSONObject;

public class XSTextDelegate implements ItemDataDelegates<XSTextEntity> {

    /**
     * Gate for startEva and stopEva: while null, taps and play-frame callbacks start or stop
     * nothing.
     */
    TextListener listener;

    @Override
    public int getItemType(List list, int position) {
        // Every position uses the same layout, so neither the list nor the position is read.
        return R.layout.ssound_item_task_text;
    }


    @Override
    public void handlerWayForItem(final XSTextEntity data, BaseRecyclerAdapter.BaseViewHolder holder, final int position) {
        TextView textTv = holder.getView(R.id.textTv);
        FontUtils.setTimesNewRomanTypeFace(textTv);
        RelativeLayout bottomLl = holder.getView(R.id.bottomLl);
        RelativeLayout scoreRl = holder.getView(R.id.scoreRl);
        TextView scoreTv = holder.getView(R.id.scoreTv);
        LinearLayout evaLl = holder.getView(R.id.evaLl);
        final FrameView playFv = holder.getView(R.id.playFv);
        final RecordProgress2 recordRp = holder.getView(R.id.recordRp);
        playFv.setAutoCancel(false);
        recordRp.setAutoCancel(false);

        // The callback starts evaluation only when this row is the current one, so a callback on
        // another row records nothing.
        playFv.setListener(() -> {
            if (data.isCurrent) {
                startEva(playFv, recordRp, data);
            }
        });
        // Any playing sound is stopped first so it does not overlap the recording; the tap then
        // toggles, stopping a running recording or starting a new one.
        recordRp.setOnClickListener((v) -> {
            if (playFv.isRunning()) {
                data.presenter.onlyStopSound();
            }
            if (recordRp.isRunning()) {
                stopEva(data, playFv, recordRp);
            } else {
                startEva(playFv, recordRp, data);
            }
        });
        // Padding is 17 on every side, except a bottom of 37 in exactly the cases where bottomLl
        // is visible.
        int padding17dp = TabViewUtil.dp2px(textTv.getContext(), DisplayUtil.getCodeDp(textTv.getContext(), R.dimen.ssound_dp_17));
        int padding37dp = TabViewUtil.dp2px(textTv.getContext(), DisplayUtil.getCodeDp(textTv.getContext(), R.dimen.ssound_dp_37));
        // A negative score means the text has not been scored yet.
        if (data.score < 0) {
            textTv.setText(data.text);
            if (data.isCurrent) {
                bottomLl.setVisibility(View.VISIBLE);
                evaLl.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the score area's space while it is empty.
                scoreRl.setVisibility(View.INVISIBLE);
                textTv.setPadding(padding17dp, padding17dp, padding17dp, padding37dp);
                XSResourceUtil.setViewBackGround(textTv, XSResourceUtil.getDrawableCompat(R.drawable.ssound_bg_rect_6dp_color_f3f8ec));

                // Sums the durations of all files in fileUrlList, e.g. clips of 1500 and 2500 give
                // 4000. An empty list gives 0.
                long runTime = 0;
                for (String path : data.fileUrlList) {
                    runTime += FileUtil.getDuration(path);
                }
                recordRp.setProgressTime(HelpUtils.getRecordTime(data.text));

                // A rebind during recording must not restart the play frame, which startEva has
                // already stopped.
                if (!recordRp.isRunning()) {
                    playFv.start(runTime);
                }
            } else {
                XSResourceUtil.setViewBackGround(textTv, XSResourceUtil.getDrawableCompat(R.drawable.ssound_bg_rect_shadow_6_dp));
                bottomLl.setVisibility(View.GONE);
                textTv.setPadding(padding17dp, padding17dp, padding17dp, padding17dp);
            }
        } else {
            // Scored row: colored text and score are shown, and the evaluation controls are
            // hidden.
            bottomLl.setVisibility(View.VISIBLE);
            textTv.setText(data.textWithColor);
            XSResourceUtil.setViewBackGround(textTv, XSResourceUtil.getDrawableCompat(R.drawable.ssound_bg_rect_shadow_6_dp));
            setScoreText(data.score, scoreTv, scoreRl);
            evaLl.setVisibility(View.GONE);
            textTv.setPadding(padding17dp, padding17dp, padding17dp, padding37dp);
        }
    }

    /**
     * Stops the play frame, starts the record progress, then hands the symbol form of the text to
     * the presenter. All later progress arrives through the callback below.
     */
    private void startEva(FrameView playFv, RecordProgress2 recordRp, final XSTextEntity data) {
        if (listener != null) {
            playFv.stop();
            recordRp.startProgress();
            data.presenter.startEva(data.textWithSymbol, new XSSoundEngineHelper.XSSoundCallBack() {

                // Set in onStartRecord. Until then it stays 0, which makes the elapsed time huge.
                long startTime = 0;

                @Override
                public void onReady() {

                }

                @Override
                public void onResult(JSONObject object) {
                    if (listener != null) {
                        listener.evalSuccess(object);
                    }

                }

                @Override
                public void onError(int code, String msg) {
                    Log.e("yxw", "code: " + code);
                }

                @Override
                public void onUpdateVolume(int volume) {

                }

                @Override
                public void onEnd(ResultBody resultBody) {
                    // onEnd may arrive off the main thread. It ends the loading state that stopEva
                    // turned on.
                    UIThreadUtil.ensureRunOnMainThread(()-> recordRp.stopLoading());
                }

                @Override
                public void onRecordStop() {

                }

                @Override
                public void onStartRecord() {
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onRecordingBuffer(byte[] bytes, int size) {
                    // Stop recording once the time allowed for this text has passed
                    long runTime = System.currentTimeMillis() - startTime;
                    // Both sides are in milliseconds. If the limit is 5000, the first buffer
                    // arriving more than 5000 ms after recording began posts stopEva to the main
                    // thread.
                    if (runTime > HelpUtils.getRecordTime(data.text)) {
                        Log.e("yxw", "停止录音了------------");
                        UIThreadUtil.ensureRunOnMainThread(new UIThreadUtil.OnMainAction() {
                            @Override
                            public void action() {
                                stopEva(data, playFv, recordRp);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Cancels the progress, shows loading until the callback's onEnd clears it, then tells the
     * presenter to stop. The score comes back through onResult.
     */
    final void stopEva(XSTextEntity data, FrameView playFv, RecordProgress2 recordRp) {
        if (listener != null) {
            playFv.stop();
            recordRp.cancelProgress();
            recordRp.startLoading();
            data.presenter.stopEva();
        }
    }

    /**
     * Makes the score area visible and fills it with the colored score text built by HelpUtils.
     */
    private void setScoreText(int score, TextView scoreTv, RelativeLayout scoreRl) {
        scoreRl.setVisibility(View.VISIBLE);
        SpannableStringBuilder sb = HelpUtils.getScoreWithColor(score);
        scoreTv.setText(sb);
    }

    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the raw JSON result of each finished evaluation, passed straight from onResult.
     */
    public interface TextListener {
        void evalSuccess(JSONObject result);
    }

}
