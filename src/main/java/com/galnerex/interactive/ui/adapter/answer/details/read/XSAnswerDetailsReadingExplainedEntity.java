/*
 * Copies my answer, the correct answer and the explanation out of one question once, at creation.
 * isCorrect then compares the two copied answers through XSAnswerDetailEntity.isSame.
 */
package com.galnerex.interactive.ui.adapter.answer.details.read;

import com.ixnevel.corelib.core.network.service.task.entity.XSAnswerDetailEntity;

/**
 * 阅读理解（及完形每空）的解析一行：我的答案、正确答案、解析。
 */
public class XSAnswerDetailsReadingExplainedEntity {
    public String myAnswer;
    public String correctAnswer;
    public String explained;

    public static XSAnswerDetailsReadingExplainedEntity instance(XSAnswerDetailEntity question) {
        XSAnswerDetailsReadingExplainedEntity e = new XSAnswerDetailsReadingExplainedEntity();
        e.myAnswer = question.getMy_answer();
        e.correctAnswer = question.getAnswer();
        e.explained = question.getExplained();
        return e;
    }

    public boolean isCorrect() {
        return XSAnswerDetailEntity.isSame(myAnswer, correctAnswer);
    }
}
