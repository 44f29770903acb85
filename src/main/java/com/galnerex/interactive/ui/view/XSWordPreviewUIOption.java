/*
 * Declares the callbacks for a word preview screen: listing preview entries and toggling one
 * entry's details by position. It also covers dialogs for delete, redo, loading, submitting, score
 * and low storage, enabling the bottom button and scrolling, and moving on to the preview page or
 * the result page.
 */
package com.galnerex.interactive.ui.view;

import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.practice.entity.PracticeSubmitEntity;
import com.galnerex.interactive.ui.adapter.XSWordPreviewEntity;
import com.galnerex.mrouter.entity.JobCacheEntity;

import java.util.List;

public interface XSWordPreviewUIOption extends IUIOption {
    /**
     * 设置详细是否隐藏
     */
    void setItemVisible(int position);

    /**
     * 跳到预览页面
     */
    void startPreview(JobCacheEntity jobSimpleEntity,boolean canRender);


    /**
     * 显示删除的dialog
     */
    void showWorkDeleteDialig();

    /**
     * 显示重做的dialog
     */
    void showWorkRedoDialig(String result);

    /*
    * 提交错误
    * */
    void showSubmitAllTaskError();

    /*
   * 显示缓存dialog
   * */
    void showLoadingDialog();

    /*
    * 隐藏缓存dialog
    * */
    void dismissLoadingDialog();

    /*
   * 开始结果页
   * */
    void startResults(PracticeSubmitEntity model);

    /**
     * Delivers the preview entries; setItemVisible later addresses one of them by position.
     */
    void showPreviewList(List<XSWordPreviewEntity> data);

    /**
     * 显示分数的dialog
     */
    void showSuccessScoreDialog(String category, String resultId, int score, boolean isRedo, boolean isCompleteAll);

    /*
    * 提交dialog
    * */
    void ShowSubmitAnswerLoading();

    /**
     * 隐藏提交dialog
     */
    void showSubmitAnswerComplete();

    /**
     * 显示底部按钮的状态
     */
    void setButtonEnable(boolean enable);

    /**
     * 显示错误的dialog
     */
    void showErrorInfo(String errorInfo);

    /**
     * 设置可以滚动
     */
    void setScrollEnable(boolean enable);

    /**
     * Dialog消失
     */
    void dimissDialog();

    /**
     * Kept separate from showSubmitAllTaskError; neither takes a cause, and this one is named for
     * a network failure.
     */
    void showSubmitAllTaskErrorByNet();

    void showNoEnoughSpaceDialog();
}
