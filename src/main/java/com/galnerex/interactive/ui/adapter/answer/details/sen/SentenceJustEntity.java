/*
 * Pairs one sentence's content with the presenter that plays its audio, plus colored sentence text
 * built up front, so the delegate does not rebuild it on each bind.
 */
package com.galnerex.interactive.ui.adapter.answer.details.sen;

import android.text.Spanned;

import com.ixnevel.corelib.core.network.service.task.entity.XSSenAnswerDetailEntity;
import com.galnerex.interactive.ui.presenter.XSAnswerDetailsPresenter;
import com.galnerex.interactive.ui.utils.HelpUtils;

public class SentenceJustEntity {

    public Spanned spannableString;

    public XSSenAnswerDetailEntity.ContentBean contentBean;

    public XSAnswerDetailsPresenter parent;

    public static SentenceJustEntity instance(XSAnswerDetailsPresenter presenter,
                                              XSSenAnswerDetailEntity.ContentBean contentBean) {
        SentenceJustEntity w = new SentenceJustEntity();
        w.contentBean = contentBean;
        w.parent = presenter;
        // contentBean must be non-null here; spannableString stays null when there is no answer,
        // which sends the delegate to its fallback text path.
        XSSenAnswerDetailEntity.ContentBean.AnswerBean answer = contentBean.getAnswer();
        if (answer != null) {
            w.spannableString = HelpUtils.getTextWithColorBySentenceV1(answer.getQuality());
        }
        return w;
    }
}
