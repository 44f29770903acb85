/*
 * Holds the row binders for the open question page, one per entity type, and each returns a fixed
 * layout id as its item type. Tip and stem rows render HTML text and an optional picture through
 * showPic. Play buttons and the record toggle call the presenter stored on their entity, and typed
 * text is written back into TextEntity.inputStr. Row views are reused, so every binder sets each
 * view property it touches on every bind.
 */
package com.galnerex.interactive.ui.adapter.open.question;

import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.SimpleDraweeViewUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galnerex.interactive.R;
import com.ixnevel.corelib.core.DownLoadManagerNew;

import java.util.List;

/**
 * 开放题页各类条目的 delegate。
 */
public final class OpenQuestionDelegates {

    private OpenQuestionDelegates() {
    }

    /**
     * Hides the picture for a null or empty path and otherwise loads it through
     * DownLoadManagerNew.urlOf. Visibility is set on both branches because a reused view may still
     * carry the previous row's state.
     */
    private static void showPic(SimpleDraweeView view, String pic) {
        view.setVisibility(TextUtils.isEmpty(pic) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(pic)) {
            SimpleDraweeViewUtil.getinstance().loadWithMachParent(DownLoadManagerNew.urlOf(pic), view);
        }
    }

    public static class Tip implements ItemDataDelegates<TipEntity> {
        @Override
        public int getItemType(List<TipEntity> items, int position) {
            return R.layout.ssound_item_open_tip;
        }

        @Override
        public void handlerWayForItem(TipEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            // When isShow is false the whole row is hidden but stays in the list, so adapter
            // positions do not shift.
            holder.getItemView().setVisibility(data.isShow ? View.VISIBLE : View.GONE);
            // A null tip becomes empty text; any other tip is parsed as HTML, so its tags are
            // rendered rather than shown.
            holder.setText(R.id.id_open_tip_tv, data.tip == null ? "" : Html.fromHtml(data.tip));
            showPic(holder.getView(R.id.id_open_tip_pic), data.pic);
        }
    }

    public static class Stem implements ItemDataDelegates<QuestionStemEntity> {
        @Override
        public int getItemType(List<QuestionStemEntity> items, int position) {
            return R.layout.ssound_item_open_stem;
        }

        @Override
        public void handlerWayForItem(QuestionStemEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            holder.getItemView().setBackgroundColor(data.color);
            holder.setText(R.id.id_open_stem_tv, data.describe == null ? "" : Html.fromHtml(data.describe));
            showPic(holder.getView(R.id.id_open_stem_pic), data.pic);
            TextView play = holder.getView(R.id.id_open_stem_play_tv);
            play.setVisibility(TextUtils.isEmpty(data.audioUrl) ? View.GONE : View.VISIBLE);
            // The listener captures the entity bound now, so a reused view always plays the audio
            // of the row it currently shows.
            play.setOnClickListener(v -> data.xsOpenQuestionPresenter.playAudio(data.audioUrl));
        }
    }

    public static class Record implements ItemDataDelegates<RecordEntity> {
        @Override
        public int getItemType(List<RecordEntity> items, int position) {
            return R.layout.ssound_item_open_record;
        }

        @Override
        public void handlerWayForItem(RecordEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            TextView record = holder.getView(R.id.id_open_record_tv);
            // The label follows isRecording only at bind time; each tap hands this row's entity to
            // toggleRecord.
            record.setText(data.isRecording ? R.string.ssound_txt_open_record_stop : R.string.ssound_txt_open_record_start);
            record.setOnClickListener(v -> data.presenter.toggleRecord(data));
            TextView mine = holder.getView(R.id.id_open_record_play_tv);
            // My recording can be played only when mp3Url is set and no recording is running; for
            // example, a set mp3Url with isRecording true still gives GONE.
            mine.setVisibility(TextUtils.isEmpty(data.mp3Url) || data.isRecording ? View.GONE : View.VISIBLE);
            mine.setOnClickListener(v -> data.presenter.playAudio(data.mp3Url));
        }
    }

    public static class Img implements ItemDataDelegates<ImgEntity> {
        @Override
        public int getItemType(List<ImgEntity> items, int position) {
            return R.layout.ssound_item_open_img;
        }

        @Override
        public void handlerWayForItem(ImgEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            showPic(holder.getView(R.id.id_open_img_sdv), data.imgUrl);
        }
    }

    public static class Text implements ItemDataDelegates<TextEntity> {
        @Override
        public int getItemType(List<TextEntity> items, int position) {
            return R.layout.ssound_item_open_text;
        }

        @Override
        public void handlerWayForItem(TextEntity data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            EditText input = holder.getView(R.id.id_open_text_et);
            // 复用的输入框先摘掉上一条的监听，再填入本条的内容
            Object old = input.getTag();
            if (old instanceof TextWatcher) {
                input.removeTextChangedListener((TextWatcher) old);
            }
            // The old watcher is already removed and the new one is not yet added, so filling the
            // box neither writes into the previous row's entity nor counts as an edit.
            input.setText(data.inputStr);
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each change is copied into inputStr at once, so the entity holds the current
                    // text after the row scrolls away.
                    data.inputStr = s.toString();
                }
            };
            // The watcher is kept in the view tag so the next bind of this view can find and
            // remove it.
            input.setTag(watcher);
            input.addTextChangedListener(watcher);
        }
    }
}
