/*
 * Binds the original-text row of an answer detail: the question name is rendered as HTML into a
 * text view, and the shared empty-placeholder string is used when the name is empty. An optional
 * title picture is resolved through DownLoadManagerNew.urlOf, loaded via SimpleDraweeViewUtil and
 * opens a preview when tapped.
 */
package com.galnerex.interactive.ui.adapter.answer.details.read;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.SimpleDraweeViewUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevel.corelib.core.DownLoadManagerNew;
import com.ixnevel.corelib.core.network.service.task.entity.XSAnswerDetailEntity;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.mrouter.CoreRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 原文
 */
public class XSAnswerDetailReadingOriginalDelegate implements ItemDataDelegates<XSAnswerDetailReadingOriginalEntity> {


    @Override
    public int getItemType(List list, int pos) {
        return R.layout.ssound_item_layout_answer_detail_reading_original;
    }

    @Override
    public void handlerWayForItem(XSAnswerDetailReadingOriginalEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        TextView tvOriginal = holder.getView(R.id.id_interactive_answer_detail_original);
        XSAnswerDetailEntity answerDetailEntity = data.answerDetailEntity;
        String qName = answerDetailEntity.getQname();
        if (TextUtils.isEmpty(qName)) {
            qName = XSResourceUtil.getString(R.string.ssound_txt_interactive_answer_detail_empty);
        }
        // The placeholder also passes through Html.fromHtml, so any markup in either string is
        // interpreted rather than shown literally.
        tvOriginal.setText(Html.fromHtml(qName));
        // pic is final so the click listener can capture it; a tap hands the preview a one-element
        // list holding just this URL.
        final String pic = DownLoadManagerNew.urlOf(data.answerDetailEntity.getPic());
        SimpleDraweeView picTitle = holder.getView(R.id.id_title_pic);
        if (!TextUtils.isEmpty(pic)){
            picTitle.setVisibility(View.VISIBLE);
            picTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String>urls=new ArrayList<String>();
                    urls.add(pic);
                    CoreRouter.getInstance().jumpToPreview(urls);
                }
            });
            SimpleDraweeViewUtil.getinstance().loadWithMachParent(pic,picTitle);
        }else {
            // The empty case hides the view explicitly, so a reused holder does not keep showing
            // an earlier item's picture.
            picTitle.setVisibility(View.GONE);
        }
    }
}
