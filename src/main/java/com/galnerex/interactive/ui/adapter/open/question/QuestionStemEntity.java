/*
 * The Stem delegate paints color as the row background and shows the play button only when
 * audioUrl is set.
 */
package com.galnerex.interactive.ui.adapter.open.question;

import com.galnerex.interactive.ui.presenter.XSOpenQuestionPresenter;

/**
 * 开放题的题干：文字、图片与题目音频。
 */
public class QuestionStemEntity {
    public XSOpenQuestionPresenter xsOpenQuestionPresenter;
    public String audioUrl;
    public String describe;
    public String pic;
    public int color;
}
