/*
 * The Text delegate writes every edit of its input box back into inputStr.
 */
package com.galnerex.interactive.ui.adapter.open.question;

import com.galnerex.interactive.ui.presenter.XSOpenQuestionPresenter;

/**
 * 文字作答。
 */
public class TextEntity {
    public String netInputStr;
    public String inputStr;
    public String tempInputStr;
    public XSOpenQuestionPresenter presenter;
}
