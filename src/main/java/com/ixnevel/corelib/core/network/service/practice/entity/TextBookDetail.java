/*
 * Data holder for the practice text book answer of getPracticeTextBook: lessons, each with its id,
 * name and parts. There are only getters, so instances come from the parsed response rather than
 * from code.
 */
package com.ixnevel.corelib.core.network.service.practice.entity;

import java.util.List;

/**
 * A practice text book: its lessons and each lesson's parts.
 */
public class TextBookDetail {
    private List<LessonsBean> lessons;

    public List<LessonsBean> getLessons() {
        return lessons;
    }

    public static class LessonsBean {
        private String id;
        private String name;
        /**
         * The field keeps the JSON key's spelling, "categorys"; renaming it without a
         * SerializedName would leave the list null.
         */
        private List<CategorysBean> categorys;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<CategorysBean> getCategorys() {
            return categorys;
        }

        public static class CategorysBean {
            /**
             * The part's number, an int here though TaskService passes "category" as a string.
             */
            private int category;
            private String aname;
            private int problem_num;
            private List<String> preload;

            public int getCategory() {
                return category;
            }

            public String getAname() {
                return aname;
            }

            public int getProblem_num() {
                return problem_num;
            }

            public List<String> getPreload() {
                return preload;
            }
        }
    }
}
