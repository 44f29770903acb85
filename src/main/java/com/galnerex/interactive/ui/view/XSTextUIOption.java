/*
 * Declares the callbacks for a text practice screen. They cover the question list, progress as
 * position and total, the selected child position, the bottom state with a finish flag, and the
 * title text. They also cover error and delete dialogs, the re-synthesis count and the hand-off to
 * preview.
 */
package com.galnerex.interactive.ui.view;

import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.galnerex.interactive.ui.adapter.XSTextEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import java.util.List;

/**
 * Every method returns void, so the screen only receives updates and answers nothing back.
 */
public interface XSTextUIOption extends IUIOption {

    /**
     * 通知父类问题列表
     */
    void notifyList(List<XSTextEntity> list);

    /**
     * 显示进度
     */
    void notifyProgress(int position,int total);

    /**
     * 设置当前子选项
     */
    void setRecyclerPosition(int position);


    /**
     * 设置底部的不同状态
     *
     * @param type 底部的不同状态
     * @param isFinish   预览按钮的状态
     */
    void setBottomState(int type, boolean isFinish);

    /**
     * 显示错误的dialog
     */
    void showErrorInfo(String errorInfo);

    /**
     * 关闭dialog
     */
    void clossDialog();

    /*
    * 显示当前是第几次合成
    * */
    void showReEvalNumDialog(int currentTime, int maxTime);

    /*
    * 设置abstract和name
    * */
    void setTitleText(String abstr, String name);

    /**
     * 显示删除的dialog
     *
     */
    void showWorkDeleteDialog();

    /*
    * 重新合成成功
    * */
    void reEvalComplete();

    /*
    * 开始预览
    * */
    void startPreview(PreviewCacheEntity previewCacheEntity);
}
