/*
 * Supplies data for the interactive screen in practice mode. showLesson reads the lesson that the
 * practice list stored in IntentUtils, turns each of its categories into an item and pushes a
 * titled list to the UI. partData then fetches one category's content and wraps it in a
 * JobCacheEntity marked as practice, with an empty result id and empty answers, ready for an
 * exercise screen.
 */
package com.galnerex.practive.core;

import com.galnerex.interactive.ui.adapter.XSInteractiveEntity;
import com.galnerex.interactive.ui.adapter.XSInteractiveItemEntity;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.interactive.ui.view.XSInteractiveUIOption;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.service.practice.entity.TextBookDetail;
import com.ixnevel.corelib.utils.IntentUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 练习模式的数据：练习页交给题型页的一课（IntentUtils 中的 LessonsBean），以及一种练习的题目。
 * 练习的作答只保存在本地，题型页每次都从空的作答开始。
 */
public final class XSPracticeHelper {

    private XSPracticeHelper() {
    }

    /**
     * 题型页（练习模式）显示练习页点开的那一课的各种练习，返回这些条目。
     */
    public static List<XSInteractiveItemEntity> showLesson(XSInteractiveUIOption ui) {
        TextBookDetail.LessonsBean lesson = IntentUtils.getInstance(BuildConfigs.getInstance().getApplication())
                .getEntity(TextBookDetail.LessonsBean.class);
        List<XSInteractiveItemEntity> items = new ArrayList<>();
        // A missing lesson or category list gives an empty item list rather than an error.
        if (lesson != null && lesson.getCategorys() != null) {
            for (TextBookDetail.LessonsBean.CategorysBean bean : lesson.getCategorys()) {
                items.add(XSInteractiveItemEntity.createPracticeEntity(bean, lesson.getId()));
            }
        }
        // With a null ui the items are only returned; otherwise load-complete is shown before the
        // success data.
        if (ui != null) {
            XSInteractiveEntity entity = new XSInteractiveEntity();
            // The title falls back to empty text when no lesson was stored.
            entity.title = lesson == null ? "" : lesson.getName();
            entity.list = items;
            ui.showLoadCompleteUI();
            ui.showLoadSuccessUI(entity);
        }
        return items;
    }

    /**
     * 一种练习的数据：单词、句子为 {"category","content":[...]}，角色扮演为分段的对话；作答为空。
     */
    public static Observable<JobCacheEntity> partData(XSInteractiveItemEntity item) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        params.put("lesson_id", item.lessonId);
        // The category is sent as text, so 4 becomes "4".
        params.put("category", String.valueOf(item.category));
        return Api.instance().getTaskService().getPracticeLessonContent(params)
                .subscribeOn(Schedulers.io())
                .map(json -> {
            JobCacheEntity entity = new JobCacheEntity();
            entity.isPractice = true;
            entity.resultId = "";
            entity.category = item.category;
            entity.title = item.name;
            entity.lessionsId = item.lessonId;
            entity.cacheJson = "";
            // Category 4 is built as role-play data from the lesson id and the reply, and every
            // other category goes through the word-and-sentence parser.
            entity.dataJson = item.category == 4
                    ? HelpUtils.getRoleDataJson(item.lessonId, item.category, json)
                    : HelpUtils.getPracticeWordAndSentenceDataJson(item.category, HelpUtils.getPracticeWordAndSentenceEntity(json));
            return entity;
        })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
