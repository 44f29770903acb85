/*
 * Binds one row of a word-preview list. It shows the word, its colored phonetic text and a score,
 * and wires three progress bars: one plays the reference sound, one records an evaluation through
 * the row's presenter, and one plays the user's own recording. Every bar click goes through
 * setViewState, which moves all three bars between idle, recording and locked states. The
 * presenter handles sound, scrolling and button locks. The three bar fields are shared by every
 * row this delegate binds, so a tap on one row can cancel bars left running by another.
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

public class XSWordPreviewDelegate implements ItemDataDelegates<XSWordPreviewEntity> {
	/**
	 * Play bar last clicked in any row, kept so a row tap can cancel its progress.
	 */
	private RecordProgress2 mPlayRp;
	/**
	 * Own-recording bar last clicked in any row, cancelled on a row tap for the same reason.
	 */
	private RecordProgress2 mMyRp;
	/**
	 * Record bar of the row last tapped or last started recording; while it runs, row taps are
	 * ignored.
	 */
	private RecordProgress2 mRecordRp;

	/**
	 * Receives a non-null evaluation result together with the row entity it belongs to.
	 */
	public interface PreviewListener {
		void evalSuccess(JSONObject root, XSWordPreviewEntity data);
	}

	/**
	 * While this is null, record clicks and row taps do nothing.
	 */
	PreviewListener listener;

	public void setListener(PreviewListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemType(List<XSWordPreviewEntity> list, int position) {
		// Every position uses the same layout, so the list and position are not read.
		return R.layout.ssound_item_task_word_preview;
	}

	public void handlerWayForItem(XSWordPreviewEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
		holder.setText(R.id.wordTv, data.text);
		FontUtils.setTimesNewRomanTypeFace(holder.getView(R.id.wordTv));
		holder.setText(R.id.phoneTv, data.colorText);
		FontUtils.setTimesNewRomanTypeFace(holder.getView(R.id.phoneTv));
		//初始化播放条
		RecordProgress2 playRp = holder.getView(R.id.playRp);
		RecordProgress2 recordRp = holder.getView(R.id.recordRp);
		RecordProgress2 myRp = holder.getView(R.id.myRp);
		TextView scoreTv = holder.getView(R.id.scoreTv);
		TextView scoreDesTv = holder.getView(R.id.scoreDesTv);
		scoreTv.setText(TextUtils.isEmpty(data.score) ? "" : data.score);
		// The bounds are inclusive: a score of "60" gives grade 1, "72" gives grade 2 and "86"
		// gives grade 3.
		int grade;
		int scoreValue = XSNumberFormatUtils.stringFormatInt(data.score);
		if (scoreValue <= 60) {
			grade = R.color.ssound_color_answer_grade_1;
		} else if (scoreValue <= 85) {
			grade = R.color.ssound_color_answer_grade_2;
		} else {
			grade = R.color.ssound_color_answer_grade_3;
		}
		scoreTv.setTextColor(XSResourceUtil.getColor(grade));
		LinearLayout buttonLl = holder.getView(R.id.buttonLl);
		LinearLayout parentLl = holder.getView(R.id.parentLl);
		// isShow decides whether the button row is open; the background set in this block is
		// replaced by the quality check at the end of this method.
		if (data.isShow) {
			buttonLl.setVisibility(View.VISIBLE);
			parentLl.setBackgroundColor(XSResourceUtil.getColor(R.color.ssound_color_f9f9f9));
		} else {
			buttonLl.setVisibility(View.GONE);
			if (TextUtils.isEmpty(data.quality)) {
				parentLl.setBackgroundColor(
						XSResourceUtil.getColor(R.color.ssound_color_f9f9f9));
			} else {
				parentLl.setBackgroundColor(
						XSResourceUtil.getColor(R.color.ssound_white));
			}
		}
		// The presenter gets the current button visibility, so it can flip the row open or closed
		// for this position.
		parentLl.setOnClickListener(v -> {
			if (listener != null) {
				// Ignore item toggling while a recording is still in progress
				if (mRecordRp == null || !mRecordRp.isRunningAll()) {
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
		// Each bind clears loading on the record bar and puts all bars back to idle before wiring
		// listeners.
		recordRp.stopLoading();
		setViewState(playRp, recordRp, myRp, 0);
		List<String> soundList = data.soundList;
		// Reference playback and the record bar's time are set up only when at least one sound
		// exists, and only the first sound is played.
		if (!soundList.isEmpty()) {
			String fileUrl = FileUtil.getFileUrl(soundList.get(0));
			long duration = FileUtil.getDuration(fileUrl);
			playRp.setProgressTime(duration);
			// The record bar's length comes from the word text, not from the reference sound.
			recordRp.setProgressTime(HelpUtils.getRecordTime(data.text));
			// A click on a running play bar stops it; otherwise own playback is cancelled and the
			// reference plays, with list scrolling held until it ends.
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
					data.presenter.playSound(fileUrl);
					data.presenter.setScrollEnable(false);
				}
			});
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
		// A click during recording stops the evaluation and locks the bars until a result or error
		// arrives; the first click starts an "en.word.score" evaluation of the word and locks
		// scrolling and buttons.
		recordRp.setOnClickListener(v -> {
			if (listener != null) {
				myRp.cancelProgress();
				playRp.cancelProgress();
				data.presenter.stopSound();
				if (recordRp.isRunning()) {
					stopEva(data, playRp, recordRp, myRp);
					data.presenter.setScrollEnable(true);
					data.presenter.setButtonEnable(true);
				} else {
					setViewState(playRp, recordRp, myRp, 1);
					// Remembered here too, so the row-tap guard checks the bar that records.
					mRecordRp = recordRp;
					recordRp.startProgress();
					data.presenter.startEval(data.text, position, "en.word.score",
							new XSSoundEngineHelper.XSSoundCallBack() {
								@Override
								public void onReady() {

								}

								@Override
								public void onResult(JSONObject root) {
									// Engine callbacks are moved to the main thread before any
									// view is touched.
									UIThreadUtil.ensureRunOnMainThread(new Runnable() {
										@Override
										public void run() {
											// A null result counts as a failure, so the bars
											// return to idle instead of reaching the listener.
											if (root != null) {
												listener.evalSuccess(root, data);
											} else {
												setViewState(playRp, recordRp, myRp, 0);
											}
										}
									});
								}

								@Override
								public void onError(int errorId, String err) {
									// No result follows an error, so the bars go back to idle, as
									// a bind sets them.
									UIThreadUtil.ensureRunOnMainThread(new Runnable() {
										@Override
										public void run() {
											recordRp.cancelProgress();
											recordRp.stopLoading();
											setViewState(playRp, recordRp, myRp, 0);
										}
									});
								}

								@Override
								public void onUpdateVolume(int volume) {

								}

								@Override
								public void onEnd(ResultBody resultBody) {
									UIThreadUtil.ensureRunOnMainThread(new Runnable() {
										@Override
										public void run() {
											// A null end body stops the evaluation the same way a
											// manual stop does.
											if (resultBody == null) {
												stopEva(data, playRp, recordRp, myRp);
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
								public void onRecordingBuffer(byte[] voiceBuffer, int voiceLength) {

								}
							});
					data.presenter.setScrollEnable(false);
					data.presenter.setButtonEnable(false);
				}
			}
		});
		// When the record bar reports its end, scrolling and buttons are released and the
		// evaluation is stopped, so a recording lasts at most the time derived from the word.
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
				stopEva(data, playRp, recordRp, myRp);
			}
		});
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
		// The own recording's duration is read on each click, so the bar length follows the
		// current recording file.
		myRp.setOnClickListener(v -> {
			mMyRp = myRp;
			setViewState(playRp, recordRp, myRp, 0);
			data.presenter.stopSound();
			if (myRp.isRunning()) {
				myRp.cancelProgress();
				data.presenter.setScrollEnable(true);
			} else {
				long duration = FileUtil.getDuration(data.myRecordPath);
				myRp.setProgressTime(duration);
				playRp.cancelProgress();
				myRp.startProgress();
				data.presenter.playSound(data.myRecordPath);
				data.presenter.setScrollEnable(false);
			}
		});
		// Without a quality value the row shows an error tip instead of the score; this block runs
		// last, so its background is the one that stays.
		TextView tipErrorTv = holder.getView(R.id.tipErrorTv);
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
	 * Locks all bars (state 2) and shows loading on the record bar. They stay that way until a
	 * rebind, a null result or an engine error resets them.
	 */
	private void stopEva(XSWordPreviewEntity data, RecordProgress2 playRp, RecordProgress2 recordRp,
	                     RecordProgress2 myRp) {
		setViewState(playRp, recordRp, myRp, 2);
		data.presenter.stopEva();
		recordRp.startLoading();
		recordRp.cancelProgress();
	}

	/**
	 * Type 0 is idle, with every bar clickable and normal; type 1 is recording, with only the
	 * record bar clickable; type 2 is locked, with no bar clickable while the record icon stays
	 * normal. Any other value changes nothing.
	 */
	final void setViewState(RecordProgress2 playRp, RecordProgress2 recordRp,
	                        RecordProgress2 myRp, int type) {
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
		}
	}

}
