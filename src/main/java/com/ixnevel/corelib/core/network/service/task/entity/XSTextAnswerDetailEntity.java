/*
 * The outer class has no fields; only its nested types are parsed. Each ContentBean is one pian_id
 * with its duan list. Each duan carries an int score, a token_id, its sound and its sentences.
 * Each sentence holds text, a sound and snt_details, a list of char entries with their scores.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 课文朗读的答案详情（Gson 对象）：每篇分段，每段有得分、我的录音和各句的逐词得分。
 */
public class XSTextAnswerDetailEntity {

    public static class ContentBean {
        private String pian_id;
        private List<DuanBean> duan;

        public String getPian_id() {
            return pian_id;
        }

        public List<DuanBean> getDuan() {
            return duan;
        }

        public static class DuanBean {
            /**
             * An int, unlike the word answer's String score, so the JSON value has to be a whole
             * number or parsing fails.
             */
            private int score;
            private String token_id;
            private String duan_sound;
            private List<SentenceBean> sentence;

            public int getScore() {
                return score;
            }

            public String getToken_id() {
                return token_id;
            }

            public String getDuan_sound() {
                return duan_sound;
            }

            public List<SentenceBean> getSentence() {
                return sentence;
            }

            public static class SentenceBean {
                private String sound;
                private String text;
                private List<SntDetailsBean> snt_details;

                public String getSound() {
                    return sound;
                }

                public String getText() {
                    return text;
                }

                public List<SntDetailsBean> getSnt_details() {
                    return snt_details;
                }

                public static class SntDetailsBean {
                    /**
                     * The JSON key is "char", a Java keyword, so the field is named charX and
                     * mapped here. Renaming charX keeps working while the annotation stays.
                     * Without the annotation the field stays null.
                     */
                    @SerializedName("char")
                    private String charX;
                    private int score;

                    public String getCharX() {
                        return charX;
                    }

                    public int getScore() {
                        return score;
                    }
                }
            }
        }
    }
}
