package com.galnerex.interactive.ui.view;

import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

/**
 * Callbacks for the dictation screen. They cover sentence progress, tip text, audio playback, the
 * countdown, saving and the switch to preview.
 */
public interface XSDictationUIOption extends IUIOption{
    /**
     * 改变英文文本的显示
     *  @param currentIndex 当前句子index
     * @param total 总共句子
     * @param isFinish 最后一个按钮的位置
     */
    void setViewStr(int currentIndex, int total, boolean isFinish);

    /**
     * 显示错误的dialog
     */
    void showErrorInfo(String errorInfo);

    /**
     * 提示框
     * @param text 要显示的文本
     */
     void setTipText(String text,boolean isShow);

    /**
     * 播放完成
     */
    void playComplete();
    /**
     * 播放音频准备完成
     */
    void playSoundReadyComplete(long time);

    /**
     * 显示倒计时
     */
    void timerShow(int flag);

    /**
     * 开始预览
     */
    void startPreview(PreviewCacheEntity previewCacheEntity);

    /**
     * 显示删除的dialog
     */
    void showWorkDeleteDialog();

    /*
    *缓存就绪
    *
    * */
    void savaSuccess();

    /*
    * 关dialog
    * */
    void dismisDialog();


}
