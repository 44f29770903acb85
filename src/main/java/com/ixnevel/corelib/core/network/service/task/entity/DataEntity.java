/*
 * Holds an open-question part's data. content nests three levels of lists of ContentBean. Every
 * leaf field is a String or a list of strings, so anything numeric arrives as text and has to be
 * parsed by the reader.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

import java.util.List;

/**
 * An open-question part's data: pages of question items.
 */
public class DataEntity {
    /**
     * Read as content.get(page).get(i).get(j); the two inner levels have no names of their own, so
     * keep all three when changing the type or the JSON will no longer match.
     */
    private List<List<List<ContentBean>>> content;

    public List<List<List<ContentBean>>> getContent() {
        return content;
    }

    public static class ContentBean {
        private String id;
        private String stitle_type;
        private String display;
        private String title;
        private String pic;
        private String audio_url;
        private String qname;
        /**
         * A list, so one question can accept several answer types.
         */
        private List<String> answer_type;
        private String answer_time;

        public String getId() {
            return id;
        }

        public String getStitle_type() {
            return stitle_type;
        }

        public String getDisplay() {
            return display;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getAudio_url() {
            return audio_url;
        }

        public String getQname() {
            return qname;
        }

        public List<String> getAnswer_type() {
            return answer_type;
        }

        public String getAnswer_time() {
            return answer_time;
        }
    }
}
