/*
 * Binds a RolePlayItem to one row layout that holds both a learner bubble and a partner bubble,
 * and shows one half according to isMe. The learner's line has three looks: not yet evaluated,
 * with the record control idle or in loading; recording, with a filled bubble and a running timer;
 * and evaluated, with a coloured score and marked-up text. Taps on the record control ask the
 * item's presenter to start or stop recording. The progress callback clears isStartRecording,
 * which the next bind reads back. Rows are recycled, so the branches set visibility explicitly
 * rather than relying on layout defaults.
 */
package com.galnerex.interactive.ui.adapter.roleplay;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.Space;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.FontUtils;
import com.example.ui.utils.SimpleDraweeViewUtil;
import com.example.ui.widget.RecordProgress2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.utils.HelpUtils;

import java.util.List;

import org.json.JSONObject;

public class RolePlayItemDelegate implements ItemDataDelegates<RolePlayItem> {
    /**
     * Every position maps to the same layout, so the learner and partner views always coexist in a
     * holder and visibility alone decides which one shows.
     */
    @Override
    public int getItemType(List list, int position) {
        return R.layout.ssound_item_layout_role_play;
    }

    @Override
    public void handlerWayForItem(final RolePlayItem data, BaseRecyclerAdapter.BaseViewHolder holder, final int position) {
        View view = holder.getItemView();
        LogUtils.error(view.toString());

        View roleMe = holder.getView(R.id.id_role_play_me);
        View roleOther = holder.getView(R.id.id_role_play_other);

        // 内容
        handleMsg(data, holder);
        // isMe asks the presenter for the current role on each call, so after the role changes a
        // rebind moves each row to the other side.
        if (data.isMe()){
            TextView tvRole=holder.getView(R.id.id_interactive_role_play_me_head_tv);
            FontUtils.setTimesNewRomanTypeFace(tvRole);
            tvRole.setText(data.roleInfo);
            roleMe.setVisibility(View.VISIBLE);
            roleOther.setVisibility(View.GONE);
            final FrameLayout recordFl = holder.getView(R.id.id_interactive_role_play_record_fl);
            final Space space = holder.getView(R.id.id_interactive_role_play_record_space);
            final RecordProgress2 recordProgress = holder.getView(R.id.id_interactive_role_play_record);
            recordProgress.setAutoCancel(false);
            final TextView tvScore = holder.getView(R.id.id_interactive_role_play_record_score);
            JSONObject evalJson = data.evalJson;
            // 气泡背景
            handleMeBg(data, holder);
            // A null evalJson means no result is held, so the record control is shown. The bubble
            // choice in handleMeBg keys on evalJsonStr instead.
            if (evalJson == null) {
                tvScore.setVisibility(View.GONE);
                // 录音内容
                recordProgress.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind, so the lambda always acts on the item
                // now bound to this row. If the timer is running, it asks the presenter to stop,
                // drops the progress and switches to loading. Otherwise it starts the timer and
                // asks the presenter to record this item.
                recordProgress.setOnClickListener(v -> {
                    // 停止
                    if (recordProgress.isRunningAll()) {
                        data.parent.stopRoleRecord();
                        recordProgress.cancelProgress();
                        recordProgress.startLoading();
                        // 开始
                    } else {
                        recordProgress.startProgress();
                        data.parent.startRoleRecord(data);
                    }
                });

                long recordTime = data.recordTime;
                LogUtils.error("录音时间: " + recordTime);
                recordProgress.setProgressTime(recordTime);

                // On endProgress the item leaves the recording state and the control switches to
                // loading. This only changes state here; stopRoleRecord is called only from the
                // click path.
                recordProgress.setProgressCallbackListener(new RecordProgress2.ProgressCallbackListener() {
                    @Override
                    public void startProgress() {
                    }

                    @Override
                    public void endProgress() {
                        LogUtils.error("stop record endProgress");
                        data.isStartRecording = false;
                        recordProgress.startLoading();
                    }
                });
                boolean b = data.isStartRecording && !recordProgress.isRunningAll();
                LogUtils.error(data.toString() + "  b:" + b + "   " + data.isStartRecording + "    " + recordProgress.isRunningAll());
                // A recycled control may be idle while this item is still recording. In that case
                // the timer is restarted so the row matches data.isStartRecording. Both paths show
                // the record frame, the spacer and the control.
                if (data.isStartRecording) {
                    // 填充录音气泡
                    handleMeBgForceFill(holder);
                    if (recordProgress.isRunningAll()) {
                        recordProgress.setVisibility(View.VISIBLE);
                        recordFl.setVisibility(View.VISIBLE);
                        space.setVisibility(View.VISIBLE);
                    } else {
                        recordProgress.startProgress();
                        recordFl.setVisibility(View.VISIBLE);
                        space.setVisibility(View.VISIBLE);
                        recordProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    // 评测异常时显示录音控件并停止loading
                    if (data.isEvalError) {
                        recordFl.setVisibility(View.VISIBLE);
                        space.setVisibility(View.VISIBLE);
                        recordProgress.post(recordProgress::stopLoading);
                        recordProgress.setVisibility(View.VISIBLE);
                    } else {
                        // 未操作状态,隐藏录音区域
                        recordFl.setVisibility(View.GONE);
                        space.setVisibility(View.GONE);
                    }
                }
            } else {
                // A result is held, so the record control hides and the score and spacer show.
                // fillEvalText repeats some of these visibility calls before it fills the text.
                recordFl.setVisibility(View.VISIBLE);
                space.setVisibility(View.VISIBLE);
                tvScore.setVisibility(View.VISIBLE);
                recordProgress.setVisibility(View.GONE);
                // 填充评测结果
                fillEvalText(data, holder, evalJson);
            }

        }
        else{
            TextView tvRole=holder.getView(R.id.id_interactive_role_play_other_head_tv);
            FontUtils.setTimesNewRomanTypeFace(tvRole);
            tvRole.setText(data.roleInfo);
            roleMe.setVisibility(View.GONE);
            roleOther.setVisibility(View.VISIBLE);
            // 填充非录音气泡
            handleOtherBg(data, holder);
        }
        handlePlaying(data, holder);
    }

    /**
     * Shows the evaluation by hiding the record control and then writing the score and the
     * sentence text. The scoreSpan and evalSpan already on the item are reused when set. Otherwise
     * fresh spans are built, but they are never stored back, so they are rebuilt on each bind.
     */
    private void fillEvalText(RolePlayItem data, BaseRecyclerAdapter.BaseViewHolder holder, JSONObject evalJson) {
        // 初始化
        RecordProgress2 recordProgress = holder.getView(R.id.id_interactive_role_play_record);
        recordProgress.stopLoading();
        recordProgress.setVisibility(View.GONE);
        Space space = holder.getView(R.id.id_interactive_role_play_record_space);
        space.setVisibility(View.VISIBLE);

        // 分数
        TextView tvScore = holder.getView(R.id.id_interactive_role_play_record_score);
        // 已有缓存时直接使用
        if (data.scoreSpan != null){
            tvScore.setText(data.scoreSpan);
        }else{
            // The spans cover index 0 up to length minus one, so the last character keeps the
            // default style. For example, a four-character string gets characters 0 to 2 bold,
            // 20dp and coloured. String.valueOf(s) is s itself here.
            int score = HelpUtils.getScore(evalJson);
            String s = XSResourceUtil.getString(R.string.ssound_txt_interactive_score, score);
            SpannableString spannableString = new SpannableString(s);
            int end = String.valueOf(s).length() - 1;
            //加粗
            spannableString.setSpan(new TypefaceSpan("default-bold"), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置字体大小(20dp)
            spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int gradeColor;
            // Scores of 85 and up use grade_3, 60 to 84 use grade_2, and below 60 use grade_1. For
            // example, 72 fails the first test, passes the second and gets grade_2.
            gradeColor = score >=85 ? R.color.ssound_color_answer_grade_3 : (score >=60 ? R.color.ssound_color_answer_grade_2 : R.color.ssound_color_answer_grade_1);
            int color = XSResourceUtil.getColor(gradeColor);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvScore.setText(spannableString);
            tvScore.setVisibility(View.VISIBLE);
        }

        // text
        TextView textView = holder.getView(R.id.id_interactive_role_play_me_content_tv);
        FontUtils.setTimesNewRomanTypeFace(textView);
        if (data.evalSpan != null){
            textView.setText(data.evalSpan);
        }else{
            // 填充评测结果
            Spanned textWithColorByParagraph = HelpUtils.getTextWithColorByParagraphV1(evalJson);
            // When the result is empty, the plain data.msg text that handleMsg set stays in place.
            if (!TextUtils.isEmpty(textWithColorByParagraph)) {
                textView.setText(textWithColorByParagraph);
            }
        }
    }

    /**
     * 处理消息文本
     *
     * @param data   数据
     * @param holder holder
     */
    private void handleMsg(RolePlayItem data, BaseRecyclerAdapter.BaseViewHolder holder) {
        // The learner branch picks the same content view that fillEvalText may later overwrite
        // with evaluation colours.
        TextView tvMsg;
        if (data.isMe()) {
            tvMsg = holder.getView(R.id.id_interactive_role_play_me_content_tv);
        } else {
            tvMsg = holder.getView(R.id.id_interactive_role_play_other_content_tv);
        }
        FontUtils.setTimesNewRomanTypeFace(tvMsg);
        // 置为初始状态
        if (!(data.isPlaying || data.isStartRecording)) {
            tvMsg.setTextColor(XSResourceUtil.getColor(R.color.ssound_color_common_text_desc));
        } else {
            tvMsg.setTextColor(XSResourceUtil.getColor(R.color.ssound_color_common_text));
        }

        tvMsg.setText(data.msg);
    }

    /**
     * 处理气泡
     *
     * @param holder holder
     */
    private void handleMeBgForceFill(BaseRecyclerAdapter.BaseViewHolder holder) {
        // Overrides the background from handleMeBg during recording, so it must be called after
        // handleMeBg.
        View view = holder.getView(R.id.id_interactive_role_play_me_content_ll);
        Drawable drawable = XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_bg_msg_me_fill);
        XSResourceUtil.setViewBackGround(view, drawable);
    }

    /**
     * 处理气泡
     *
     * @param data   数据
     * @param holder holder
     */
    private void handleMeBg(RolePlayItem data, BaseRecyclerAdapter.BaseViewHolder holder) {
        View view = holder.getView(R.id.id_interactive_role_play_me_content_ll);
        Drawable drawable;
        // 有评分才是实底
        if (!TextUtils.isEmpty(data.evalJsonStr)) {
            drawable = XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_bg_msg_me_fill);
        }else{
            drawable = XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_bg_msg_me_empty);
        }
        XSResourceUtil.setViewBackGround(view, drawable);
    }

    /**
     * 处理气泡
     *
     * @param data   数据
     * @param holder holder
     */
    private void handleOtherBg(RolePlayItem data, BaseRecyclerAdapter.BaseViewHolder holder) {
        View view = holder.getView(R.id.id_interactive_role_play_other_content_ll);
        Drawable drawable;
        // 播放时着色
        if (data.isPlaying) {
            drawable = XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_bg_msg_left_empty);
            XSResourceUtil.setDrawablesTint(drawable,R.color.ssound_colorPrimary);
        } else {
            drawable = XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_bg_msg_left_fill);
        }
        XSResourceUtil.setViewBackGround(view, drawable);
    }

    /**
     * 处理播放
     *
     * @param data   数据
     * @param holder holder
     */
    private void handlePlaying(RolePlayItem data, BaseRecyclerAdapter.BaseViewHolder holder) {
        SimpleDraweeView playingView;
        if (data.isMe()) {
            playingView = holder.getView(R.id.id_interactive_role_play_me_playing_sdv);
        } else {
            playingView = holder.getView(R.id.id_interactive_role_play_playing_sdv);
        }
        // Shows the animated GIF while the line plays. Otherwise it sets the static head image,
        // which also replaces any animation left by the row's previous item.
        if (data.isPlaying) {
            SimpleDraweeViewUtil.getinstance().showGifPic(playingView, R.drawable.ssound_ic_interactive_playing, true);
        } else {
            playingView.setImageResource(R.drawable.ssound_ic_bg_msg_head);
        }
    }
}
