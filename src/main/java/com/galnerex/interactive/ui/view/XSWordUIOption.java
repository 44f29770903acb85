package com.galnerex.interactive.ui.view;

import android.text.Spanned;

import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

/**
 * Callbacks for the word practice screen: playback, recording, evaluation results, saving, preview
 * and re-synthesis. Times and durations are plain numbers with no unit stated here. Evaluation
 * text arrives already styled as Spanned.
 */
public interface XSWordUIOption extends IUIOption {


    /**
     * 中间录音动画状态
     * <p>
     * 开始录音
     */
    void timerShow(int time);


    /**
     * 点击左边播放按钮
     */
    void playSound(long time, int duration);

    /**
     * 单词卡播放按钮变化
     *
     * @param duration 音频时长
     */
    void setAudioDuration(long current, long duration);

    /**
     * 音频播放完成
     */
    void audioPlayComplete(int duration);

    /**
     * 显示录音
     */
    void startEva(String field);

    /**
     * 录音结束
     */
    void stopEva();

    /**
     * 显示选项
     */
    void evaOver(String result, int totalScore, Spanned recordTxt, Spanned percent, String soundUrl);

    /*
    * 文字变化
    * */
    void changeText(int startTime, int type, String oldText, String newText);

    /**
     * 显示删除的dialog
     */
    void showWorkDeleteDialog();

    /**
     * 保存成功
     *
     * @param isFinish 是否完成
     */
    void savaSuccess(boolean isFinish);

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
     * @param duration 音频时长
     */
    void stopSound(int duration);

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
