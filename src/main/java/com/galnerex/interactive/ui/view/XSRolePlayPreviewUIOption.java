/*
 * Declares the callbacks a role-play preview screen provides: showing the previewed items, and
 * scrolling to or refreshing one item by position. It also covers delete and redo dialogs, file
 * download and answer-saving progress, and opening the result page or closing the screen.
 */
package com.galnerex.interactive.ui.view;

import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.practice.entity.PracticeSubmitEntity;
import com.galnerex.interactive.ui.adapter.roleplay.RolePlayItem;

import java.util.List;

public interface XSRolePlayPreviewUIOption extends IUIOption {
    /**
     * 显示预览的结果
     */
    void ShowPreviewDatas(List<RolePlayItem> data);

    /**
     * 显示删除的dialog
     */
    void showWorkDeleteDialog();

    /**
     * 显示重做的dialog
     */
    void showWorkRedoDialig(String result);

    /**
     * 开始结果页
     */
    void startResults(PracticeSubmitEntity result);

    /**
     * 滚动要显示的问题
     */
    void makeItemVisible(int item, boolean hasAnim);

    /**
     * Takes only a position, unlike makeItemVisible, which also takes an animation flag.
     */
    void makeItemScrollable(int item);

    /**
     * 用文件下载器下载文件
     */
    void showFileDownLoading();

    void showFileDownLoadingError();

    void showFileDownLoadingSuccess();


    /**
     * 缓存答案完成
     */
    void showCacheQuestionSuccess(int position, String mp3Entity, String jpgEntity, boolean canPlayAnim, boolean hasNext);

    void showSaveQuestionDialog();

    void closeSaveQuestionDialog();

    void showSubmitAllTaskErrorByNet();

    void finishPage();

    void showRefreshItem(int position, RolePlayItem item);
}
