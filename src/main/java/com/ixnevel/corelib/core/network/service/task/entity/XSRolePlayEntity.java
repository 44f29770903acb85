/*
 * Model of a role-play part's data: a category plus content, then section, then sentence.
 * objectFromData builds the tree from JSON text. The nested SentenceBean is also the base of the
 * sentences in XSRolePlayAnswerDetailEntity, so its fields are shared by both.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * A role-play part's data: content[].section[].sentence[].
 */
public class XSRolePlayEntity {
    private String category;
    private List<ContentBean> content;

    /**
     * Creates a new Gson on each call. str must hold category and content at its top level. Text
     * that is still wrapped as {"data":{...}} parses without error but leaves both fields null,
     * because unknown keys are ignored. Malformed JSON throws.
     */
    public static XSRolePlayEntity objectFromData(String str) {
        return new Gson().fromJson(str, XSRolePlayEntity.class);
    }

    public String getCategory() {
        return category;
    }

    public List<ContentBean> getContent() {
        return content;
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
             * Extended by XSRolePlayAnswerDetailEntity's SentenceBean, so renaming these fields
             * changes both parsed types.
             */
            public static class SentenceBean {
                private String id;
                private String role;
                private String astring;
                private String sound_eng_url;

                public String getId() {
                    return id;
                }

                public String getRole() {
                    return role;
                }

                public String getAstring() {
                    return astring;
                }

                public String getSound_eng_url() {
                    return sound_eng_url;
                }
            }
        }
    }
}
