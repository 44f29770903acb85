/*
 * Callbacks a record detail screen implements: score detail or practice data, a redo result,
 * loading, error and completion states, and a delete dialog.
 */
package com.galnerex.task.ui.view;

import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.task.entity.XSCompleteWorkScoreDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSRedoEntity;

import java.util.List;

public interface XSRecordDetailUIOption extends IUIOption {
    void showDatas(XSCompleteWorkScoreDetailEntity entity);

    /**
     * The list is untyped, so an implementer must check each element's type before using it.
     */
    void showDatasForPractice(List<Object> datas);

    void showRedoSuccess(XSRedoEntity xsRedoEntity);

    void showDataLoading();

    void closeDataLoading();

    void showLoadDataError();

    void showWorkDeleteDialog();

    void showLoadDataComplete();
}
