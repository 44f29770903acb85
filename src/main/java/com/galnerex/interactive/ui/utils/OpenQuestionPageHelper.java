/*
 * Turns a DataEntity for open questions into one list of display items per content page, and picks
 * which question to resume at. formatData builds tip items, a question stem and one answer item
 * per answer type for each page. Each answer is filled from a cached JSON array of earlier
 * results, matched by question id. formatData also appends the question ids, in page order, to the
 * caller's list, and makeSurePostion later compares that list with the same cache JSON. All
 * members are static and keep no state between calls.
 */
package com.galnerex.interactive.ui.utils;

import android.text.TextUtils;

import com.ixnevel.corelib.core.network.service.task.entity.DataEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.adapter.open.question.ImgEntity;
import com.galnerex.interactive.ui.adapter.open.question.QuestionStemEntity;
import com.galnerex.interactive.ui.adapter.open.question.RecordEntity;
import com.galnerex.interactive.ui.adapter.open.question.TextEntity;
import com.galnerex.interactive.ui.adapter.open.question.TipEntity;
import com.galnerex.interactive.ui.presenter.XSOpenQuestionPresenter;
import com.galnerex.mrouter.core.NativeConfigs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenQuestionPageHelper {

    /**
     * One list is added to totals for every content page, even an empty one, so totals stays
     * index-aligned with the pages. questionIds is only appended to, so any ids already in it stay
     * in front.
     */
    public static void formatData(List<List> totals, DataEntity bean, List<String> questionIds,
                                  String mp3PanrentPath, String mOpenQuestionCacheJson,
                                  XSOpenQuestionPresenter xsOpenQuestionPresenter) {
        List<List<List<DataEntity.ContentBean>>> allData = bean.getContent();
        for (List<List<DataEntity.ContentBean>> item : allData) {
            List<DataEntity.ContentBean> content = null;
            List contents = new ArrayList<>();
            // Only the first inner list of a page is read; any further lists in item are ignored.
            if (item.size() > 0) {
                content = item.get(0);
                for (DataEntity.ContentBean bean1 : content) {
                    String stitleType = bean1.getStitle_type();//提示的类型
                    if (TextUtils.equals(stitleType, "1")) {//提示
                        TipEntity tipEntity = new TipEntity();
                        // The tip counts as shown only when display is exactly "0"; any other
                        // value, null included, hides it.
                        tipEntity.isShow = TextUtils.equals("0", bean1.getDisplay());
                        tipEntity.tip = bean1.getTitle();
                        tipEntity.pic = bean1.getPic();

                        contents.add(tipEntity);
                    } else if (TextUtils.equals(stitleType, "3")) {//问题
                        String questionid = bean1.getId();
                        questionIds.add(questionid);
                        String questTtsUrl = bean1.getAudio_url();
                        String ttsUrl = "";
                        // With no audio URL the stem gets an empty path; otherwise it gets the
                        // parent folder plus the file name taken from the URL.
                        if (TextUtils.isEmpty(questTtsUrl)) {
                            ttsUrl = "";
                        } else {
                            ttsUrl = mp3PanrentPath + FileUtil.getFileNameByUrl(questTtsUrl);
                        }
                        QuestionStemEntity questionStemEntity = new QuestionStemEntity();
                        questionStemEntity.xsOpenQuestionPresenter = xsOpenQuestionPresenter;
                        questionStemEntity.audioUrl = ttsUrl;
                        questionStemEntity.describe = bean1.getQname();
                        questionStemEntity.pic = bean1.getPic();
                        questionStemEntity.color = XSResourceUtil.getColor(R.color.ssound_color_f9f9f9);

                        contents.add(questionStemEntity);

                        List<String> answer_type = bean1.getAnswer_type();//答案的类型
                        for (String ans : answer_type) {
                            switch (ans) {
                                case "sound"://录音
                                    RecordEntity recordEntity = new RecordEntity();
                                    int time = XSNumberFormatUtils.stringFormatInt(bean1.getAnswer_time());
                                    // An answer time that parses to 0 falls back to 90.
                                    if (time == 0) {
                                        time = 90;
                                    }
                                    recordEntity.answerTime = time;
                                    recordEntity.id = questionid;
                                    // Type "2" selects the recording URL in the cached entry's
                                    // quality array, and getRecordEntityUrl then prefers a local
                                    // copy of that file. The net, current and temp fields all
                                    // start from that one value.
                                    recordEntity.type = "2";
                                    recordEntity.netMp3Url = getRecordEntityUrl(mOpenQuestionCacheJson, recordEntity.type, questionid);
                                    recordEntity.mp3Url = recordEntity.netMp3Url;
                                    recordEntity.tempMp3Url = recordEntity.netMp3Url;
                                    recordEntity.presenter = xsOpenQuestionPresenter;
                                    contents.add(recordEntity);
                                    break;
                                case "updimg"://拍照
                                    ImgEntity imgEntity = new ImgEntity();
                                    imgEntity.id = questionid;
                                    imgEntity.type = "1";
                                    // Type "1" selects the photo URL; unlike recordings, no local
                                    // copy is looked for.
                                    imgEntity.netImgUrl = getOpenQuestionEntityUrl(mOpenQuestionCacheJson, imgEntity.type, questionid);
                                    imgEntity.imgUrl = imgEntity.netImgUrl;
                                    imgEntity.tempImgUrl = imgEntity.netImgUrl;
                                    imgEntity.presenter = xsOpenQuestionPresenter;
                                    contents.add(imgEntity);
                                    break;
                                case "text"://文字
                                    TextEntity t = new TextEntity();
                                    // Type "0" makes the lookup return the cached entry's result
                                    // text instead of a quality URL.
                                    t.netInputStr = getOpenQuestionEntityUrl(mOpenQuestionCacheJson, "0", questionid);
                                    t.inputStr = t.netInputStr;
                                    t.tempInputStr = t.netInputStr;
                                    t.presenter = xsOpenQuestionPresenter;//持有presenter
                                    contents.add(t);
                                    break;
                            }
                        }
                    }
                }
            }
            totals.add(contents);
        }
    }

    /**
     * With no cached URL this returns "". Otherwise, for a URL whose file name is a.mp3, it
     * returns the task record folder plus a.mp3 if that file exists. Failing that it returns the
     * task download folder plus a.mp3 if that exists, and otherwise the URL itself.
     */
    private static String getRecordEntityUrl(String mCacheJson, String type, String key) {
        String netUrl = getOpenQuestionEntityUrl(mCacheJson, type, key);
        String myLocalPath = "";
        if (TextUtils.isEmpty(netUrl)) {
            myLocalPath = "";
        } else {
            myLocalPath = NativeConfigs.getTaskRecordPath() + FileUtil.getFileNameByUrl(netUrl);
            String downLocalPath = NativeConfigs.getTaskDownloadPath() + FileUtil.getFileNameByUrl(netUrl);
            if (!new File(myLocalPath).exists()) {
                if (new File(downLocalPath).exists()) {
                    myLocalPath = downLocalPath;
                } else {
                    myLocalPath = netUrl;
                }
            }
        }
        return myLocalPath;
    }

    /**
     * 获取缓存的值
     */
    private static String getOpenQuestionEntityUrl(String mCacheJson, String type, String key) {
        // Returns "" for an empty or "[]" cache, a parse error or no match; otherwise the first
        // matching entry in array order wins.
        String netUrl = "";
        if (TextUtils.isEmpty(mCacheJson) || TextUtils.equals("[]", mCacheJson)) {
            return netUrl;
        }
        try {
            JSONArray arr = new JSONArray(mCacheJson);
            for (int i = 0; i < arr.length(); i++) {
                // Elements are read as strings and parsed again, so both JSON objects and JSON
                // text work. Any element that is not an object throws and ends the whole scan with
                // "".
                JSONObject obj = new JSONObject(arr.optString(i));
                if (obj.has("content_id")) {
                    String content_id = obj.optString("content_id");
                    if (TextUtils.equals(content_id, key)) {
                        if (TextUtils.equals("0", type)) {
                            netUrl = obj.optString("result");
                            return netUrl;
                        } else {
                            // When no quality object has the requested type, the scan goes on to
                            // later entries with the same content_id.
                            if (obj.optJSONArray("quality") != null) {
                                JSONArray array = obj.optJSONArray("quality");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject qObj = array.optJSONObject(j);
                                    String type1 = qObj.optString("type");
                                    if (TextUtils.equals(type, type1)) {
                                        netUrl = qObj.optString("url");
                                        return netUrl;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return netUrl;
    }

    /**
     * 确定当前展示的位置
     */
    public static int makeSurePostion(String mOpenQuestionCacheJson, List<String> questionIds) {
        // Returns -1 for an empty or "[]" cache, when the first question is unanswered, and when
        // the counts differ yet every question id is cached.
        int currentPostion = -1;
        List<String> ids = new ArrayList<String>();
        if (TextUtils.isEmpty(mOpenQuestionCacheJson) || TextUtils.equals("[]", mOpenQuestionCacheJson)) {
            return currentPostion;
        }
        try {
            JSONArray arr = new JSONArray(mOpenQuestionCacheJson);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = new JSONObject(arr.optString(i));
                if (obj.has("content_id")) {
                    String content_id = obj.optString("content_id");
                    ids.add(content_id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the counts decide the branch, not which ids match. With five questions and cached
        // ids for the first two, the first gap is at i = 2 and the result is 1. That is the last
        // question before the gap, even if later ones were answered.
        if (questionIds.size() != ids.size()) {//做到的数组和一共的数组不相等
            for (int i = 0; i < questionIds.size(); i++) {
                String questionid = questionIds.get(i);
                if (ids.contains(questionid)) {//做过此题
                    continue;
                } else {//没有做过此题，跳到上一页
                    currentPostion = i - 1;
                    break;
                }
            }
        } else {
            // Equal counts are taken as all answered and give the second to last index, 3 for five
            // questions.
            currentPostion = questionIds.size() - 2;
        }
        return currentPostion;
    }
}
