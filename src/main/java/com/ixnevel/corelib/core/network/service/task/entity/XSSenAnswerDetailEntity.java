/*
 * Its ContentBean adds nothing to the word ContentBean, so sentence answers parse exactly like
 * word answers.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

/**
 * 句子朗读的答案详情（Gson 对象）：原句、原音与我的最佳作答，字段与单词的相同。
 */
public class XSSenAnswerDetailEntity {

    public static class ContentBean extends XSWordsAnswerDetailEntity.ContentBean {
    }
}
