/*
 * One score row of a practice report, built through the constructor rather than parsed.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

/**
 * 练习报告的题型得分行，在本地由记录详情的 intent 参数生成
 */
public class XSPracticeCompleteWorkScoreDetailEntity {
    public String resultId;
    public int categoryId;
    public int score;

    /**
     * Stores the arguments as given, without checks.
     */
    public XSPracticeCompleteWorkScoreDetailEntity(String resultId, int categoryId, int score) {
        this.resultId = resultId;
        this.categoryId = categoryId;
        this.score = score;
    }
}
