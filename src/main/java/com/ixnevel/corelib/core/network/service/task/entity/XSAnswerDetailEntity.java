/*
 * Tree model of an objective answer: an item may hold sub-items in questions, which reuse this
 * class. isSame grades one pair of answers.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * 客观题（单选、阅读理解、完形填空）的答案详情：题干、图片、解析、正确答案与我的答案；
 * 阅读和完形的小题（或空）放在 questions 中。
 */
public class XSAnswerDetailEntity {
    private String id;
    private String qname;
    private String pic;
    private String explained;
    private String answer;
    private String my_answer;
    private String prompt;
    /**
     * Sub-items are the same type, so a reader walks them recursively.
     */
    private List<XSAnswerDetailEntity> questions;

    public String getId() {
        return id;
    }

    public String getQname() {
        return qname;
    }

    public String getPic() {
        return pic;
    }

    public String getExplained() {
        return explained;
    }

    public String getAnswer() {
        return answer;
    }

    public String getMy_answer() {
        return my_answer;
    }

    public String getPrompt() {
        return prompt;
    }

    public List<XSAnswerDetailEntity> getQuestions() {
        return questions;
    }

    /**
     * 我的答案与正确答案相同（忽略首尾空格与大小写）即为正确；未作答为错误。
     */
    public static boolean isSame(String myAnswer, String correctAnswer) {
        // Worked example: isSame(" b ", "B") is true after trim and case folding. isSame(null,
        // "B") and isSame("", "B") are false through TextUtils.isEmpty. A null correct answer is
        // also false and never reaches trim.
        return !TextUtils.isEmpty(myAnswer) && correctAnswer != null
                && myAnswer.trim().equalsIgnoreCase(correctAnswer.trim());
    }
}
