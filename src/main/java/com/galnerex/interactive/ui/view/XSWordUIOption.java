/*
 * Declares the callbacks for a word practice screen that plays the original audio and the
 * learner's recording, records and evaluates speech, and steps through words. Playback calls carry
 * a type that, per stopSound, is 0 for the original sound and 1 for the learner's recording. The
 * evaluation result arrives as an overall score string, its color, and Spanned symbol and content.
 * savaSuccess reports whether next was already pressed, and the remaining calls drive the loading,
 * save, error, storage and re-synthesis dialogs.
 */
package com.galnerex.interactive.ui.view;

import android.text.Spanned;

import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

public interface XSWordUIOption extends IUIOption {


    /**
     * 中间录音动画状态
     * <p>
     * 开始录音
     */
    void timerShow(int mode);


    /**
     * 点击左边播放按钮
     */
    void playSound(long duration, int type);

    /**
     * 单词卡播放按钮变化
     *
     * @param duration 音频时长
     */
    void setAudioDuration(long duration, long recordDuration);

    /**
     * 音频播放完成
     */
    void audioPlayComplete(int type);

    /**
     * 显示录音
     */
    void startEva(String content);

    /**
     * 录音结束
     */
    void stopEva();

    /**
     * 显示选项
     */
    void evaOver(String overall, int colorOverall, Spanned symbol, Spanned content, String sense);

    /*
    * 文字变化
    * */
    void changeText(int current, int size, String content, String sense);

    /**
     * 显示删除的dialog
     */
    void showWorkDeleteDialog();

    /**
     * 保存成功
     *
     * @param isClickNext 是否已点下一个
     */
    void savaSuccess(boolean isClickNext);

    /**
     * 显示文字信息
     */
    void showErrorInfo(String errorInfo);

    /*
    * 开始预览
    * */
    void startPreview(PreviewCacheEntity entity);


     /*
    * 显示loading
    * */
    void showLoadingDialog();

    /*
    * 隐藏loading
    * */
    void dismisLoadingDialog();

    /**
     * 播放停止
     *
     * @param type 0 原音，1 我的录音
     */
    void stopSound(int type);

    /*
    * 关闭保存dialog
    * */
    void dismissSaveDialog();

    /*
    * 恢复状态
    * */
    void RestoreState();

    /*
    * 显示当前是第几次合成
    * */
    void showReEvalNumDialog(int currentTime, int maxTime);

    /*
    * 重新合成成功
    * */
    void reEvalComplete();

    /**
     * 显示存储空间不足的Dialog
     */
    void showNoEnoughSpaceDialog();


}
