/*
 * Row model for one question category, built by one of two factories: from a textbook practice
 * category or from an unfinished-homework category. Each factory copies the category code, name
 * and count, then maps the code to an icon and a formatted count label. Practice entities are
 * marked isPractice and leave categoryBean null; homework entities leave practiceCategoryBean,
 * lessonId and proLoads null. getTaskId and getId read categoryBean, so they need an entity built
 * by createEntity. getCategoryType turns the code into the key string used for word, sentence and
 * role-play categories.
 */
package com.galnerex.interactive.ui.adapter;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.core.network.service.practice.entity.TextBookDetail;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWorkDetailEntity;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;

import java.util.List;

/**
 * 描述：outInfo的内部分类实体
 */
public class XSInteractiveItemEntity {
    public String lessonId;//课程id
    public String name;//分类名称
    public int numbers;//题目数量
    /**
     * Numeric category code, such as 1 to 4, 20, 180 to 186 or 200, as switched on below.
     */
    public int category;
    public List<String> proLoads;//预加载
    public boolean isPractice;//练习还是作业
    /**
     * Drawable id chosen by the factory that built the entity.
     */
    @DrawableRes
    public int iconType;//分类的ICON类型
    /**
     * Count label already formatted from the string resource and the count.
     */
    public String numberText;//显示的题目文本
    public XSUnFinishWorkDetailEntity.CategoryBean categoryBean;//对应的分类详情

    //练习专用
    public TextBookDetail.LessonsBean.CategorysBean practiceCategoryBean;

