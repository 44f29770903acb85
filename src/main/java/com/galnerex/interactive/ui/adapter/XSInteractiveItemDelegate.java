/*
 * Binds a top-level category row. When the category's state is 1, it shows a score whose number is
 * bold, larger and coloured by grade; otherwise it shows the entity's count text. It then sets the
 * title in Times New Roman, adds a memo icon when a memo exists, and shows the entity's category
 * icon.
 */
package com.galnerex.interactive.ui.adapter;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.DisplayUtil;
import com.example.ui.utils.FontUtils;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWorkDetailEntity;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.mrouter.core.BuildConfigs;

import java.util.List;

/**
 * 描述：一级列表 item
 */
public class XSInteractiveItemDelegate implements ItemDataDelegates<XSInteractiveItemEntity> {
    @Override
    public int getItemType(List<XSInteractiveItemEntity> items, int position) {
        // All rows share this one layout.
        return R.layout.ssound_item_interactive_layout;
    }

    @Override
    public void handlerWayForItem(XSInteractiveItemEntity item, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        performFullTaskHolder(item, holder);
    }

    /**
     * Reads item.categoryBean unconditionally, so the entity must carry one; only createEntity
     * fills it.
     */
    private void performFullTaskHolder(XSInteractiveItemEntity item, BaseRecyclerAdapter.BaseViewHolder viewHolder) {
        XSUnFinishWorkDetailEntity.CategoryBean categoryBean = item.categoryBean;
        int state = categoryBean.state;
        TextView txtScore = viewHolder.getView(R.id.id_interactive_item_type_numbers_tv);
        int colorId;
        if (state == 1) {
            String score = categoryBean.score;
            // A missing score counts as zero, so parsing and grading still get a number.
            if (TextUtils.isEmpty(score)) {
                score = "0";
            }
            //获取小数位数
            int digits = XSNumberFormatUtils.getNumberDecimalDigits(score);
            //将String转化为double
            double scoreValue = XSNumberFormatUtils.stringFormatDouble(score);
            String numberStr;
            // Only a score with more than one decimal place is shown as written; any other score
            // is shown through stringFormatInt.
            if (digits > 1) {
                //保留原始分数
                numberStr = score;
            } else {
                //保留整数
                numberStr = String.valueOf(XSNumberFormatUtils.stringFormatInt(score));
            }
            // Grades: up to 60 is grade 1, above 60 up to 85 is grade 2, above 85 is grade 3; e.g.
            // 85 gets grade 2 and 85.5 gets grade 3.
            if (scoreValue <= 60) {//60分以下
                colorId = R.color.ssound_color_answer_grade_1;
            } else if (scoreValue <= 85) {//60-85
                colorId = R.color.ssound_color_answer_grade_2;
            } else {
                colorId = R.color.ssound_color_answer_grade_3;
            }

            // The spans cover the first numberLength characters of the formatted string, so they
            // style the number only if the string resource places it first.
            int numberLength = numberStr.length();
            String txt = XSResourceUtil.getString(R.string.ssound_txt_interactive_score_str, numberStr);
            SpannableString span = new SpannableString(txt);
            TypefaceSpan typefaceSpan = new TypefaceSpan("default-bold");
            span.setSpan(typefaceSpan, 0, numberLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The number is drawn at 20 dp, while the rest of the text uses the 10 sp size set
            // below.
            span.setSpan(new AbsoluteSizeSpan(20, true), 0, numberLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(XSResourceUtil.getColor(colorId)), 0, numberLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtScore.setText(span);
            txtScore.setTextSize(DisplayUtil.getCodeSp(BuildConfigs.getInstance().getApplication(),
                    R.dimen.ssound_sp_10));
        } else {
            // A recycled view may still carry the score styling, so size and colour are reset here
            // before the count text is shown.
            txtScore.setTextSize(DisplayUtil.getCodeSp(BuildConfigs.getInstance().getApplication(), R.dimen.ssound_sp_16));
            txtScore.setTextColor(XSResourceUtil.getColor(R.color.ssound_color_common_text));
            txtScore.setText(item.numberText);
        }
        viewHolder.setText(R.id.id_interactive_item_type_title_tv, item.name);
        String memo = categoryBean.memo;

        TextView txt = viewHolder.getView(R.id.id_interactive_item_type_title_tv);
        FontUtils.setTimesNewRomanTypeFace(txt);
        // Clears any icons left by an earlier row before the memo icon may be added.
        XSResourceUtil.setTvDrawables(txt, new Drawable[]{null, null, null});
        if (!TextUtils.isEmpty(memo)) {
            XSResourceUtil.setTvDrawables(txt, new int[]{0, 0, R.drawable.ssound_ic_logo_memo});
        }
        ImageView img = viewHolder.getView(R.id.id_interactive_item_type_logo_iv);
        img.setImageResource(item.iconType);
    }
}
