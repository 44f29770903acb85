/*
 * Pairs one word's answer record with the answers presenter so the row can call back for playback.
 * The presenter plays the original from sound_eng_url and my recording from the answer's quality.
 */
package com.galnerex.interactive.ui.adapter.answer.details.words;

import com.ixnevel.corelib.core.network.service.task.entity.XSWordsAnswerDetailEntity;
import com.galnerex.interactive.ui.presenter.XSAnswerDetailsPresenter;

/**
 * 单词答案详情的一词。
 */
public class WordsBeanEntity {
    public XSWordsAnswerDetailEntity.ContentBean contentBean;
    public XSAnswerDetailsPresenter parent;

    public static WordsBeanEntity instance(XSAnswerDetailsPresenter presenter, XSWordsAnswerDetailEntity.ContentBean contentBean) {
        WordsBeanEntity e = new WordsBeanEntity();
        e.contentBean = contentBean;
        e.parent = presenter;
        return e;
    }
}