    /**
     * Codes 1, 2 and 4 get icons that depend on the app id; codes 3, 20 and 180 to 186 get fixed
     * icons. Any other code, 200 included, keeps the word icon with the big-question label; e.g.
     * code 183 with 2 problems gets the reading icon and the pian label formatted with 2.
     */
    public static XSInteractiveItemEntity createPracticeEntity(TextBookDetail.LessonsBean.CategorysBean categoryBean, String lessonId) {
        XSInteractiveItemEntity entity = new XSInteractiveItemEntity();
        entity.practiceCategoryBean = categoryBean;
        entity.category = categoryBean.getCategory();
        entity.isPractice = true;
        entity.lessonId = lessonId;
        entity.name = categoryBean.getAname();
        entity.numbers = categoryBean.getProblem_num();
        entity.proLoads = categoryBean.getPreload();
        // Fallback icon, used when the switch does not replace it.
        int logoId = R.drawable.ssound_ic_types_word;
        switch (entity.category) {
            case 1://单词
                logoId = getProductFlavorsPic(1);
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_words, entity.numbers);
                break;
            case 2:
                logoId = getProductFlavorsPic(2);
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_sentence, entity.numbers);
                break;
            case 3://课文听写
                logoId = R.drawable.ssound_ic_types_article_dictation;
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_lesson, entity.numbers);
                break;
            case 4:
                logoId = getProductFlavorsPic(4);
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_role_play, entity.numbers);
                break;
            case 20://听写
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_common, entity.numbers);
                logoId = R.drawable.ssound_ic_types_dictation;
                break;
            case 180://单选
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_common, entity.numbers);
                logoId = R.drawable.ssound_ic_types_single_select;
                break;
            case 181://完成句子
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_big_question, entity.numbers);
                logoId = R.drawable.ssound_ic_types_accomplish_sentence;
                break;
            case 182://完形填空
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_pian, entity.numbers);
                logoId = R.drawable.ssound_ic_types_cloze;
                break;
            case 183://阅读理解
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_pian, entity.numbers);
                logoId = R.drawable.ssound_ic_types_reading;
                break;
            case 184://补全句子
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_big_question, entity.numbers);
                logoId = R.drawable.ssound_ic_types_complete;
                break;
            case 185://翻译
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_big_question, entity.numbers);
                logoId = R.drawable.ssound_ic_types_translate;
                break;
            case 186://作文
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_big_question, entity.numbers);
                logoId = R.drawable.ssound_ic_types_composition;
                break;
            default:
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_big_question, entity.numbers);
                break;
        }
        entity.iconType = logoId;
        return entity;
    }

    /**
     * Unlike the practice factory, this one never varies icons by app id and gives code 200 its
     * own icon; an unknown code keeps the word icon. numbers and the labels both come from
     * quantity.
     */
    public static XSInteractiveItemEntity createEntity(XSUnFinishWorkDetailEntity.CategoryBean outInfoEntities) {
        XSInteractiveItemEntity entity = new XSInteractiveItemEntity();
        entity.categoryBean = outInfoEntities;
        entity.category= outInfoEntities.category;
        entity.name = outInfoEntities.name;
        entity.numbers = outInfoEntities.quantity;
        int logoId = R.drawable.ssound_ic_types_word;
        // Same value as entity.category, which was copied just above.
        switch (entity.categoryBean.category) {
            case 1://单词
                logoId = R.drawable.ssound_ic_types_word;
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_words, entity.categoryBean.quantity);
                break;
            case 2:
                logoId = R.drawable.ssound_ic_types_sentence;
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_sentence, entity.categoryBean.quantity);
                break;
            case 3://课文听写
                logoId = R.drawable.ssound_ic_types_article_dictation;
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_lesson, entity.categoryBean.quantity);
                break;
            case 4:
                logoId = R.drawable.ssound_ic_types_playrole;
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_role_play, entity.categoryBean.quantity);
                break;
            case 20://听写
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_common, outInfoEntities.quantity);
                logoId = R.drawable.ssound_ic_types_dictation;
                break;
            case 180://单选
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_common, outInfoEntities.quantity);
                logoId = R.drawable.ssound_ic_types_single_select;
                break;
            case 181://完成句子
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_big_question, outInfoEntities.quantity);
                logoId = R.drawable.ssound_ic_types_accomplish_sentence;
                break;
            case 182://完形填空
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_pian, outInfoEntities.quantity);
                logoId = R.drawable.ssound_ic_types_cloze;
                break;
            case 183://阅读理解
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_pian, outInfoEntities.quantity);
                logoId = R.drawable.ssound_ic_types_reading;
                break;
            case 184://补全句子
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_big_question, outInfoEntities.quantity);
                logoId = R.drawable.ssound_ic_types_complete;
                break;
            case 185://翻译
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_big_question, outInfoEntities.quantity);
                logoId = R.drawable.ssound_ic_types_translate;
                break;
            case 186://作文
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_big_question, outInfoEntities.quantity);
                logoId = R.drawable.ssound_ic_types_composition;
                break;
            case 200://开放题
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_big_question, outInfoEntities.quantity);
                logoId = R.drawable.ssound_ic_types_open;
                break;
            default:
                entity.numberText = XSResourceUtil.getString(R.string.ssound_txt_interactive_type_big_question, outInfoEntities.quantity);
                break;
        }
        entity.iconType = logoId;
        return entity;
    }

    /**
     * 获取对应实体的taskid
     *
     * @return 任务id
     */
    public String getTaskId() {
        // Only createEntity sets categoryBean, so calling this on a practice entity throws
        // NullPointerException.
        return categoryBean.task_id;
    }

    /**
     * 获取对应实体的id
     *
     * @return id
     */
    public String getId() {
        // Reads categoryBean, so it needs an entity built by createEntity, the same as getTaskId.
        return categoryBean.id;
    }

    /**
     * 返回分类的类型--字符串类型
     */
    public String getCategoryType() {
        String string = "";
        // Codes 1, 2 and 4 map to named keys; every other code, 3 included, becomes its decimal
        // text, e.g. 183 gives "183".
        switch (category) {
            case 1:
                string = "word";
                break;
            case 2:
                string = "sentence";
                break;
            case 4:
                string = "rolePlay";
                break;
            default:
                string = category + "";
                break;
        }
        return string;
    }

    /**
     * 根据 appId 返回不同颜色的练习图标
     */
    private static int getProductFlavorsPic(int type) {
        // The app id picks the blue set or the green set and otherwise the default set. Within
        // each set, type 1 gives the word icon, type 2 the sentence icon and any other type the
        // role-play icon; it is called with 4 for role play.
        String appId = AppConfigHelper.instance().getAppId();
        boolean isEnglishAppId = TextUtils.equals(appId, "ats");
        boolean isAESAppId = TextUtils.equals(appId, "YOUR_APP_ID");
        if (isEnglishAppId) {//蓝色图标
            return type == 1 ? R.drawable.ssound_ic_practice_types_word_blue :
                    type == 2 ? R.drawable.ssound_ic_practice_types_sent_blue : R.drawable.ssound_ic_practice_types_role_blue;
        } else if (isAESAppId) {//绿色图标
            return type == 1 ? R.drawable.ssound_ic_practice_types_word_green :
                    type == 2 ? R.drawable.ssound_ic_practice_types_sent_green : R.drawable.ssound_ic_practice_types_role_green;
        } else {//默认图标
            return type == 1 ? R.drawable.ssound_ic_practice_types_word :
                    type == 2 ? R.drawable.ssound_ic_practice_types_sent : R.drawable.ssound_ic_practice_types_role;
        }
    }
}
