/*
 * Plain holder of a report header's category id, score text and type, all set by the constructor.
 */
package com.galnerex.task.ui.adapter;

/**
 * 报告头部：题型与总分
 */
public class XSRecordDetailHeadEntity {
    public int categoryId;
    public String score;
    public int type;

    public XSRecordDetailHeadEntity(int categoryId, String score, int type) {
        this.categoryId = categoryId;
        this.score = score;
        this.type = type;
    }
}
