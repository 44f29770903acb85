/*
 * Ties one role-play sentence to the answers presenter. On creation it also writes the sentence's
 * display text into the sentence object itself: the text colored by word scores from its quality
 * JSON, or the plain sentence when that yields nothing.
 */
package com.galnerex.interactive.ui.adapter.answer.details.roleplay;

import com.ixnevel.corelib.core.network.service.task.entity.XSRolePlayAnswerDetailEntity;
import com.galnerex.interactive.ui.presenter.XSAnswerDetailsPresenter;
import com.galnerex.interactive.ui.utils.HelpUtils;

import org.json.JSONObject;

/**
 * 角色扮演答案详情的一句。
 */
public class SentenceBeanEntity {
    public XSRolePlayAnswerDetailEntity.ContentBean.SectionBean.SentenceBean data;
    public XSAnswerDetailsPresenter parent;

    public static SentenceBeanEntity instance(XSAnswerDetailsPresenter presenter,
                                              XSRolePlayAnswerDetailEntity.ContentBean.SectionBean.SentenceBean data) {
        SentenceBeanEntity e = new SentenceBeanEntity();
        e.data = data;
        e.parent = presenter;
        // 有评测结果时按单词得分上色，否则显示原句
        CharSequence span = null;
        try {
            // Any exception from parsing the quality string or building the colored text is only
            // logged. span then stays null and the fallback below is used.
            span = HelpUtils.getTextWithColorByParagraphV1(new JSONObject(data.getQuality()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        data.spannableString = span == null ? data.getAstring() : span;
        return e;
    }
}
