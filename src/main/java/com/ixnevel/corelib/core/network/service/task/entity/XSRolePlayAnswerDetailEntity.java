/*
 * Mirrors XSRolePlayEntity's content, section and sentence tree for a finished part. Each sentence
 * extends the part's sentence type and adds score, quality and a CharSequence that belongs only to
 * the screen. Unlike XSRolePlayEntity, category and content have setters, so code can build or
 * replace them.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

import java.util.List;

/**
 * Answer details of a role-play part.
 */
public class XSRolePlayAnswerDetailEntity {
    private String category;
    private List<ContentBean> content;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean {
        private List<SectionBean> section;

        public List<SectionBean> getSection() {
            return section;
        }

        public static class SectionBean {
            private String section_name;
            private List<SentenceBean> sentence;

            public String getSection_name() {
                return section_name;
            }

            public List<SentenceBean> getSentence() {
                return sentence;
            }

            /**
             * Inherits id, role, astring and sound_eng_url, so one JSON object fills both the
             * parent's fields and its own.
             */
            public static class SentenceBean extends XSRolePlayEntity.ContentBean.SectionBean.SentenceBean {
                /**
                 * Score and quality stay Strings, exactly as sent.
                 */
                private String score;
                private String quality;
                // Coloured text, filled by the screen (not part of the JSON).
                public transient CharSequence spannableString;

                public String getScore() {
                    return score;
                }

                public String getQuality() {
                    return quality;
                }
            }
        }
    }
}
