/*
 * Score screen shown after a part is submitted, opened through start, which also finishes the
 * caller. onCreate fills the score and its color, the description, the redo note and the next
 * button from the extras. Every exit goes through post, which sends one event on EventBusManager
 * and then finishes. The next button sends 22 or 20 depending on the next-section extra; the back
 * button and the back key send 21.
 */
package com.galnerex.interactive.ui.interactive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.utils.HelpUtils;

/**
 * 题型提交后的得分页。"下一题型"发事件 20（作业详情自动开始下一题型），"返回列表"发事件 21（作业详情刷新），
 * 角色扮演还有下一段时"下一段"发事件 22。
 */
public class ScoreMenuActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_SCORE = "score_menu.score";
    private static final String KEY_CATEGORY = "score_menu.category";
    private static final String KEY_RESULT_ID = "score_menu.result_id";
    private static final String KEY_IS_REDO = "score_menu.is_redo";
    private static final String KEY_COMPLETE_ALL = "score_menu.complete_all";
    private static final String KEY_NEXT_SECTION = "score_menu.next_section";

    /**
     * 打开得分页，提交了的预览页随之关闭
     *
     * @param score         本题型得分
     * @param category      题型
     * @param resultId      作业 id
     * @param isRedo        本次作业为重做
     * @param isCompleteAll 全部题型已完成
     */
    public static void start(Activity activity, int score, String category, String resultId,
                             boolean isRedo, boolean isCompleteAll) {
        // This overload passes hasNextSection false, so the next button offers the next part.
        start(activity, score, category, resultId, isRedo, isCompleteAll, false);
    }

    /**
     * 同上；hasNextSection：角色扮演还有下一段，"下一题型"换成"下一段"
     */
    public static void start(Activity activity, int score, String category, String resultId,
                             boolean isRedo, boolean isCompleteAll, boolean hasNextSection) {
        Intent intent = new Intent(activity, ScoreMenuActivity.class);
        intent.putExtra(KEY_SCORE, score);
        intent.putExtra(KEY_CATEGORY, category);
        intent.putExtra(KEY_RESULT_ID, resultId);
        intent.putExtra(KEY_IS_REDO, isRedo);
        intent.putExtra(KEY_COMPLETE_ALL, isCompleteAll);
        intent.putExtra(KEY_NEXT_SECTION, hasNextSection);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssound_activity_score_menu);
        Intent intent = getIntent();
        // Missing extras fall back to a score of 0 and false flags.
        int score = intent.getIntExtra(KEY_SCORE, 0);
        boolean completeAll = intent.getBooleanExtra(KEY_COMPLETE_ALL, false);
        boolean nextSection = intent.getBooleanExtra(KEY_NEXT_SECTION, false);
        TextView scoreTv = findViewById(R.id.scoreMenuScoreTv);
        scoreTv.setText(String.valueOf(score));
        // The color comes from HelpUtils.getScoreColor for this score.
        scoreTv.setTextColor(HelpUtils.getScoreColor(score));
        TextView descTv = findViewById(R.id.scoreMenuDescTv);
        descTv.setText(completeAll ? R.string.ssound_txt_score_menu_complete_all : R.string.ssound_txt_score_menu_has_next);
        findViewById(R.id.scoreMenuRedoTv).setVisibility(
                intent.getBooleanExtra(KEY_IS_REDO, false) ? View.VISIBLE : View.GONE);
        TextView nextTv = findViewById(R.id.scoreMenuNextTv);
        nextTv.setText(nextSection ? R.string.ssound_txt_score_menu_next_section : R.string.ssound_txt_score_menu_next);
        // When every part is complete the next button is hidden even if nextSection is true,
        // leaving only the way back.
        nextTv.setVisibility(completeAll ? View.GONE : View.VISIBLE);
        nextTv.setOnClickListener(this);
        findViewById(R.id.scoreMenuBackTv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is treated as back to the list; only these two views have this
        // listener.
        if (v.getId() == R.id.scoreMenuNextTv) {
            // The flag is read again from the intent rather than stored in a field.
            boolean nextSection = getIntent().getBooleanExtra(KEY_NEXT_SECTION, false);
            post(nextSection ? 22 : 20);
        } else {
            post(21);
        }
    }

    /**
     * Each exit posts exactly one event and then closes, so the listener of that event runs after
     * this screen is gone.
     */
    private void post(int event) {
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(event));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键与"返回列表"相同
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            post(21);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
