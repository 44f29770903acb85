/*
 * Runs a role-play speaking exercise. loadData reads a JobCacheEntity from the intent, parses its
 * dataJson into content, section and sentence lists, and uses the saved cache and lastPosition to
 * choose the section to show. Four indices (content, section, sentence, role) are shared by every
 * step: the section gives the items shown, the sentence index walks through them while audio plays
 * or the learner records, and the role index picks which speaker the learner plays. Auto mode
 * plays each sentence's audio in turn; human mode records and scores the learner's lines through
 * XSSoundEngineHelper and plays the other lines, or skips them when fast read is on. When every
 * role of a section is done the preview is shown, and nextRolePlayQuestion moves to the next
 * section; in practice mode each score is appended to a JSON cache that goes to the preview.
 */
package com.galnerex.interactive.ui.presenter;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.constraint.ResultBody;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.evaluation.EvalEntity;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper.ReEvalNumListener;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper.XSSoundCallBack;
import com.ixnevel.corelib.core.network.service.task.entity.XSRolePlayEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSRolePlayEntity.ContentBean;
import com.ixnevel.corelib.core.network.service.task.entity.XSRolePlayEntity.ContentBean.SectionBean;
import com.ixnevel.corelib.core.network.service.task.entity.XSRolePlayEntity.ContentBean.SectionBean.SentenceBean;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.TimeUtil;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.core.CacheEntity;
import com.galnerex.interactive.ui.adapter.roleplay.RolePlayItem;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.interactive.ui.view.XSRolePlayUIOption;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReEvalNumListener so the evaluation engine can report re-evaluation counts back
 * through reEvalNum and reEvalComplete.
 */
public class XSRolePlayPresenter extends XSCommonPresenter<XSRolePlayUIOption> implements ReEvalNumListener {
    private static final int TYPE_AUTO_PLAY = 0;
    private static final int TYPE_HUMAN_PLAY = 1;
    /**
     * Starts in auto mode; only switchAutoPlay and switchHumanPlay change it, and the audio
     * callbacks read it to decide whether to play on or record next.
     */
    private int playType = TYPE_AUTO_PLAY;
    private JobCacheEntity localEntity;
    private XSRolePlayEntity mXsRolePlayEntity;
    /**
     * indexContent and indexSection select the current section, indexSentence is the position in
     * mCurrRolePlayItems, and indexRole is the position in mCurrRoleTitleList.
     */
    private int indexContent, indexSection, indexSentence, indexRole;
    /**
     * Counts sections across all contents, not sentences; it is the denominator of the progress
     * shown by notifyShowProcess.
     */
    private int totalSize;
    private String mCategory;
    private String mResultId;
    /**
     * Gets one JSON entry per evaluation result in practice mode and is serialized into
     * PreviewCacheEntity.cacheJson for the preview.
     */
    private JSONArray cacheArr = new JSONArray();
    private String startDate;
    private String mCurrSectionName;
    /**
     * Wall-clock milliseconds taken in loadData; notifyShowRolePlayPreview turns the time since
     * then into seconds spent.
     */
    private long start;
    private boolean isPractice;
    /**
     * isPause is read in the audio completion callback to stop the play chain; isFastRead makes
     * human mode skip playback of lines the learner does not record.
     */
    private boolean isFastRead, isPause;
    private List<String> mCurrRoleTitleList;
    private final IJKAudioRecorder ijkAudioPlayer;
    private final XSSoundEngineHelper mEvalEngine;
    private String currRoleInfo;
    private ArrayList<RolePlayItem> mCurrRolePlayItems;

    public String getCurrRoleInfo() {
        return currRoleInfo;
    }

    public XSRolePlayPresenter() {
        super();
        // The player comes from getInstance while the engine is created per presenter; onDestroy
        // pauses and unregisters the player and deletes the engine.
        ijkAudioPlayer = IJKAudioRecorder.getInstance();
        mEvalEngine = XSSoundEngineHelper.newInstance();
        initListener();
    }

