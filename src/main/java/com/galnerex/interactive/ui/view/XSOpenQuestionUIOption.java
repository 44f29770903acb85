/*
 * View side of a paged open-question screen: it shows one page at a time, refreshes it, and
 * reports errors, saving state, deletion and a finished submission.
 */
package com.galnerex.interactive.ui.view;

import com.ixnevel.corelib.core.base.uioption.IUIOption;

import java.util.List;

public interface XSOpenQuestionUIOption extends IUIOption {
    /**
     * 显示第 page 页（从 0 起）的条目，isLast 时按钮为提交。
     */
    void showPage(int page, int total, List items, boolean isLast);

    void refreshPage();

    void showErrorInfo(String msg);

    void showSaving(boolean show);

    void showWorkDeleteDialog();

    void showSubmitComplete();
}
