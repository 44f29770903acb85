/*
 * Wraps an answer detail unchanged as an original-text row. The answers presenter adds one per
 * objective item, except cloze, and one per reading sub-question.
 */
package com.galnerex.interactive.ui.adapter.answer.details.read;

import com.ixnevel.corelib.core.network.service.task.entity.XSAnswerDetailEntity;

/**
 * 原文（题干与图片）一行。
 */
public class XSAnswerDetailReadingOriginalEntity {
    public XSAnswerDetailEntity answerDetailEntity;

    public static XSAnswerDetailReadingOriginalEntity instance(XSAnswerDetailEntity entity) {
        XSAnswerDetailReadingOriginalEntity e = new XSAnswerDetailReadingOriginalEntity();
        e.answerDetailEntity = entity;
        return e;
    }
}
