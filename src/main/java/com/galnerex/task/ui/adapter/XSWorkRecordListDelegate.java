/*
 * Binds one finished-homework row: it sets the title, the completion time, the publish date, an
 * optional memo icon and a score area that depends on the item. Rows are recycled, so
 * handlerWayForItem first resets the views it may change and then picks one of two display paths
 * by category. Category "200" shows either a marking-status text or the score. Other categories
 * show "未做" (not done), a pending badge with a minute countdown, or the score. updateScore builds
 * the coloured, enlarged score text, and getM turns the countdown into minutes for the badge.
 */
package com.galnerex.task.ui.adapter;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.DisplayUtil;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.task.R;

import java.util.List;

public class XSWorkRecordListDelegate implements
        ItemDataDelegates<XSFinishWorkList.DataBean> {

    @Override
    public int getItemType(List list, int position) {
        // Every item in this list inflates the same layout, so the list contents and the position
        // are ignored.
        return R.layout.ssound_item_task_work_record_list_layout;
    }

    @Override
    public void handlerWayForItem(
            XSFinishWorkList.DataBean mo, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        TextView nameTv = holder.getView(R.id.nameTv);
        holder.setText(R.id.nameTv, mo.astring);
        TextView bgWait = holder.getView(R.id.txt_need_time);
        TextView desTv = holder.getView(R.id.desTv);
        // Every bind hides the description and countdown badge and clears the score and both
        // drawables, because rows are reused; the branches below turn back on only what applies to
        // this item.
        desTv.setVisibility(View.GONE);
        bgWait.setVisibility(View.GONE);
        TextView overTv = holder.getView(R.id.overTv);
        TextView tvScore = holder.getView(R.id.infoTv);
        // The score area's drawable is cleared here so that a compound drawable left by an earlier
        // bind does not carry over.
        XSResourceUtil.setTvDrawables(tvScore, new Drawable[] {null});
        tvScore.setText("");
        String cmplOnTime = mo.exaEnddate;
        overTv.setText(String.format("完成时间:%s", cmplOnTime));
        // The title's three drawable slots are cleared before the memo check, so the memo icon
        // shows only on rows whose memo is non-empty.
        XSResourceUtil.setTvDrawables(nameTv,
                new Drawable[] {null, null, null});
        String memo = mo.memo;
        if (!TextUtils.isEmpty(memo)) {
            XSResourceUtil.setTvDrawables(
                    nameTv,
                    new Drawable[] {
                            null,
                            null,
                            XSResourceUtil.getDrawableCompat(
                                    R.drawable.ssound_ic_logo_memo)});
        }
        String activeTime = mo.startDate;
        // The start date is split on spaces and only the first token is shown; for example
        // "2020-05-01 08:30" is shown as its date part alone.
        String[] time = activeTime.split(" ");

        if (time.length > 0) {
            holder.setText(R.id.sendTv, String.format("发布时间:%s", time[0]));
        } else {
            holder.setText(R.id.sendTv, String.format("发布时间:%s", activeTime));
        }

        // Category is compared as a string, so only the exact text "200" takes the marking-status
        // path.
        if (TextUtils.equals(String.valueOf(200), mo.category)) {
            int correctStatus = mo.correct_status;
            String desStr = "";
            boolean isShowScore = false;
            // Status 0 shows the to-be-marked text, 1 shows the score and 2 shows the have-read
            // text. Any other value leaves desStr empty and isShowScore false.
            switch (correctStatus) {
                case 0:
                    isShowScore = false;
                    desStr =
                            XSResourceUtil.getString(
                                    R.string.ssound_txt_to_be_marked);
                    break;
                case 1:
                    isShowScore = true;
                    break;
                case 2:
                    isShowScore = false;
                    desStr = XSResourceUtil.getString(
                            R.string.ssound_txt_have_read);
                    break;
                default:
                    break;
            }
            // For an unlisted status this leaves the description visible but blank, and the score
            // area stays cleared.
            desTv.setVisibility(isShowScore ? View.GONE : View.VISIBLE);
            desTv.setText(desStr);
            if (isShowScore) {
                updateScore(tvScore, mo);
            }
        } else {
            // The three states are checked in order: not completed, then completed but not yet
            // scored (scoreStatus 0), then scored.
            if (XSNumberFormatUtils.stringFormatInt(mo.completed) == 0) {
                String text = "未做";
                SpannableString ss = new SpannableString(text);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                        XSResourceUtil.getColor(R.color.ssound_time_end));
                ss.setSpan(foregroundColorSpan,
                        0, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvScore.setText(ss);

            } else if (XSNumberFormatUtils.stringFormatInt(mo.scoreStatus)
                    == 0) {
                bgWait.setVisibility(View.VISIBLE);
                tvScore.setText("评分中");
                // The countdown is shown as whole minutes rounded up by getM, drawn on a tinted
                // timer background.
                bgWait.setText(String.valueOf(getM(mo.countDown)));
                Drawable drawable =
                        XSResourceUtil.getDrawableCompat(
                                R.drawable.ssound_ic_score_needtime);
                XSResourceUtil.setDrawablesTint(drawable,
                        R.color.ssound_colorAccent);
                XSResourceUtil.setViewBackGround(bgWait, drawable);
            } else {
                updateScore(tvScore, mo);
            }
        }
    }

    /**
     * Builds the score text from the string resource and styles its first score.length()
     * characters bold, larger and coloured by grade. An empty score is treated as "0".
     */
    private void updateScore(TextView tvScore, XSFinishWorkList.DataBean mo) {
        String score = mo.score;
        if (TextUtils.isEmpty(score)) {
            score = "0";
        }
        // The grade colour comes from this value, which is parsed before any reformatting below,
        // so reformatting does not change the colour.
        double doubleScore = XSNumberFormatUtils.stringFormatDouble(score);
        // When pagerId is "0" the score is shown in integer form. When category is "200" it is
        // then shown in float form instead, because that check runs last.
        if (TextUtils.equals(mo.pagerId, "0")) {
            score = String.valueOf(XSNumberFormatUtils.stringFormatInt(score));
        }
        if (TextUtils.equals(mo.category, "200")) {
            score =
                    String.valueOf(XSNumberFormatUtils.stringFormatFloat(score));
        }
        String text =
                XSResourceUtil.getString(
                        R.string.ssound_txt_interactive_score_str, score);

        SpannableString ss = new SpannableString(text);
        int colorId;
        // The colour thresholds are checked from the top: for example 90 gives grade 3, 72.5 gives
        // grade 2 and 59.9 gives grade 1.
        if (doubleScore >= 85.0) {
            colorId = R.color.ssound_color_answer_grade_3;
        } else if (doubleScore >= 60.0) {
            colorId = R.color.ssound_color_answer_grade_2;
        } else {
            colorId = R.color.ssound_color_answer_grade_1;
        }
        TypefaceSpan typefaceSpan = new TypefaceSpan("default-bold");
        // The spans cover characters 0 to score.length(), which assumes the formatted resource
        // string begins with the score.
        ss.setSpan(
                typefaceSpan, 0, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan color = new ForegroundColorSpan(
                XSResourceUtil.getColor(colorId));
        AbsoluteSizeSpan colorSize = new AbsoluteSizeSpan(
                DisplayUtil.getCodeSp(
                        BuildConfigs.getInstance().getApplication(), R.dimen.ssound_sp_20), true);

        ss.setSpan(colorSize, 0, score.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(color, 0, score.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvScore.setText(ss);
    }

    // 转化时间
    private int getM(int time) {
        // Rounds seconds up to whole minutes: 125 gives 2 minutes with 5 seconds left over, so 3.
        // An exact 120 gives 2, and 0 gives 0.
        int m = time / 60;
        int s = time % 60;
        if (s > 0) {
            m++;
        }
        return m;
    }
}
