/*
 * Photo answer item. The Img delegate shows only imgUrl and hides the view when imgUrl is empty.
 */
package com.galnerex.interactive.ui.adapter.open.question;

import com.galnerex.interactive.ui.presenter.XSOpenQuestionPresenter;

/**
 * 拍照作答：已保存的图片。
 */
public class ImgEntity {
    public String id;
    public String type;
    public String netImgUrl;
    public String imgUrl;
    public String tempImgUrl;
    public XSOpenQuestionPresenter presenter;
}
