/*
 * Holds one line of a role-play dialogue as a list item: the sentence text, the speaker's role,
 * the reference audio's local and network paths, the learner's own recording, evaluation results
 * and UI flags for playing, recording and expanded state. instance builds an item from a
 * downloaded sentence and links it to the presenter, which isMe later asks for the role the
 * learner currently plays. Parcelable support copies only the plain fields, so the presenters, the
 * JSONObject and the cached spans must be set again after unparceling.
 */
package com.galnerex.interactive.ui.adapter.roleplay;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;

import com.ixnevel.corelib.core.network.service.task.entity.XSRolePlayEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.galnerex.interactive.ui.presenter.XSRolePlayPresenter;
import com.galnerex.interactive.ui.presenter.XSRolePlayPreviewPresenter;
import com.galnerex.interactive.ui.utils.HelpUtils;
import com.galnerex.mrouter.core.BuildConfigs;

import org.json.JSONObject;

public class RolePlayItem implements Parcelable{
    static final int MSG_TYPE_ME = 0;
    static final int MSG_TYPE_OTHER = 1;

    /**
     * 消息类型
     */
    public int msgType;

    /**
     * 题目标题
     */
    public String questionTitle;


    /**
     * 是否正在播放
     */
    public boolean isPlaying;

    /**
     * 是否开始录音
     */
    public boolean isStartRecording;

    /**
     * 是否已录音
     */
    protected boolean isRecorded;

    /**
     * 消息id
     */
    public String msgId;

    /**
     * 消息
     */
    public String msg;

    /**
     * 本地voa路径
     */
    public String msgAudio;

    /**
     * 本地voa网络路径
     */
    public String msgNetAudio;

    /**
     * 自己发送的语音路径
     */
    public String myMsgAudio;

    /**
     * 自己发送的语音网络路径
     */
    public String myMsgNetAudio;

    /**
     * 评测结果
     */
    public JSONObject evalJson;

    /**
     * 评测结果分数
     */
    public int score;
    /**
     * 评测结果
     */
    public String evalJsonStr;

    /**
     * 是否评测错误
     */
    public boolean isEvalError;

    /**
     * 角色
     */
    public String roleInfo;

    /**
     * Recording length handed to the record progress bar. instance fills it from the sentence text
     * through HelpUtils.getRecordTime.
     */
    public long recordTime;
    /**
     * 是否练习
     */
    public boolean isPractice;

    /**
     * 是否展开
     */
    public boolean isExpand;
    /**
     * 话题父类
     */
    public XSRolePlayPresenter parent;

    /**
     * 话题父类
     */
    public XSRolePlayPreviewPresenter preViewParent;

    /**
     * 文本中分数加粗信息
     */
    public Spannable scoreSpan;

    /**
     * 文本中单词高亮颜色信息
     */
    public Spanned evalSpan;

    /**
     * 索引
     */
    public int index;

    public RolePlayItem(){
    }

    /**
     * Builds the item for sentence number index under the given presenter. One relative sound url
     * gives both paths: the network path joins it to the configured data host by plain
     * concatenation with no separator added, and the local path comes from FileUtil. msgType, the
     * evaluation fields and the flags keep their defaults.
     */
    public static RolePlayItem instance(XSRolePlayPresenter parent, XSRolePlayEntity.ContentBean.SectionBean.SentenceBean sentenceBean,int index){
        RolePlayItem roleItem=new RolePlayItem();
        String msg = sentenceBean.getAstring();
        roleItem.msg = msg;
        roleItem.roleInfo = sentenceBean.getRole();
        String tempUrl=sentenceBean.getSound_eng_url();
        roleItem.msgNetAudio=BuildConfigs.getInstance().getDataHost()+tempUrl;
        roleItem.msgAudio = FileUtil.getAudioPath(tempUrl);
        roleItem.msgId=sentenceBean.getId();
        roleItem.parent=parent;
        roleItem.recordTime=HelpUtils.getRecordTime(msg);
        roleItem.index=index;
        return roleItem;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later read. Booleans travel as one byte,
     * and any nonzero value means true.
     */
    protected RolePlayItem(Parcel in) {
        msgType = in.readInt();
        questionTitle = in.readString();
        isPlaying = in.readByte() != 0;
        isStartRecording = in.readByte() != 0;
        recordTime = in.readLong();
        isRecorded = in.readByte() != 0;
        isExpand = in.readByte() != 0;
        msg = in.readString();
        msgAudio = in.readString();
        msgNetAudio = in.readString();
        myMsgAudio = in.readString();
        myMsgNetAudio = in.readString();
        score = in.readInt();
        roleInfo = in.readString();
        msgId = in.readString();
        evalJsonStr = in.readString();
    }

    public static final Creator<RolePlayItem> CREATOR = new Creator<RolePlayItem>() {
        @Override
        public RolePlayItem createFromParcel(Parcel in) {
            return new RolePlayItem(in);
        }

        @Override
        public RolePlayItem[] newArray(int size) {
            return new RolePlayItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sixteen fields are written. evalJson, index, isEvalError, isPractice, the spans and both
        // presenters are left out, so an unparceled item has null parent and null evalJson even
        // when evalJsonStr holds text.
        dest.writeInt(msgType);
        dest.writeString(questionTitle);
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeByte((byte) (isStartRecording ? 1 : 0));
        dest.writeLong(recordTime);
        dest.writeByte((byte) (isRecorded ? 1 : 0));
        dest.writeByte((byte) (isExpand ? 1 : 0));
        dest.writeString(msg);
        dest.writeString(msgAudio);
        dest.writeString(msgNetAudio);
        dest.writeString(myMsgAudio);
        dest.writeString(myMsgNetAudio);
        dest.writeInt(score);
        dest.writeString(roleInfo);
        dest.writeString(msgId);
        dest.writeString(evalJsonStr);
    }

    /**
     * True when this item's role equals the presenter's current role; TextUtils.equals also counts
     * two nulls as equal. parent must be non-null here.
     */
    public boolean isMe(){
        String roleInfo=parent.getCurrRoleInfo();
        return TextUtils.equals(roleInfo,this.roleInfo);
    }
}
