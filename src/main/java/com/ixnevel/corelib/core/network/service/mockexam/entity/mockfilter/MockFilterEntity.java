package com.ixnevel.corelib.core.network.service.mockexam.entity.mockfilter;

import java.util.List;

/**
 * The mock exam filter conditions: grades, categories (type) and statuses, each a value and its label.
 */
public class MockFilterEntity {
    private List<TypeBean> grade;
    private List<TypeBean> type;
    private List<TypeBean> status;

    public List<TypeBean> getGrade() {
        return grade;
    }

    public List<TypeBean> getType() {
        return type;
    }

    public List<TypeBean> getStatus() {
        return status;
    }

    public static class TypeBean {
        private int value;
        private String text;

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }
}
