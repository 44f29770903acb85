/*
 * The Record delegate switches its start/stop label on isRecording and hides the play-mine button
 * while recording or while mp3Url is empty.
 */
package com.galnerex.interactive.ui.adapter.open.question;

import com.galnerex.interactive.ui.presenter.XSOpenQuestionPresenter;

/**
 * 录音作答：netMp3Url 为已保存的录音，mp3Url 为当前录音，tempMp3Url 为录音前的值。
 */
public class RecordEntity {
    public int answerTime;
    public String id;
    public String type;
    public String netMp3Url;
    public String mp3Url;
    public String tempMp3Url;
    public XSOpenQuestionPresenter presenter;
    public boolean isRecording;
}
