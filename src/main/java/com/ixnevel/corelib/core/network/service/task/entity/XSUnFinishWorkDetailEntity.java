package com.ixnevel.corelib.core.network.service.task.entity;

import java.util.List;

/**
 * The task detail: the work's title and its parts.
 */
public class XSUnFinishWorkDetailEntity {
    public String result_id;
    public String title;
    /**
     * The teacher's minimum score (0: none) and the redos left.
     */
    public int require_score;
    public int redo_number;
    public List<CategoryBean> category;

    /**
     * One part of the work: state 1 when done (score then holds its score).
     */
    public static class CategoryBean {
        public String id;
        public String task_id;
        public int category;
        public String name;
        public int quantity;
        public int state;
        public String score;
        public String memo;
    }
}
