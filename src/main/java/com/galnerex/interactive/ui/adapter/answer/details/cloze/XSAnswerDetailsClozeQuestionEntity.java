/*
 * Builds one cloze passage from a server answer detail. The stem comes from qname, and each entry
 * of getQuestions becomes one AnswerClass, kept in server order, holding my answer, the prompt and
 * the correct answer.
 */
package com.galnerex.interactive.ui.adapter.answer.details.cloze;

import com.ixnevel.corelib.core.network.service.task.entity.XSAnswerDetailEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 完形填空一篇：带空位标记的题干与每空的作答。
 */
public class XSAnswerDetailsClozeQuestionEntity {
    public String qName;
    public List<AnswerClass> answers = new ArrayList<>();

    public static class AnswerClass {
        public String myAnswer;
        public String prompt;
        public String correctAnswer;

        /**
         * Right or wrong is decided by XSAnswerDetailEntity.isSame on the two answers, not by any
         * comparison in this class.
         */
        public boolean isCorrect() {
            return XSAnswerDetailEntity.isSame(myAnswer, correctAnswer);
        }
    }

    public static XSAnswerDetailsClozeQuestionEntity instance(XSAnswerDetailEntity entity) {
        XSAnswerDetailsClozeQuestionEntity e = new XSAnswerDetailsClozeQuestionEntity();
        e.qName = entity.getQname();
        // With no questions the passage keeps an empty answer list rather than null, so callers
        // can always iterate it.
        if (entity.getQuestions() != null) {
            for (XSAnswerDetailEntity blank : entity.getQuestions()) {
                AnswerClass a = new AnswerClass();
                a.myAnswer = blank.getMy_answer();
                // Only the prompt is replaced by an empty string when missing; myAnswer and
                // correctAnswer can stay null.
                a.prompt = blank.getPrompt() == null ? "" : blank.getPrompt();
                a.correctAnswer = blank.getAnswer();
                e.answers.add(a);
            }
        }
        return e;
    }
}
