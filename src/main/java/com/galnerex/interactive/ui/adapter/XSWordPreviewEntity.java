/*
 * Holds one word row's data: its text, phonetic spans, reference sounds, score, quality,
 * own-recording path, the presenter for its actions and whether its buttons show.
 */
package com.galnerex.interactive.ui.adapter;

import android.text.Spanned;

import com.galnerex.interactive.ui.presenter.XSWordPreviewPresenter;

import java.util.List;

public class XSWordPreviewEntity {
	public String text;
	public String content_id;
	public List<String> contentIdList;
	public List<String> soundList;
	public Spanned colorText;
	public String score;
	public String quality;
	public String myRecordPath;
	public XSWordPreviewPresenter presenter;
	public boolean isShow;
	public String textWithSymbol;
}
