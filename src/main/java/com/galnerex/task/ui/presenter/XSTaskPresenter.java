/*
 * Loads a task screen. When the user has a class, refreshData fetches the unfinished work list
 * and, alongside it, the finished work list, then passes the started tasks, the not-started tasks
 * and the finished works to the view. Each started task is stamped with its position and the list
 * size as it arrives. Tasks whose ids MockReUploadHelper holds are removed before display.
 * deleteMockImageBy7Day is separate housekeeping that deletes dated screenshot folders older than
 * seven days. The view is touched only while it is attached.
 */
package com.galnerex.task.ui.presenter;

import android.text.TextUtils;

import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishAppWorkListEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.TimeUtil;
import com.ixnevel.corelib.utils.net.MockReUploadHelper;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.NativeConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.galnerex.task.ui.view.XSTaskUIOption;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the unfinished task list, split into started and not-started work, and the finished works.
 */
public class XSTaskPresenter extends XSCommonPresenter<XSTaskUIOption> {

    /**
     * mPage is sent as the page parameter and is never changed in this class, so each
     * unfinished-list request asks for page 0.
     */
    private int mPage = 0;
    private List<String> taskIds = new ArrayList<>();

    public void getData() {
        if (!hasClass()) {
            notifyShowNoClass();
        } else {
            refreshData();
        }
    }

