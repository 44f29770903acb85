package com.galnerex.interactive.ui.view;

import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.galnerex.interactive.ui.adapter.XSDictationPreviewEntity;

import java.util.List;

/**
 * Callbacks for the dictation preview screen: the list, the delete, redo, submit and save dialogs,
 * and the score dialog.
 */
public interface XSDictationPreviewUIOption extends IUIOption {
    /**
     * 显示预览信息
     *
     * @param data
     */
    void nofityList(List<XSDictationPreviewEntity> data);

    /**
     * 显示删除的dialog
     */
    void showWorkDeleteDialog();

    /**
     * 显示重做的dialog
     */
    void showWorkRedoDialig(String result);

    /*
    * 显示提交dialog
    * */
    void ShowSubmitAnswerLoading();

    /**
     * 提交成功完成
     */
    void showSubmitAnswerComplete();

    /*
    * 提交添加本地任务 失败
    * */
    void showSubmitAddTaskError();

    /*
    * 显示缓存dialog
    * */
    void showAnswerSaveLoading();

    /*
    * 缓存完成
    * */
    void showAnswerSaveComplete();

    /*
    * 显示错误信息
    * */
    void showErrorInfo(String errorInfo);

    /**
     * Score screen after submitting: the part's category, result id and score; isRedo marks a
     * redone homework and isCompleteAll says every part is done.
     */
    void showSuccessScoreDialog(String category, String resultId, int score, boolean isRedo, boolean isCompleteAll);

}
