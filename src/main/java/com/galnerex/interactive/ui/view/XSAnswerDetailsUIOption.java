/*
 * Callbacks for an answer-details screen, which shows rows or reports a load error, an unpublished
 * answer or missing audio.
 */
package com.galnerex.interactive.ui.view;

import com.ixnevel.corelib.core.base.uioption.IUIOption;

import java.util.List;

public interface XSAnswerDetailsUIOption extends IUIOption {
    /**
     * 答案详情的各行（行实体的类决定用哪个 delegate），空列表显示暂无数据。
     */
    void showDatas(List<Object> datas);

    void showLoadError();

    /**
     * 老师尚未公布答案，time 为公布时间。
     */
    void showNotPublished(String time);

    void showNoAudio();
}
