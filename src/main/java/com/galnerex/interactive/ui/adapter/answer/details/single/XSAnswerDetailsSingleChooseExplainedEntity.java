/*
 * Single-choice explanation row. It keeps the whole answer detail for the explanation text, plus
 * copies of my answer and the correct answer, which isCorrect compares with
 * XSAnswerDetailEntity.isSame. In the answers presenter it always follows the original row of the
 * same item.
 */
package com.galnerex.interactive.ui.adapter.answer.details.single;

import com.ixnevel.corelib.core.network.service.task.entity.XSAnswerDetailEntity;

/**
 * 单选题的解析一行，解析文字取自 answerDetailEntity。
 */
public class XSAnswerDetailsSingleChooseExplainedEntity {
    public XSAnswerDetailEntity answerDetailEntity;
    public String myAnswer;
    public String correctAnswer;

    public static XSAnswerDetailsSingleChooseExplainedEntity instance(XSAnswerDetailEntity entity) {
        XSAnswerDetailsSingleChooseExplainedEntity e = new XSAnswerDetailsSingleChooseExplainedEntity();
        e.answerDetailEntity = entity;
        e.myAnswer = entity.getMy_answer();
        e.correctAnswer = entity.getAnswer();
        return e;
    }

    public boolean isCorrect() {
        return XSAnswerDetailEntity.isSame(myAnswer, correctAnswer);
    }
}