    private void initListener() {
        mEvalEngine.setReEvalNumListener(this);
        // Registers this presenter for re-evaluation callbacks and sets the engine's evaluation
        // limit to 2.
        mEvalEngine.setEvalLimitNum(2);
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Without an entity the method returns early and mXsRolePlayEntity stays null, so the
        // methods that read the content lists depend on this load having succeeded.
        localEntity = IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).getEntity(JobCacheEntity
                .class);
        if (localEntity == null) {
            return;
        }
        startDate = TimeUtil.getCurrentDateForAnalytics();
        start = System.currentTimeMillis();
        String title = localEntity.title;
        if (!TextUtils.isEmpty(title)) {
            notifyShowTitle(title);
        }
        isPractice = localEntity.isPractice;
        String json = localEntity.dataJson;
        // If dataJson cannot be parsed nothing is shown and the indices keep their old values.
        XSRolePlayEntity tempEntity = XSRolePlayEntity.objectFromData(json);
        if (tempEntity != null) {
            mXsRolePlayEntity = tempEntity;
            performCategoryAndId();
            totalSize = getTotalSize();
            LogUtils.error("total size " + totalSize);
            // Reset first because performCheckIdCompletedAll, called inside the condition below,
            // writes indexContent and indexSection as a side effect.
            resetIndex();
            String cacheJson = localEntity.cacheJson;
            int lastPosition = localEntity.lastPosition;
            // The first branch runs when HelpUtils.isAnswerCompleteForRolePlay returns true or
            // when lastPosition maps to no section; because of short-circuit evaluation
            // lastPosition is not examined at all when the first test is true.
            if (HelpUtils.isAnswerCompleteForRolePlay(mXsRolePlayEntity, cacheJson)
                    || !firstLoadCheckIsComplete(localEntity.lastPosition)) {
                //cache 验证不成功，重置参数到初始状态
                resetIndex();
                // Moves the indices to the first section that has a sentence with no cache entry,
                // so work resumes where it stopped.
                initLastPosition(cacheJson);
                // The toast appears only when the resume point is past the very first section,
                // e.g. content 0 section 2, or any section of content 1.
                if ((indexContent == 0 && indexSection > 0) || (indexContent > 0)) {
                    ToastUtils.showCenterToast("已经保存上次答题记录，继续答题吧");
                }
                //初始化当前角色显示内容
                initCurrRolePlayItems();
                if (mCurrRolePlayItems != null) {
                    notifyShowRolePlayData(mCurrRolePlayItems);
                    notifyShowProcess();
                }
            } else {
                // When the cache is empty, an empty JSON array, or CacheEntity.hasClickNext
                // reports no next click, the position found from lastPosition is dropped and the
                // cache alone decides where to resume.
                if (TextUtils.isEmpty(cacheJson) || TextUtils.equals("[]", cacheJson) ||
                        !CacheEntity.hasClickNext(cacheJson)) {
                    resetIndex();
                    initLastPosition(cacheJson);
                    if ((indexContent == 0 && indexSection > 0) || (indexContent > 0)) {
                        ToastUtils.showCenterToast("已经保存上次答题记录，继续答题吧");
                    }
                    initCurrRolePlayItems();
                    if (mCurrRolePlayItems != null) {
                        notifyShowRolePlayData(mCurrRolePlayItems);
                        notifyShowProcess();
                    }
                } else {
                    // Here the indices are the ones performCheckIdCompletedAll derived from
                    // lastPosition, and that section's items are refilled with the saved results
                    // before the preview opens.
                    initCurrRolePlayItems();
                    fillCacheData(cacheJson);
                    boolean hasNext = hasNextRolePlayQuestion();
                    // The preview is opened at once with the restored results; isComplete is true
                    // when no later section exists.
                    notifyShowRolePlayPreview(mCurrRolePlayItems, !hasNext);
                    //如果有下一题，将有下一题的地方的数据刷新出来
                    if (hasNext && mCurrRolePlayItems != null) {
                        notifyShowRolePlayData(mCurrRolePlayItems);
                        notifyShowProcess();
                    }
                }
            }
        }
    }

    /**
     * 如果后台切回前台判断数据直接跳转报告页面
     */
    public void jumpNextPagerBySwitchFront() {
        boolean sure = true;
        // Reads mCurrRolePlayItems directly, so loadData must have built it first; an empty list
        // leaves sure true and the preview is shown.
        for (int i = 0; i < mCurrRolePlayItems.size(); i++) {
            RolePlayItem rolePlayItem = mCurrRolePlayItems.get(i);
            if (TextUtils.isEmpty(rolePlayItem.evalJsonStr)) {
                sure = false;
                break;
            }
        }
        if (sure) {
            notifyShowRolePlayPreview(mCurrRolePlayItems, !hasNextRolePlayQuestion());
        }
    }

    //索引清零
    private void resetIndex() {
        indexContent = 0;
        indexSection = 0;
        indexSentence = 0;
        indexRole = 0;
    }

    //定位到第一个未完成的indexContent,indexSection
    private void initLastPosition(String cache) {
        // The map is keyed by sentence id; e.g. if section 0 ids are all present and section 1
        // lacks one id, the indices become content 0, section 1.
        HashMap<String, Boolean> dataMap = HelpUtils.getMapFromCache(cache, "isPreview");
        if (dataMap != null) {
            int indexContentTemp = 0;
            for (ContentBean contentBean : mXsRolePlayEntity.getContent()) {
                int indexSectionTemp = 0;
                for (SectionBean sectionBean : contentBean.getSection()) {
                    for (SentenceBean sentenceBean : sectionBean.getSentence()) {
                        String id = sentenceBean.getId();
                        if (!dataMap.containsKey(id)) {
                            //说明没有做
                            indexContent = indexContentTemp;
                            indexSection = indexSectionTemp;
                            // Stops at the first missing id; if every id is present, or the map is
                            // null, the indices keep their earlier values.
                            return;
                        }
                    }
                    indexSectionTemp++;
                }
                indexContentTemp++;
            }
        }
    }

    /**
     * 填充缓存数据
     */
    private void fillCacheData(String cacheJson) {
        // Cache entries are matched to items by msgId; items with no entry keep their empty state.
        Map<String, CacheEntity> dataMap = CacheEntity.objectFromListData(cacheJson);
        if (dataMap != null) {
            for (RolePlayItem rolePlayItem : mCurrRolePlayItems) {
                String msgId = rolePlayItem.msgId;
                CacheEntity cacheEntity = dataMap.get(msgId);
                if (cacheEntity != null) {
                    String quality = cacheEntity.getQuality();
                    rolePlayItem.evalJsonStr = quality;
                    String tokenId = HelpUtils.getEvalTokenId(quality);
                    // The local recording path and the network audio URL are set only when the
                    // stored quality JSON yields a token id, so items without one can show a score
                    // but have no playback.
                    if (!TextUtils.isEmpty(tokenId)) {
                        rolePlayItem.myMsgAudio = FileUtil.getRecordPath(tokenId);
                        rolePlayItem.myMsgNetAudio = HelpUtils.getAudioUrl(quality);
                    }
                }
            }
        }
    }

    /**
     * 检查是否全部完成
     */
    public boolean firstLoadCheckIsComplete(int lastPosition) {
        return performCheckIdCompletedAll(lastPosition);
    }

    /**
     * lastPosition counts sentences; sections are summed until the total reaches it. With sections
     * of 3 and 4 sentences and lastPosition 5: 3 < 5, then 7 >= 5, giving content 0, section 1 and
     * true. Zero, a negative value, or a count beyond all sentences returns false.
     */
    public boolean performCheckIdCompletedAll(int lastPosition) {
        if (lastPosition > 0) {
            List<ContentBean> contents = mXsRolePlayEntity.getContent();
            if (contents == null) {
                return false;
            }
            int indexContentTemp = 0;
            int totalSize = 0;
            int currCount;
            for (ContentBean contentBean : contents) {
                List<SectionBean> sections = contentBean.getSection();
                if (sections == null) {
                    indexContentTemp++;
                    continue;
                }
                int indexSectionTemp = 0;
                for (SectionBean sectionBean : sections) {
                    List<SentenceBean> sentences = sectionBean.getSentence();
                    // Sections may be null and are skipped, but each section's sentence list is
                    // read without a null check.
                    currCount = sentences.size();
                    totalSize += currCount;
                    if (totalSize >= lastPosition) {
                        indexContent = indexContentTemp;
                        indexSection = indexSectionTemp;
                        return true;
                    }
                    indexSectionTemp++;
                }
                indexContentTemp++;
            }
            return false;
        } else {
            return false;
        }
    }

    //返回上次完成的indexContent,indexSection
    private void initLastPosition(int lastPosition) {
        if (lastPosition > 0) {
            int totalSize = 0;
            int indexContentTemp = 0;
            List<ContentBean> contents = mXsRolePlayEntity.getContent();
            if (contents == null) {
                return;
            }
            int totalSizeContent = contents.size() - 1;
            for (ContentBean contentBean : contents) {
                List<SectionBean> sections = contentBean.getSection();
                if (sections == null) {
                    indexContentTemp++;
                    continue;
                }
                int totalSizeSection = sections.size() - 1;
                int indexSectionTemp = 0;
                for (SectionBean sectionBean : sections) {
                    List<SentenceBean> sentences = sectionBean.getSentence();
                    int currCount = sentences.size();
                    totalSize += currCount;
                    if (totalSize >= lastPosition || (totalSizeSection == indexSectionTemp && indexContentTemp == totalSizeContent)) {
                        indexContent = indexContentTemp;
                        if (totalSize == lastPosition) {
                            //如果防止越界+1
                            indexSectionTemp++;
                            if (indexSectionTemp > totalSizeSection) {
                                indexContent++;
                                indexSection = 0;
                                return;
                            } else {
                                indexSection = indexSectionTemp;
                                return;
                            }
                        } else {
                            indexSection = indexSectionTemp;
                            return;
                        }
                    }
                    indexSectionTemp++;
                }
                indexContentTemp++;
            }
        }
    }

    /**
     * 初始化当前题目的角色扮演数据
     */
    private void initCurrRolePlayItems() {
        // Fetches by index with no range check, so indexContent and indexSection must already
        // point to an existing section.
        List<ContentBean> contents = mXsRolePlayEntity.getContent();
        if (contents == null) {
            return;
        }
        ContentBean contentBean = contents.get(indexContent);
        List<SectionBean> sections = contentBean.getSection();
        SectionBean sectionBean = sections.get(indexSection);
        String sectionName = sectionBean.getSection_name();
        if (TextUtils.isEmpty(sectionName)) {
            // A section with no name falls back to the generic role-play title string for the
            // progress header.
            sectionName = XSResourceUtil.getString(R.string.ssound_txt_interactive_role_play_title);
        }
        mCurrSectionName = sectionName;
        List<SentenceBean> sentences = sectionBean.getSentence();
        // Roles are listed in order of first appearance: sentences by A, B, A, B give [A, B], so
        // indexRole 0 is A.
        mCurrRoleTitleList = getRoleTitleList(sentences);
        // indexRole must be below the number of distinct roles; callers reset it to 0 before
        // switching sections.
        currRoleInfo = mCurrRoleTitleList.get(indexRole);
        LogUtils.error("current role  " + currRoleInfo);
        mCurrRolePlayItems = formatToRolePlayDatas(sentences);
    }

    @NonNull
    private List<String> getRoleTitleList(List<SentenceBean> sentences) {
        List<String> listRoles = new ArrayList<>();
        for (SentenceBean sentenceBean : sentences) {
            String role = sentenceBean.getRole();
            if (!listRoles.contains(role)) {
                listRoles.add(role);
            }
        }
        return listRoles;
    }

    /**
     * content_id is the sentence's position inside its section, starting at 0, and each item also
     * gets this presenter.
     */
    private ArrayList<RolePlayItem> formatToRolePlayDatas(List<SentenceBean> sentences) {
        ArrayList<RolePlayItem> rolePlayItems = new ArrayList<>();
        int content_id = 0;
        RolePlayItem rolePlayItem;
        for (SentenceBean sentenceBean : sentences) {
            rolePlayItem = RolePlayItem.instance(this, sentenceBean, content_id);
            rolePlayItems.add(rolePlayItem);
            content_id++;
        }
        return rolePlayItems;
    }

    /**
     * Adds up section counts only; contents with a null section list add nothing.
     */
    private int getTotalSize() {
        int totalSizeTemp = 0;
        List<ContentBean> contents = mXsRolePlayEntity.getContent();
        if (contents != null) {
            for (ContentBean contentBean : contents) {
                List<SectionBean> sections = contentBean.getSection();
                if (sections != null) {
                    totalSizeTemp += sections.size();
                }
            }
        }
        return totalSizeTemp;
    }

    private void notifyShowRolePlayData(List<RolePlayItem> data) {
        if (isAttached()) {
            mUIOption.showRolePlayData(data);
        }
    }

    private void notifyShowTitle(String title) {
        if (isAttached()) {
            mUIOption.showCenterTitle(title);
        }
    }

    /**
     * 从第一句开始播放
     */
    private void firstRolePlay() {
        // Restarting from sentence 0 means the whole section is played again, not just the rest.
        indexSentence = 0;
        startRolePlay();
    }

    public void reRolePlay() {
        // Replay always forces auto mode first, so the completion callback chains to the next
        // sentence and does not start recording.
        switchAutoPlay();
        firstRolePlay();
    }

    /**
     * 开始播放
     */
    public void startRolePlay() {
        if (mCurrRolePlayItems != null) {
            // indexSentence must be inside the list here, because get throws past the end.
            RolePlayItem rolePlayItem = mCurrRolePlayItems.get(indexSentence);
            performRolePlayAudioItem(rolePlayItem);
        }
    }

    private void performRolePlayAudioItem(final RolePlayItem rolePlayItem) {
        //正式阅读模式快速阅读
        if (isHumanPlay() && isFastRead()) {
            startNextRoleRecord();
        } else {
            notifyShowPlaying(rolePlayItem);
            // Marks the item as playing before audio starts; the callback below clears the mark
            // and decides what runs next.
            playWithUrl(rolePlayItem.msgAudio, new AudioStateCallback() {
                @Override
                public void audioPlayComplete() {
                    //需要加暂停判断
                    if (!isPause() && isAttached()) {
                        notifyPlayItemComplete(rolePlayItem);
                        // Auto mode moves on only while the view reports its pause button shown;
                        // otherwise playback stops after this sentence.
                        if (isAutoPlay() && isPauseButtonShown()) {
                            nextAutoRolePlayItem();
                        } else if (isHumanPlay()) {
                            startNextRoleRecord();
                        }
                    }
                }

                @Override
                public void audioPlayError() {
                    //continue play
                    audioPlayComplete();
                }

                @Override
                public void audioUrlDuration(long length) {

                }
            });
        }
    }

    //播放下一句
    private void nextAutoRolePlayItem() {
        indexSentence++;
        int currSentenceCount = mCurrRolePlayItems.size();
        if (indexSentence < currSentenceCount) {
            RolePlayItem rolePlayItem = mCurrRolePlayItems.get(indexSentence);
            performRolePlayAudioItem(rolePlayItem);
        } else {
            //播放完毕页面交互
            indexSentence = currSentenceCount - 1;
            notifyPlayComplete();
        }
    }

    private void notifyPlayItemComplete(RolePlayItem rolePlayItem) {
        if (isAttached()) {
            rolePlayItem.isPlaying = false;
            // The UI is refreshed at the item's position in the current list, found by indexOf.
            int position = mCurrRolePlayItems.indexOf(rolePlayItem);
            mUIOption.showRefreshItem(position, rolePlayItem);
        }
    }

    private void notifyPlayComplete() {
        if (isAttached()) {
            mUIOption.showPlayComplete();
        }
    }

    /**
     * 对话是否是自动朗读
     *
     * @return true 是自动朗读 false 正式朗读
     */
    public boolean isAutoPlay() {
        return playType == TYPE_AUTO_PLAY;
    }

    public boolean isHumanPlay() {
        return playType == TYPE_HUMAN_PLAY;
    }

    private void switchAutoPlay() {
        playType = TYPE_AUTO_PLAY;
    }

    private void switchHumanPlay() {
        playType = TYPE_HUMAN_PLAY;
    }

    private void notifyShowPlaying(RolePlayItem rolePlayItem) {
        if (isAttached()) {
            rolePlayItem.isPlaying = true;
            mUIOption.showItemPlaying(mCurrRolePlayItems.indexOf(rolePlayItem), rolePlayItem);
        }
    }

    private void notifyShowRefreshItem(RolePlayItem rolePlayItem) {
        if (isAttached()) {
            mUIOption.showRefreshItem(mCurrRolePlayItems.indexOf(rolePlayItem), rolePlayItem);
        }
    }

    private boolean isPauseButtonShown() {
        // False whenever the view is detached, which also stops auto playback from going on.
        return isAttached() && mUIOption.isBtnPause();
    }

    @WorkerThread
    public void playWithUrl(String url, @NonNull final AudioStateCallback callback) {
        // Playback is started and the callback registered right after; the shared player reports
        // completion or error to that callback.
        ijkAudioPlayer.onPlay(true, url);
        ijkAudioPlayer.regist(callback);
    }

    @Override
    protected void onDestroy() {
        // Stops audio and deletes the engine after the base cleanup, so no callback keeps using
        // the player after destroy.
        super.onDestroy();
        ijkAudioPlayer.pausePlaying();
        ijkAudioPlayer.unregist();
        mEvalEngine.deleteEngine();
    }

    /**
     * 是否是第二个角色
     */
    public boolean isSecondRole() {
        return indexRole > 0;
    }

    public boolean isAudioPlaying() {
        // Only counts as playing in auto mode; in human mode the check is always false whatever
        // the player is doing.
        return isAutoPlay() && ijkAudioPlayer.isPlaying();
    }


    /*====================================================================*/
    /*===========================角色扮演开始==============================*/
    /*====================================================================*/

    /**
     * 角色扮演正式开始 impl 开启人机对话功能
     */
    public void startFormalRolePlay() {
        // Auto playback is paused first so the partner audio does not overlap the learner's first
        // line.
        if (isAudioPlaying()) {
            //暂停播放
            handlePausePlay();
        }
        switchHumanPlay();
        //从0开始
        indexSentence = 0;
        RolePlayItem rolePlayItem = getCurrentRoleItem();
        if (rolePlayItem != null) {
            startHumanRecord(rolePlayItem);
        }
    }

    private void performRolePlayItem(final RolePlayItem rolePlayItem) {
        // Lines for which isMe is true are recorded and scored; any other line is played, and its
        // completion moves on through startNextRoleRecord.
        if (rolePlayItem.isMe()) {
            //开启评测
            startRoleRecord(rolePlayItem);
        } else {
            performRolePlayAudioItem(rolePlayItem);
        }
    }

    /**
     * 人机开始入口
     *
     * @param rolePlayItem 需要播放的数据
     */
    public void startHumanRecord(RolePlayItem rolePlayItem) {
        if (isAttached()) {
            performRolePlayItem(rolePlayItem);
        }
    }

    /**
     * 停止录音
     */
    public void stopRoleRecord() {
        mEvalEngine.stopRecord();
    }

    /**
     * 开启下一句录音
     */
    public void startNextRoleRecord() {
        // Advances one sentence; past the end the index stays there, so getCurrentRoleItem returns
        // null until startFormalRolePlay resets it.
        indexSentence++;
        int currSentenceCount = mCurrRolePlayItems.size();
        if (indexSentence < currSentenceCount) {
            //开启录音
            RolePlayItem rolePlayItem = getCurrentRoleItem();
            if (rolePlayItem != null) {
                startHumanRecord(rolePlayItem);
            }
        } else {
            LogUtils.error("change next role");
            // After the last sentence the next role is taken: with roles [A, B], finishing as A
            // gives indexRole 1 and the continue dialog for B; finishing as B gives 2 and the
            // preview.
            indexRole++;
            int rolePlayTextSize = mCurrRoleTitleList.size();
            if (indexRole < rolePlayTextSize) {
                //切换角色
                currRoleInfo = mCurrRoleTitleList.get(indexRole);
                //下一个角色 dialog
                notifyNextRoleDialog(currRoleInfo);
            } else {
                // Every role has finished this section, so the preview opens and is marked
                // complete when no later section exists.
                LogUtils.error("role play complete!");
                //角色扮演结束
                notifyShowRolePlayPreview(mCurrRolePlayItems, !hasNextRolePlayQuestion());
            }
        }
    }

    private void notifyShowProcess() {
        if (isAttached()) {
            List<ContentBean> contents = mXsRolePlayEntity.getContent();
            int curr = 0;
            // Progress counts whole sections before the current one: contents with 2 and 3
            // sections, at content 1 section 1, give 2 + 1 = 3 of totalSize 5.
            for (int i = 0; i < indexContent; i++) {
                ContentBean contentBean = contents.get(i);
                List<SectionBean> sections = contentBean.getSection();
                int sizeTemp = sections.size();
                curr += sizeTemp;
            }
            curr += indexSection;
            mUIOption.showRolePlayProcess(mCurrSectionName, totalSize, curr);
        }
    }

    /**
     * 是否有下一题
     */
    public boolean hasNextRolePlayQuestion() {
        // Only checks the indices and changes nothing: true when the current content has a later
        // section or a later content exists.
        boolean value = false;
        List<ContentBean> contents = mXsRolePlayEntity.getContent();
        ContentBean contentBean = contents.get(indexContent);
        List<SectionBean> sections = contentBean.getSection();
        int sizeTemp = sections.size();
        //判断是否是最后一题
        if (indexSection + 1 < sizeTemp) {
            //切换题目
            LogUtils.error("role play data refreshed indexSection ++");
            value = true;
        } else {
            int sizeTempContent = contents.size();
            if (indexContent + 1 < sizeTempContent) {
                //切换题目
                LogUtils.error("role play data refreshed indexContent ++");
                value = true;
            } else {
                LogUtils.error("role play complete!");
            }
        }
        return value;
    }

    public void nextRolePlayQuestion() {
        List<ContentBean> contents = mXsRolePlayEntity.getContent();
        ContentBean contentBean = contents.get(indexContent);
        List<SectionBean> sections = contentBean.getSection();
        // Moves to the next section of the same content, resetting sentence and role so the new
        // section starts from its first speaker.
        indexSection++;
        int totalSize = sections.size();
        if (indexSection < totalSize) {
            // 刷新下一道题目
            indexSentence = 0;
            indexRole = 0;
            initCurrRolePlayItems();
            notifyShowRolePlayData(mCurrRolePlayItems);
            notifyShowProcess();
        } else {
            // Otherwise goes to section 0 of the next content; past the last content the indices
            // move but nothing is redrawn, and hasNextRolePlayQuestion reports beforehand whether
            // a next section exists.
            indexContent++;
            int totalSizeContent = contents.size();
            if (indexContent < totalSizeContent) {
                indexSentence = 0;
                indexRole = 0;
                indexSection = 0;
                initCurrRolePlayItems();
                notifyShowRolePlayData(mCurrRolePlayItems);
                notifyShowProcess();
            }
        }
    }

    private PreviewCacheEntity getPreviewEntity() {
        PreviewCacheEntity previewCacheEntity = new PreviewCacheEntity();
        // Most fields are copied from the loaded entity, while cacheJson comes from the results
        // collected in this session and startDate from loadData.
        previewCacheEntity.resultId = localEntity.resultId;
        previewCacheEntity.category = localEntity.category;
        previewCacheEntity.dataJson = localEntity.dataJson;
        previewCacheEntity.cacheJson = cacheArr.toString();
        previewCacheEntity.fullName = localEntity.fullName;
        previewCacheEntity.lessionsId = localEntity.lessionsId;
        previewCacheEntity.unitId = localEntity.unitId;
        previewCacheEntity.startDate = startDate;
        return previewCacheEntity;
    }

    private void performCategoryAndId() {
        mCategory = mXsRolePlayEntity.getCategory();
        mResultId = localEntity.resultId;
    }

    private void notifyShowRolePlayPreview(ArrayList<? extends Parcelable> datas, boolean isComplete) {
        if (isAttached()) {
            // A preview cache entity is passed only in practice mode; otherwise the UI gets null.
            PreviewCacheEntity previewCacheEntity = isPractice() ? getPreviewEntity() : null;
            // Whole seconds since loadData, truncated: 125400 ms gives 125.
            long consume = (System.currentTimeMillis() - start) / 1000;
            mUIOption.showRolePlayPreview(previewCacheEntity, datas, isComplete, mResultId,
                    mCategory, consume);
        }
    }

    public boolean isPractice() {
        return isPractice;
    }

    private void notifyNextRoleDialog(String roleInfo) {
        if (isAttached()) {
            mUIOption.showContinueRoleDialog(roleInfo);
        }
    }

    public void changeCache(JSONObject resultJson, String contentId) {
        try {
            List<JSONObject> objs = new ArrayList<>();
            // Builds the new entry once, then rebuilds the array so that any entry whose
            // content_id equals contentId is replaced; if none matches, the array keeps its
            // contents and nothing is added.
            JSONObject newObj = HelpUtils.setCache(contentId, String.valueOf(HelpUtils.getScore(resultJson)),
                    resultJson.toString());
            for (int i = 0; i < cacheArr.length(); i++) {
                // Each element is read back as a string and parsed again, so entries put in as
                // JSONObject and entries put in as strings are both handled.
                JSONObject itemObj = new JSONObject(cacheArr.optString(i));
                String content_id = itemObj.optString("content_id");
                if (TextUtils.equals(content_id, contentId)) {
                    objs.add(newObj);
                } else {
                    objs.add(itemObj);
                }
            }
            JSONArray lastCacheArr = new JSONArray();
            for (JSONObject obj : objs) {
                lastCacheArr.put(obj);
            }
            // The array is swapped only after every entry parsed; a JSONException leaves the old
            // cacheArr in place.
            this.cacheArr = lastCacheArr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 角色扮演录音
     *
     * @param rolePlayItem 数据
     */
    public void startRoleRecord(final RolePlayItem rolePlayItem) {
        String msg = rolePlayItem.msg;
        // An item with empty text is not recorded and its flags stay as they were.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        rolePlayItem.isStartRecording = true;
        // The evaluation request is built from the sentence text; recordTime is the item's own
        // recording limit, captured for the buffer callback.
        EvalEntity preInstance = EvalEntity.newPreInstance(msg);
        final long recordTime = rolePlayItem.recordTime;
        rolePlayItem.isEvalError = false;
        mEvalEngine.setSoundCallBack(new XSSoundCallBack() {
            // Shadows the presenter's start field; it holds the time recording began, set in
            // onStartRecord.
            long start;

            @Override
            public void onReady() {

            }

            @Override
            public void onResult(JSONObject object) {
                // msg here is the captured sentence text, not an engine message.
                LogUtils.error(msg + "   " + object.toString());
                rolePlayItem.isStartRecording = false;
                notifyEvalResultOk(rolePlayItem, object);
                // Only practice mode keeps results; each result is appended, keyed by the item's
                // msgId.
                if (isPractice) {
                    JSONObject cacheObj = HelpUtils.setCache(rolePlayItem.msgId, String.valueOf
                                    (HelpUtils.getScore(object)),
                            object.toString());
                    cacheArr.put(cacheObj);
                }
            }

            @Override
            public void onError(int error, String msg) {

            }

            @Override
            public void onUpdateVolume(int volume) {

            }

            @Override
            public void onEnd(ResultBody resultBody) {
                int code = resultBody.getCode();
                rolePlayItem.isStartRecording = false;
                // onEnd marks the item as failed and passes the result code; notifyEvalResultError
                // shows nothing when that code is 0, and the text sent is the sentence itself.
                rolePlayItem.isEvalError = true;
                notifyEvalResultError(rolePlayItem, code, msg);
            }

            @Override
            public void onRecordStop() {

            }

            @Override
            public void onStartRecord() {
                start = System.currentTimeMillis();
            }

            @Override
            public void onRecordingBuffer(byte[] audioData, int size) {
                // Each buffer checks elapsed time against recordTime: with recordTime 8000, a
                // buffer at 8001 ms stops the recording.
                long delta = System.currentTimeMillis() - start;
                if (delta > recordTime) {
                    //达到最大录音时长
                    stopRoleRecord();
                }
            }
        });
        //可见
        mUIOption.makeItemCanVisible(mCurrRolePlayItems.indexOf(rolePlayItem), rolePlayItem);
        // The callback is set before recording starts so no engine event goes to the previous
        // item's callback.
        mEvalEngine.startRecord(preInstance);
    }

    private void notifyEvalResultOk(RolePlayItem rolePlayItem, JSONObject object) {
        if (isAttached()) {
            rolePlayItem.evalJson = object;
            rolePlayItem.evalJsonStr = object.toString();
            String tokenId = object.optString("tokenId");
            // The local path is empty when the result has no tokenId, while the network URL is
            // taken from the result JSON either way.
            rolePlayItem.myMsgAudio = TextUtils.isEmpty(tokenId) ? "" : FileUtil.getRecordPath(tokenId);
            rolePlayItem.myMsgNetAudio = HelpUtils.getAudioUrl(object.toString());
            int index = mCurrRolePlayItems.indexOf(rolePlayItem);
            mUIOption.showEvalResultOk(index, rolePlayItem, object);
        }
    }

    private void notifyEvalResultError(RolePlayItem rolePlayItem, int error, String msg) {
        // Code 0 is not shown as an error, and nothing is shown if the view is detached.
        if (error != 0 && isAttached()) {
            int index = mCurrRolePlayItems.indexOf(rolePlayItem);
            mUIOption.showEvalResultError(index, error, msg);
        }
    }

    /**
     * 暂停播放
     */
    public void handlePausePlay() {
        RolePlayItem rolePlayItem = getCurrentRoleItem();
        if (rolePlayItem != null) {
            // The playing mark is cleared even when the player is already idle, but the pause and
            // item refresh happen only while audio is playing.
            rolePlayItem.isPlaying = false;
            if (ijkAudioPlayer.isPlaying()) {
                ijkAudioPlayer.pausePlaying();
                notifyShowRefreshItem(rolePlayItem);
            }
        }
    }

    /**
     * 继续播放
     */
    public void handleContinuePlay() {
        RolePlayItem rolePlayItem = getCurrentRoleItem();
        if (rolePlayItem != null) {
            // Resuming plays the current sentence through startRolePlay, which calls onPlay on
            // that item's audio URL again.
            rolePlayItem.isPlaying = true;
            notifyShowRefreshItem(rolePlayItem);
            startRolePlay();
        }
    }

    @Nullable
    private RolePlayItem getCurrentRoleItem() {
        // Returns null when no items are loaded or indexSentence has moved past the last item.
        return (mCurrRolePlayItems != null && indexSentence < mCurrRolePlayItems.size()) ? mCurrRolePlayItems.get
                (indexSentence) :
                null;
    }

    /**
     * 设置为暂停状态
     */
    public void performToPause() {
        // Only sets the flag; the audio already playing goes on, and the completion callback then
        // stops the chain.
        isPause = true;
    }

    /**
     * 是否是暂停状态
     */
    public boolean isPause() {
        return isPause;
    }

    /**
     * 取消暂停状态
     */
    public void performToContinue() {
        isPause = false;
    }

    /**
     * 切换快速阅读状态
     */
    public void changeFastReadStatus() {
        isFastRead = !isFastRead;
    }

    public boolean isFastRead() {
        return isFastRead;
    }

    /**
     * 播放控制
     */
    public void performPlayControl() {
        // The action follows the old state and the flag flips afterwards, so a call while playing
        // pauses and sets isPause true, and the next call resumes.
        if (!isPause) {
            handlePausePlay();
        } else {
            handleContinuePlay();
        }
        isPause = !isPause;
    }



    /*====================================================================*/
    /*===========================角色扮演结束==============================*/
    /*====================================================================*/

    @Override
    public void reEvalNum(int reEvalNum, int totalReEvalNum) {
        if (isAttached()) {
            // Both counts are shown plus one, e.g. 0 and 1 are shown as 1 and 2.
            mUIOption.showReEvalNumDialog(reEvalNum + 1, totalReEvalNum + 1);
        }
    }

    @Override
    public void reEvalComplete() {
        if (isAttached()) {
            mUIOption.reEvalComplete();
        }
    }
}
