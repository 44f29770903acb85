/*
 * Holds one paragraph of a text reading: its plain, symbol-marked and score-colored text, the
 * audio paths and ids of its sentences, and the presenter its row reports to.
 */
package com.galnerex.interactive.ui.adapter;

import android.text.Spanned;

import com.galnerex.interactive.ui.presenter.XSTextPresenter;

import java.util.List;

/**
 * 课文朗读的一个段落。score 小于 0 表示尚未评分
 */
public class XSTextEntity {
    public boolean isCurrent;
    public String text;
    public String textWithSymbol;
    public int score = -1;
    public Spanned textWithColor;
    /**
     * 段落中各句原文音频的本地路径
     */
    public List<String> fileUrlList;
    /**
     * 段落中各句的 id，保存答案时每句一条
     */
    public List<String> contentIdList;
    public XSTextPresenter presenter;
}
