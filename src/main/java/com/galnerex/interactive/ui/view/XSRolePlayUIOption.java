/*
 * Declares the callbacks for a role-play practice screen. Most per-item calls pass the index being
 * processed together with its RolePlayItem, for playback, recording readiness, refreshes and
 * evaluation results. A failed evaluation arrives as a code and message, a successful one as a
 * JSONObject. The preview hand-off carries the cache entity, the original items as parcelables, a
 * completion flag, the result id, the category and a time.
 */
package com.galnerex.interactive.ui.view;

import android.os.Parcelable;

import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.galnerex.interactive.ui.adapter.roleplay.RolePlayItem;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * isBtnPause is the only method here that returns a value back to the caller.
 */
public interface XSRolePlayUIOption extends IUIOption {
    /**
     * 显示角色扮演数据
     */
    void showRolePlayData(List<RolePlayItem> data);

    /**
     * 显示段落进度和标题
     */
    void showRolePlayProcess(String centerTitle, int total, int current);

    /**
     * 自动播放按钮是否显示暂停
     */
    boolean isBtnPause();

    /**
     * 播放完成
     */
    void showPlayComplete();

    /**
     * 判断当前是否可以录音
     */
    void makeItemCanVisible(int processing, RolePlayItem item);

    /**
     * 设置当前正在处理的position的状态
     */
    void showEvalResultError(int processing, int code, String msg);

    /**
     * 解析获取到信息
     */
    void showEvalResultOk(int processing, RolePlayItem item, JSONObject result);

    /**
     * 合并音频成功
     */
    void showRolePlayPreview(PreviewCacheEntity previewCacheEntity, ArrayList<? extends Parcelable> originList, boolean complete, String resultId, String category, long time);

    /**
     * 段落播放完成
     */
    void showPlayItemComplete(int processing, RolePlayItem item);

    /**
     * 显示当前的第几个在播放
     */
    void showItemPlaying(int processing, RolePlayItem item);

    /**
     * 显示播放刷新
     */
    void showRefreshItem(int processing, RolePlayItem item);

    /**
     * 显示底部中间的文字
     */
    void showCenterTitle(String text);

    /**
     * 续练角色
     */
    void showContinueRoleDialog(String text);


    /***
     * 显示当前是第几次合成
     * */
    void showReEvalNumDialog(int currentTime, int maxTime);

    /**
     * 重新合成成功
     */
    void reEvalComplete();
}
