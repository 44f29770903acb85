package com.ixnevel.corelib.core.network.service.task.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * 作业报告：总分与各题型得分（记录详情与提交题型共用）
 */
public class XSCompleteWorkScoreDetailEntity {
    public String result_id;
    public String name;
    public int score;
    public String memo;
    /**
     * 1：全部题型已完成
     */
    public int is_complete;
    /**
     * 1：本次作业为重做
     */
    public int is_redo;
    /**
     * 1：可以重做
     */
    public int can_redo;
    public List<CategoryScore> list;

    /**
     * The score of this category in list (the last entry for it), or fallback when list has none.
     */
    public int scoreOf(String category, int fallback) {
        int score = fallback;
        if (list != null) {
            for (CategoryScore item : list) {
                if (TextUtils.equals(String.valueOf(item.category), category)) {
                    score = item.score;
                }
            }
        }
        return score;
    }

    public static class CategoryScore {
        public int category;
        public String name;
        public int score;
        /**
         * 1：该题型已提交
         */
        public int state;
    }
}