    /**
     * 删除7天前的图片
     */
    public void deleteMockImageBy7Day() {
        // In module mode the method returns without deleting anything.
        if (BuildConfigs.getInstance().isIsModule()) {
            return;
        }
        // Any exception thrown below ends the loop and is ignored, so folders after a failing one
        // are not examined.
        try {
            // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. This fits in an int before it is widened
            // to long.
            final long LIMIT_TIME = 7 * 24 * 60 * 60 * 1000;
            final long now = TimeUtil.getNow();
            String mockExamShotScreenPicPath = NativeConfigs.getMockExamShotScreenPicPath
                    (BuildConfigs.getInstance().getApplication());
            File file = new File(mockExamShotScreenPicPath);
            if (file == null || !file.exists()) {
                return;
            }
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                File dayFile = files[i];
                String name = dayFile.getName();
                // Each child's name is parsed as a time. A folder stamped eight days ago gives
                // millis + 7 days = one day ago, which is before now, so it is deleted. A folder
                // stamped six days ago is kept.
                long millis = TimeUtil.getMillis(name);
                if (millis + LIMIT_TIME < now) {
                    FileUtil.deleteFile(dayFile);
                }
            }
        } catch (Exception e) {
        }
    }

    public void setTaskIds(List<String> lists) {
        // The list is cleared first, so it is replaced by the given ids rather than added to.
        taskIds.clear();
        taskIds.addAll(lists);
    }

    public void refreshData() {
        if (!hasClass()) {
            notifyShowNoClass();
        } else {
            XSObserver<XSUnFinishAppWorkListEntity> observer = new XSObserver<XSUnFinishAppWorkListEntity>() {
                @Override
                public void onNext(XSUnFinishAppWorkListEntity unFinishEntity) {
                    List<XSUnFinishAppWorkListEntity.StartedBean> startedList = unFinishEntity.getStarted();
                    // The started list is always forwarded (an absent one as empty). The
                    // not-started view is only notified when that list is non-empty.
                    notifyShowTasks(startedList != null ? startedList : new ArrayList<>());

                    List<XSUnFinishAppWorkListEntity.NoStartBean> unStartedList = unFinishEntity.getNo_start();
                    if (unStartedList != null && !unStartedList.isEmpty()) {
                        notifyShowHasUnStartedView(unStartedList);
                    }
                    notifyShowRefreshComplete();
                }

                // A response without data ends with no item, and the refresh still completes.
                @Override
                public void onComplete() {
                    notifyShowRefreshComplete();
                }

                @Override
                public void onError(Throwable e) {
                    // super.onError keeps the base observer's handling. The refresh is ended
                    // before the error view is requested.
                    super.onError(e);
                    notifyShowRefreshComplete();
                    notifyShowLoadDataError();
                }
            };
            // doLoadingData sets only subscribeOn, so the switch to the main thread is added here.
            // The finished list is requested right after, without waiting for this one.
            doLoadingData().observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
            loadFinishWorks();
        }
    }

    private void loadFinishWorks() {
        HashMap<String, String> options = new HashMap<>();
        options.put("access-token", BuildConfigs.getInstance().getAccessToken());
        // A null response or one without data is filtered out. In that case onNext never fires and
        // only completion reaches the observer.
        Api.instance().getTaskService().getFinishWorkList(options)
                .filter(baseEntity -> baseEntity != null && baseEntity.data != null)
                .map(baseEntity -> baseEntity.data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<List<XSFinishWorkList.DataBean>>() {
                    @Override
                    public void onNext(List<XSFinishWorkList.DataBean> finishWorks) {
                        if (isAttached()) {
                            mUIOption.showFinishWorksView(finishWorks);
                        }
                    }

                    // The unfinished list's call already tells of a failure.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void notifyShowLoadDataError() {
        if (isAttached()) {
            mUIOption.showLoadDataError();
        }
    }

    private void notifyShowRefreshComplete() {
        if (isAttached()) {
            mUIOption.showRefreshComplete();
        }
    }

    private void notifyShowHasUnStartedView(List<XSUnFinishAppWorkListEntity.NoStartBean> unStartedList) {
        if (isAttached()) {
            mUIOption.showHasUnStartedView(unStartedList); // 是否包括未开始的任务
        }
    }

    private void notifyShowTasks(List<XSUnFinishAppWorkListEntity.StartedBean> list) {
        if (isAttached()) {
            // Ids awaiting mock re-upload are matched against the started tasks. Each id is
            // removed from the returned list after its first match, so one id takes out at most
            // one task. For example, ids [a] with tasks [a, b] give temp [a], and the view
            // receives [b].
            List<String> mockReUploadTaskIds = MockReUploadHelper.getInstance(BuildConfigs.getInstance().getApplication()).getMockReUploadTaskIds();
            int size = mockReUploadTaskIds.size();
            LogUtils.debug("taskIds.size: " + size);
            List<XSUnFinishAppWorkListEntity.StartedBean> temp = new ArrayList<>();
            if (size != 0) {
                for (XSUnFinishAppWorkListEntity.StartedBean bean : list) {
                    String taskId = bean.getTask_id();
                    if (mockReUploadTaskIds.contains(taskId)) {
                        mockReUploadTaskIds.remove(taskId);
                        temp.add(bean);
                    }
                }
            }
            LogUtils.debug("去除前list.size: " + list.size());
            // This changes the list passed in, which is the response's own started list when one
            // was present.
            list.removeAll(temp);
            LogUtils.debug("去除后list.size: " + list.size());
            mUIOption.showAllTasksView(list);
        }
    }

    private Observable<XSUnFinishAppWorkListEntity> doLoadingData() {
        HashMap<String, String> options = new HashMap<>();
        options.put("access-token", BuildConfigs.getInstance().getAccessToken());
        options.put("page", String.valueOf(mPage));
        return Api.instance().getTaskService().getUnFinishWorkList(options)
                .filter(baseEntity -> baseEntity != null && baseEntity.data != null)
                .map(baseEntity -> baseEntity.data)
                .doOnNext(entity -> {
                    if (entity != null) {
                        List<XSUnFinishAppWorkListEntity.StartedBean> startedList = entity.getStarted();
                        if (startedList != null) {
                            int size = startedList.size();
                            int i = 0;
                            for (; i < size; i++) {
                                XSUnFinishAppWorkListEntity.StartedBean xsWorkInfoEntity = startedList.get(i);
                                xsWorkInfoEntity.total = size;
                                xsWorkInfoEntity.curr = i;
                            }
                        }
                    }

                })
                .subscribeOn(Schedulers.io());
    }

    private void notifyShowNoClass() {
        if (isAttached()) {
            mUIOption.showNoClassView();
        }
    }

    public boolean hasClass() {
        UserInfoConfigs userInfo = UserInfoConfigs.getInstance();
        // A null class id counts as having a class. Otherwise the id must be non-empty and not
        // "0". For example, null gives true, "" and "0" give false, and "12" gives true.
        return userInfo.getClassId() == null || (!TextUtils.isEmpty(userInfo.getClassId()) && !"0".equals(userInfo.getClassId()));
    }
}
