/*
 * Shows one category's answer details as a mixed RecyclerView list. Eight row delegates are
 * registered, one per entity class, and each list element is drawn by the delegate of its class.
 * The presenter is built from the launching Intent; getData asks mCoreHandler to loadData. Results
 * come back through showDatas, showLoadError, showNotPublished or showNoAudio. An empty-state text
 * stands in for the list when it has no rows or loading fails.
 */
package com.galnerex.interactive.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.adapter.answer.details.cloze.XSAnswerDetailsClozeQuestionDelegate;
import com.galnerex.interactive.ui.adapter.answer.details.cloze.XSAnswerDetailsClozeQuestionEntity;
import com.galnerex.interactive.ui.adapter.answer.details.read.XSAnswerDetailReadingOriginalDelegate;
import com.galnerex.interactive.ui.adapter.answer.details.read.XSAnswerDetailReadingOriginalEntity;
import com.galnerex.interactive.ui.adapter.answer.details.read.XSAnswerDetailsReadingExplainedDelegate;
import com.galnerex.interactive.ui.adapter.answer.details.read.XSAnswerDetailsReadingExplainedEntity;
import com.galnerex.interactive.ui.adapter.answer.details.roleplay.SentenceBeanDelegate;
import com.galnerex.interactive.ui.adapter.answer.details.roleplay.SentenceBeanEntity;
import com.galnerex.interactive.ui.adapter.answer.details.sen.SentenceJustDelegate;
import com.galnerex.interactive.ui.adapter.answer.details.sen.SentenceJustEntity;
import com.galnerex.interactive.ui.adapter.answer.details.single.XSAnswerDetailsSingleChooseExplainedDelegate;
import com.galnerex.interactive.ui.adapter.answer.details.single.XSAnswerDetailsSingleChooseExplainedEntity;
import com.galnerex.interactive.ui.adapter.answer.details.text.XSTextArticleSentenceDelegate;
import com.galnerex.interactive.ui.adapter.answer.details.text.XSTextArticleSentenceEntity;
import com.galnerex.interactive.ui.adapter.answer.details.words.WordsBeanDelegate;
import com.galnerex.interactive.ui.adapter.answer.details.words.WordsBeanEntity;
import com.galnerex.interactive.ui.presenter.XSAnswerDetailsPresenter;
import com.galnerex.interactive.ui.view.XSAnswerDetailsUIOption;

import java.util.HashMap;
import java.util.List;

/**
 * 一个分类的答案详情（由报告页打开）。
 */
@Route(path = "/interactive/activity_answer_details")
public class XSAnswerDetailsActivity extends XSBaseActivity<XSAnswerDetailsPresenter> implements XSAnswerDetailsUIOption {

    /**
     * Both views are set in onInitView; the show methods rely on that having run first.
     */
    private MultiItemAdapter mAdapter;
    private TextView mEmptyTv;

    @Override
    public int getLayoutID() {
        return R.layout.ssound_activity_answer_details;
    }

    @Override
    public XSAnswerDetailsPresenter getPresenter() {
        // The presenter is given the launching Intent, so the extras supplied by the opener reach
        // it.
        return new XSAnswerDetailsPresenter(getIntent());
    }

    @Override
    public IUIOption getUIOperational() {
        return this;
    }

    @Override
    public void onInitView() {
        SToolBar toolBar = findViewById(R.id.sToolBar);
        toolBar.setCenterTxt(getString(R.string.ssound_txt_answer_details_title));
        toolBar.setLeftClickListener(v -> finish());
        mEmptyTv = findViewById(R.id.id_answer_details_empty_tv);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Delegates are chosen by the runtime class of each list element; a class missing here has
        // no delegate, so every new row type needs its own entry.
        HashMap<Class, ItemDataDelegates> delegates = new HashMap<>();
        delegates.put(WordsBeanEntity.class, new WordsBeanDelegate());
        delegates.put(SentenceJustEntity.class, new SentenceJustDelegate());
        delegates.put(SentenceBeanEntity.class, new SentenceBeanDelegate());
        delegates.put(XSTextArticleSentenceEntity.class, new XSTextArticleSentenceDelegate());
        delegates.put(XSAnswerDetailReadingOriginalEntity.class, new XSAnswerDetailReadingOriginalDelegate());
        delegates.put(XSAnswerDetailsReadingExplainedEntity.class, new XSAnswerDetailsReadingExplainedDelegate());
        delegates.put(XSAnswerDetailsSingleChooseExplainedEntity.class, new XSAnswerDetailsSingleChooseExplainedDelegate());
        delegates.put(XSAnswerDetailsClozeQuestionEntity.class, new XSAnswerDetailsClozeQuestionDelegate());
        mAdapter = MultiItemAdapter.attach(recyclerView, delegates);
    }

    @Override
    public void onInitListener() {
    }

    @Override
    public void getData() {
        mCoreHandler.loadData();
    }

    @Override
    public void showDatas(List<Object> datas) {
        // The list is replaced first, then the empty text follows its size: with 0 items it is
        // visible, with 1 or more it is gone.
        mAdapter.setAll(datas);
        mEmptyTv.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoadError() {
        // The list is left as it was and only the empty text appears; it is hidden again only when
        // showDatas gets a non-empty list.
        mEmptyTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNotPublished(String time) {
        // time is handed to the dialog unchanged.
        XSDialogUtils.showNotLookWorkDetailDialog(this, time);
    }

    @Override
    public void showNoAudio() {
        // Only a toast; the list stays as it is.
        ToastUtils.showCenterToast(getString(R.string.ssound_txt_no_audio));
    }
}
