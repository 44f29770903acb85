/*
 * Callbacks a task screen implements to show unstarted, started or finished work lists, or its
 * empty, no-class, error and refresh-complete states.
 */
package com.galnerex.task.ui.view;

import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishAppWorkListEntity;

import java.util.List;

/**
 * Unstarted and started lists take nested types of the same unfinished-work entity, while finished
 * works take another entity's type.
 */
public interface XSTaskUIOption extends IUIOption {
    //显示未完成的任务列表
    void showHasUnStartedView(List<XSUnFinishAppWorkListEntity.NoStartBean> noStartBeen);

    //显示未完成的既未完成也未开始的列表
    void showNoWorksView();

    //显示异常情况样式
    void showLoadDataError();

    //显示刷新完毕之后的样式
    void showRefreshComplete();

    //显示异常情况，噢~~还没有加入班级哦~在展示页的样式
    void showNoClassView();

    //显示任务列表
    void showAllTasksView(List<XSUnFinishAppWorkListEntity.StartedBean> startedBeen);

    //显示已完成的作业
    void showFinishWorksView(List<XSFinishWorkList.DataBean> finishWorks);
}
