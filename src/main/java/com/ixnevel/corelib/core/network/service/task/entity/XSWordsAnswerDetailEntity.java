/*
 * Answer details of a word part. Each ContentBean holds the word, its audio URL and an AnswerBean
 * whose score and quality are strings. XSSenAnswerDetailEntity reuses ContentBean unchanged.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

/**
 * Answer details of a word part: one ContentBean per word.
 */
public class XSWordsAnswerDetailEntity {

    public static class ContentBean {
        private String id;
        private String astring;
        private String sound_eng_url;
        private AnswerBean answer;

        public String getId() {
            return id;
        }

        public String getAstring() {
            return astring;
        }

        public String getSound_eng_url() {
            return sound_eng_url;
        }

        public AnswerBean getAnswer() {
            return answer;
        }

        public static class AnswerBean {
            /**
             * A String, so callers must parse it before doing arithmetic.
             */
            private String score;
            // 评测结果的 JSON 文本
            private String quality;

            public String getScore() {
                return score;
            }

            public String getQuality() {
                return quality;
            }
        }
    }
}
