/*
 * Lists the view calls a presenter makes at each step: loading (complete, success with the entity,
 * error), audio download with progress text, failure, and no-space or no-network dialogs, a
 * confirm before downloading an item, work-deleted or redo dialogs, and submitting every task,
 * which ends with a result id.
 */
package com.galnerex.interactive.ui.view;

import com.galnerex.interactive.ui.adapter.XSInteractiveEntity;
import com.galnerex.interactive.ui.adapter.XSInteractiveItemEntity;
import com.ixnevel.corelib.core.base.uioption.IUIOption;

/**
 * The task detail screen as its presenter drives it.
 */
public interface XSInteractiveUIOption extends IUIOption {
    void showLoadCompleteUI();

    void showLoadSuccessUI(XSInteractiveEntity xsInteractiveEntity);

    void showLoadError();

    void showLoadingDialog();

    void downloadProgress(String str);

    void dismissLoadingDialog();

    void showDownloadAudioFailed();

    void showNoEnoughSpaceDialog();

    void showMakeSureDownloadDialog(XSInteractiveItemEntity data);

    void showNoNetDialog();

    void showLoadingDataDialog();

    void dismissLoadingDataDialog();

    void showWorkDeleteDialog();

    void showWorkRedoDialig(String result);

    void showSubmitAble(boolean isCompleteAll);

    void showSubmitAllTaskError();

    void showSubmitAllComplete(String resultId);

    void showWorkRequireDialog(String require, String redoNumber);
}
