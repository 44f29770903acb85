/*
 * Converts between lesson content JSON, a JSON array of per-item answer cache records keyed by
 * content_id, and the view entities and colored text used for previews and answer details. Content
 * is read from content.word, from a flat content array, or from content[].duan[].sentence[]
 * passages, and each item is matched to its cache record by id. Preview builders pass a record's
 * stored evaluation (its quality object) to parseEvaData, which picks a word, sentence or
 * paragraph renderer. Scores are colored in three bands: below 60, 60 to below 85, and 85 or more.
 * Most parsing failures are caught and become empty, null or default results.
 */
package com.galnerex.interactive.ui.utils;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.example.ui.entity.StressCode;
import com.example.ui.entity.WordCode;
import com.google.gson.Gson;
import com.ixnevel.corelib.core.ColorConfig;
import com.ixnevel.corelib.core.PhoneUtils;
import com.ixnevel.corelib.core.network.service.practice.entity.LessonWordEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSPhoneScoreEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSRolePlayAnswerDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSRolePlayEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishDictationEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSWordsAnswerDetailEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;
import com.galnerex.interactive.core.CacheEntity;
import com.galnerex.interactive.ui.adapter.XSDictationPreviewEntity;
import com.galnerex.interactive.ui.adapter.XSWordPreviewEntity;
import com.galnerex.interactive.ui.presenter.XSWordPreviewPresenter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.PreferencesManager;
import com.galnerex.mrouter.entity.PreviewCacheEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpUtils {
    /**
     * Throwing here, rather than leaving the body empty, makes any instantiation fail, including a
     * reflective one.
     */
    private HelpUtils() {
        throw new IllegalStateException("Utility class");
    }
    /**
     * These keys are shared by the cache records and the stored evaluation JSON. setCache writes
     * CONTENT_ID, SCORE, QUALITY and RESULT, and the readers below look up the same names, so
     * renaming one breaks the match between what is written and what is read.
     */
    private static final String RESULT = "result";
    private static final String CONTENT = "content";
    private static final String CONTENT_ID = "content_id";
    private static final String SCORE = "score";
    private static final String QUALITY = "quality";
    private static final String OVERALL = "overall";
    private static final String DETAILS = "details";
    private static final String PHONE = "phone";
    private static final String SENTENCE = "sentence";

    /**
     * Returns true only when no cache record has isClickNext set to false and the cache holds
     * exactly as many records as there are sentences across all passages and paragraphs of
     * dataJson. For example, paragraphs of 3 and 2 sentences give 5, so a cache of 5 records with
     * no false flag returns true and one of 4 returns false. Each cache element is parsed as its
     * own JSON object, so a non-object element, like any parse error, is logged and yields false.
     */
    public static boolean isJumAnswerDetailsForText(String cache, String dataJson) {
        boolean isCan = false;
        try {
            JSONArray ja = new JSONArray(cache);

            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = new JSONObject(ja.optString(i));
                // Records that lack the flag do not block the result; only an explicit false ends
                // the check at once.
                if (obj.has("isClickNext")) {
                    boolean isClickNext = obj.optBoolean("isClickNext");
                    if (!isClickNext) {
                        return false;
                    }
                }
            }

            JSONObject json = new JSONObject(dataJson);
            if (json.has(CONTENT)) {
                final JSONArray content = json.optJSONArray(CONTENT);
                // A content key whose value is not an array counts as no content and returns
                // false.
                if (content == null) {
                    return false;
                }
                int dataJsonLength = 0;
                for (int i = 0; i < content.length(); i++) {
                    final JSONObject jsonObject = content.optJSONObject(i);
                    // Entries that are not objects or have no duan list add nothing to the count,
                    // and the same holds for paragraphs without a sentence array below.
                    if (jsonObject == null || !jsonObject.has("duan")) {
                        continue;
                    }
                    final JSONArray duan = jsonObject.optJSONArray("duan");
                    if (duan == null) {
                        continue;
                    }
                    for (int j = 0; j < duan.length(); j++) {
                        final JSONObject jsonObject1 = duan.optJSONObject(j);
                        if (jsonObject1 == null || !jsonObject1.has("sentence")) {
                            continue;
                        }
                        final JSONArray sentence = jsonObject1.optJSONArray("sentence");
                        if (sentence == null) {
                            continue;
                        }
                        dataJsonLength += sentence.length();
                    }

                }
                // A count mismatch falls through to the false default, so a cache longer than the
                // sentence total also returns false.
                if (dataJsonLength == ja.length()) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Log.e("XSInteractivePresenter", "parse error");
        }
        return isCan;
    }

    /**
     * Maps each element of the top-level data array to a LessonWordEntity with Gson, in order. A
     * JSONException stops the loop and returns the entities parsed so far, so the list may be
     * shorter than the array.
     */
    public static List<LessonWordEntity> getPracticeWordAndSentenceEntity(String array) {
        List<LessonWordEntity> list = new ArrayList<>();
        try {
            JSONObject j = new JSONObject(array);
            JSONArray arr = j.optJSONArray("data");
            Gson gson = new Gson();
            for (int i = 0; i < arr.length(); i++) {
                LessonWordEntity entity = gson.fromJson(arr.optJSONObject(i).toString(), LessonWordEntity.class);
                list.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Saving is refused only when both the given result id and the one kept in preferences are
     * empty, with null counting as empty; a centered toast is then shown and false is returned.
     * Either id alone is enough to return true.
     */
    public static boolean canSave(String resultId) {
        String spResultId = PreferencesManager.getInstance(BuildConfigs.getInstance().getApplication()).readResultId();
        boolean flag = true;
        if (TextUtils.isEmpty(resultId) && TextUtils.isEmpty(spResultId)) {
            ToastUtils.showCenterToast("请退出后重新进来...");
            flag = false;
        }
        return flag;
    }

    /**
     * Wraps the entities as {"category": category, "content": [...]}. They are serialized with
     * Gson and reparsed so the array is embedded as JSON rather than as one quoted string. For
     * category 7 and two entities the result is {"category":7,"content":[{...},{...}]}. Returns an
     * empty string when the conversion fails.
     */
    public static String getPracticeWordAndSentenceDataJson(int category,
                                                            List<LessonWordEntity> entity) {
        JSONObject obj = new JSONObject();
        String s = "";
        try {
            JSONArray arr = new JSONArray(new Gson().toJson(entity));
            obj.put("category", category);
            obj.put("content", arr);
            s = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Rebuilds the content stored under data[id] as {category, content}. Each element of data[id]
     * becomes one content item holding a single section, whose sentence array copies id, role,
     * astring and sound_eng_url from that element's dialog lines. Two elements with 3 and 4 dialog
     * lines give two content items with 3 and 4 sentences. optString copies absent fields as empty
     * strings, and a JSONException returns an empty string.
     */
    public static String getRoleDataJson(String id, int category, String json) {
        JSONObject finalObj = new JSONObject();
        JSONArray arr = new JSONArray();
        String s = "";
        try {
            JSONObject j = new JSONObject(json);
            JSONObject data = j.optJSONObject("data");
            JSONArray arr1 = data.optJSONArray(id);
            for (int i = 0; i < arr1.length(); i++) {
                JSONObject jsonObject = arr1.optJSONObject(i);
                final JSONArray dialogArr = jsonObject.optJSONArray("dialog");
                // The section and sentence containers are created anew for each element, so
                // content items do not share arrays.
                final JSONObject contentItemObj = new JSONObject();
                final JSONArray sectionArr = new JSONArray();
                final JSONObject sectionItemObj = new JSONObject();
                final JSONArray sentenceArr = new JSONArray();
                for (int k = 0; k < dialogArr.length(); k++) {
                    final JSONObject dialogItemObj = dialogArr.optJSONObject(k);
                    final String dialogId = dialogItemObj.optString("id");
                    final String role = dialogItemObj.optString("role");
                    final String astring = dialogItemObj.optString("astring");
                    final String sound_eng_url = dialogItemObj.optString("sound_eng_url");
                    final JSONObject sentenceItemObj = new JSONObject();
                    sentenceItemObj.put("id", dialogId);
                    sentenceItemObj.put("role", role);
                    sentenceItemObj.put("astring", astring);
                    sentenceItemObj.put("sound_eng_url", sound_eng_url);
                    sentenceArr.put(sentenceItemObj);
                }
                sectionItemObj.put("sentence", sentenceArr);
                sectionArr.put(sectionItemObj);
                contentItemObj.put("section", sectionArr);
                arr.put(contentItemObj);

            }
            finalObj.put("category", category);
            finalObj.put("content", arr);
            s = finalObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Collects, in reading order, the ids of every sentence in the first lastPosion content items,
     * going down through the duan and sentence arrays. With lastPosion 2, where item 0 holds
     * sentences a and b and item 1 holds c, the result is [a, b, c]; lastPosion 0 gives an empty
     * list. Items, paragraphs or sentences that lack the expected key are skipped, and a
     * JSONException returns the ids gathered so far.
     */
    public static List<String> getTextCacheContentId(String data, int lastPosion) {
        List<String> cacheContentId = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(data);
            if (json.has(CONTENT)) {
                JSONArray content = json.optJSONArray(CONTENT);
                for (int i = 0; i < lastPosion; i++) {
                    JSONObject obj = content.optJSONObject(i);
                    if (obj.has("duan")) {
                        JSONArray duan = obj.optJSONArray("duan");

                        for (int j = 0; j < duan.length(); j++) {
                            JSONObject object = duan.optJSONObject(j);
                            if (object.has(SENTENCE)) {
                                JSONArray sentence = object.optJSONArray(SENTENCE);
                                for (int k = 0; k < sentence.length(); k++) {
                                    JSONObject jsonObject = sentence.optJSONObject(k);
                                    if (jsonObject.has("id")) {
                                        String id = jsonObject.optString("id");
                                        cacheContentId.add(id);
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
        return cacheContentId;
    }

    /**
     * Finds how far into content.word every cached id has been seen. Each word id found in the
     * cache map is removed, and when the map becomes empty the 1-based position of that word is
     * returned. With words w1, w2, w3 and cache ids w1, w2, the map empties at index 1 and the
     * result is 2. Returns 0 when objectFromListData returns null, when the map starts empty, or
     * when some cached id never appears among the words.
     */
    public static int getPostationForDictation(String data, String cache) {
        try {
            Map<String, CacheEntity> entityMap = CacheEntity.objectFromListData(cache);
            if (null != entityMap) {
                JSONObject json = new JSONObject(data);
                JSONArray array = json.optJSONObject(CONTENT).optJSONArray("word");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    String id = jsonObject.optString("id");
                    // Removing matched ids is what lets an empty map mark the last cached word; a
                    // word id repeated later is then no longer counted.
                    if (entityMap.containsKey(id)) {
                        entityMap.remove(id);
                        if (entityMap.size() == 0) {
                            return i + 1;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same position search as getPostationForDictation, but over the ids of the top-level content
     * array. The result is the 1-based index of the content item at which every cached id has been
     * matched, or 0 when that never happens.
     */
    public static int getPostationForWordAndSentence(String data, String cache) {
        try {
            Map<String, CacheEntity> entityMap = CacheEntity.objectFromListData(cache);
            if (null != entityMap) {
                JSONObject json = new JSONObject(data);
                JSONArray array = json.optJSONArray(CONTENT);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    String id = jsonObject.optString("id");
                    if (entityMap.containsKey(id)) {
                        entityMap.remove(id);
                        if (entityMap.size() == 0) {
                            return i + 1;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the data value as JSON text whether it is an object or an array. optJSONObject
     * yields null for an array, which is why the array lookup follows. Returns null when data is
     * missing, holds some other type, or the input is not a JSON object.
     */
    public static String formatCacheJson(String cacheJson) {
        try {
            JSONObject jsonObject = new JSONObject(cacheJson);
            if (jsonObject.has("data")) {
                String str = "data";
                JSONObject obj = jsonObject.optJSONObject(str);
                if (null == obj) {
                    JSONArray array = jsonObject.optJSONArray(str);
                    if (null != array) {
                        return array.toString();
                    }
                    return null;
                }
                return obj.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one dictation preview entity per element of content.word, in content order. result
     * and inputStr come from the first cache record whose content_id equals the word id, and the
     * sound is resolved through FileUtil.getAudioPath. Words without a matching record keep those
     * fields unset. An unparsable cache is treated as empty, so every word is still listed, while
     * a failure on the data side returns only the entities built before it.
     */
    public static List<XSDictationPreviewEntity> getDictationPreviewData(@NonNull PreviewCacheEntity entity) {
        List<XSDictationPreviewEntity> totalList = new ArrayList<>();
        JSONArray cacheArr;
        try {
            cacheArr = new JSONArray(entity.cacheJson);
        } catch (Exception e) {
            cacheArr = new JSONArray();
        }
        try {
            JSONObject jsonObjectDataJson = new JSONObject(entity.dataJson);
            JSONObject content = jsonObjectDataJson.optJSONObject(CONTENT);
            JSONArray word = content.optJSONArray("word");

            int length = word.length();
            int cacheArrLength = cacheArr.length();

            Gson gson = new Gson();
            for (int i = 0; i < length; i++) {
                XSDictationPreviewEntity previewEntity = new XSDictationPreviewEntity();
                JSONObject wordDataObj = word.optJSONObject(i);
                XSUnFinishDictationEntity jsonEntity = gson.fromJson(wordDataObj.toString(), XSUnFinishDictationEntity.class);
                // The numeric id is compared as text, so a word with id 12 matches a record whose
                // content_id is "12".
                String id = String.valueOf(jsonEntity.id);

                for (int j = 0; j < cacheArrLength; j++) {
                    JSONObject cacheObj = new JSONObject(cacheArr.optString(j));
                    String contentId = cacheObj.optString(CONTENT_ID);
                    if (TextUtils.equals(contentId, id)) {
                        String result = cacheObj.optString("result");
                        previewEntity.result = result;
                        previewEntity.inputStr = result;
                        // Only the first matching record is used; later duplicates for the same
                        // word are ignored.
                        break;
                    }
                }
                previewEntity.soundEngUrl = FileUtil.getAudioPath(jsonEntity.soundEngUrl);
                previewEntity.id = id;

                totalList.add(previewEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalList;
    }

    /**
     * 获取数据预览界面的单词和句子数据
     */
    public static List<XSWordPreviewEntity> getWordAndSetencePreviewData(int type,
                                                                         @NonNull PreviewCacheEntity entityData,
                                                                         XSWordPreviewPresenter presenter) {
        // Produces one preview entity per element of the content array, with its astring as the
        // text and its sound_eng_url as the only sound. An evaluation is attached only from a
        // cache record with the same content_id whose quality.params.request.refText matches that
        // text. getString is used for astring, sound_eng_url and content_id, so a missing one
        // throws, the exception is caught below, and only the items completed before it are
        // returned. type is passed on to parseEvaData to choose the coloring.
        List<XSWordPreviewEntity> totalList = new ArrayList<>();
        JSONArray cacheArr;
        try {
            cacheArr = new JSONArray(entityData.cacheJson);
        } catch (Exception e) {
            cacheArr = new JSONArray();
        }
        try {
            JSONObject data = new JSONObject(entityData.dataJson);

            JSONArray content = data.getJSONArray(CONTENT);

            for (int i = 0; i < content.length(); i++) {
                XSWordPreviewEntity entity = new XSWordPreviewEntity();
                JSONObject jsonObject = content.getJSONObject(i);
                String text = jsonObject.getString("astring");
                String soundUrl = jsonObject.getString("sound_eng_url");
                String msgId = jsonObject.optString("id");
                entity.text = text;
                List<String> soundList = new ArrayList<>();
                soundList.add(soundUrl);
                entity.soundList = soundList;
                for (int j = 0; j < cacheArr.length(); j++) {
                    // Empty cache entries are skipped rather than parsed, since an empty string is
                    // not a JSON object.
                    String str = cacheArr.getString(j);
                    if (TextUtils.isEmpty(str)) {
                        continue;
                    }
                    JSONObject obj = new JSONObject(str);
                    String contentId = obj.getString(CONTENT_ID);
                    if (TextUtils.equals(msgId, contentId)) {// 同一条信息
                        if (obj.has(QUALITY)) {
                            JSONObject json = obj.getJSONObject(QUALITY);
                            if (json.has("params")) {
                                JSONObject params = json.getJSONObject("params");
                                if (params.has("request")) {
                                    JSONObject request = params.getJSONObject("request");
                                    if (request.has("refText")) {
                                        // 评测文本与当前句子一致时才使用该评测数据
                                        String refText = request.getString("refText");
                                        // Both sides are trimmed, so "Hello " and "Hello" match.
                                        // On a mismatch the search goes on to later records with
                                        // the same content_id.
                                        if (TextUtils.equals(refText.trim(), text.trim())) {
                                            parseEvaData(type, entity, json);
                                            // The whole evaluation is kept as text in quality,
                                            // next to the colored text, score and recording path
                                            // derived from it.
                                            entity.quality = json.toString();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                entity.content_id = msgId;
                entity.presenter = presenter;

                totalList.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalList;
    }

    /**
     * Fills the entity's display fields from one evaluation. Type 0 renders phones with
     * getWordsPhone, 1 renders a sentence with getTextWithColorBySentence, 2 renders a paragraph
     * with getTextWithColorByParagraph, and any other type leaves colorText as it was. The
     * recording path comes from tokenId, and the score is the result's overall value kept as a
     * string, so a numeric 85 becomes "85".
     */
    public static void parseEvaData(int type, @NonNull XSWordPreviewEntity entity, @NonNull JSONObject json) {
        if (type == 0) {
            entity.colorText = getWordsPhone(json);
        } else if (type == 1) {
            entity.colorText = getTextWithColorBySentence(json);
        } else if (type == 2) {
            entity.colorText = getTextWithColorByParagraph(json);
        }
        if (json.has("tokenId")) {
            String tokenId = json.optString("tokenId");
            entity.myRecordPath = FileUtil.getRecordPath(tokenId);
        }

        if (json.has(RESULT)) {
            JSONObject result = json.optJSONObject(RESULT);
            if (result.has(OVERALL)) {
                entity.score = result.optString(OVERALL);
            }
        }
    }

    /**
     * Builds a cache record {content_id, score, quality, result: ""}, with quality parsed into an
     * object so it is stored as nested JSON. If quality is not valid JSON, the exception is caught
     * after content_id and score were put, so the record comes back without quality and result.
     */
    public static JSONObject setCache(String contentId, String score, String quality) {
        JSONObject obj1 = new JSONObject();
        try {
            obj1.put(CONTENT_ID, contentId);
            obj1.put(SCORE, score);
            obj1.put(QUALITY, new JSONObject(quality));
            obj1.put(RESULT, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj1;
    }

    /**
     * Replaces by content_id: every record with the given id is dropped from a copy of putArr, and
     * result is appended at the end, so replacing b in [a, b, c] gives [a, c, b']. A non-object
     * element throws, and the copy is then returned as far as it got, without result.
     */
    public static JSONArray getCacheArr(JSONArray putArr, String contentId, JSONObject result) {
        JSONArray arr = new JSONArray();
        try {
            for (int i = 0; i < putArr.length(); i++) {
                JSONObject object = putArr.getJSONObject(i);
                String content_id = object.optString(CONTENT_ID);
                if (!TextUtils.equals(content_id, contentId)) {
                    arr.put(object);
                }
            }
            arr.put(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Renders the preview of one passage. getTextPreviewJson selects the passage at which the
     * cache's sentence count is reached, and each of its paragraphs that has a sentence array
     * becomes one entity. Sentence texts are joined with a trailing "#" each, sound files are
     * resolved by FileUtil.getFileUrl, sentence ids are kept in order, and the evaluation is
     * looked up by the id of the paragraph's last sentence. With sentences "Hi." (s1) and "Bye."
     * (s2), textWithSymbol is "Hi.#Bye.#" and the evaluation is read for s2. When no passage is
     * selected, the list is empty.
     */
    public static List<XSWordPreviewEntity> getTextPreviewData(int type,
                                                               PreviewCacheEntity entityData,
                                                               XSWordPreviewPresenter presenter) {
        List<XSWordPreviewEntity> totalList = new ArrayList<>();
        JSONObject obj = getTextPreviewJson(entityData.dataJson, entityData.cacheJson);
        if (obj != null && obj.has("duan")) {
            JSONArray duan = obj.optJSONArray("duan");
            for (int i = 0; i < duan.length(); i++) {
                StringBuilder sbWithSymbol = new StringBuilder();
                XSWordPreviewEntity entity = new XSWordPreviewEntity();
                JSONObject jsonObject = duan.optJSONObject(i);
                if (jsonObject.has(SENTENCE)) {
                    // 所有的句子
                    JSONArray sentence = jsonObject.optJSONArray(SENTENCE);
                    // 句子再去根据缓存里面的数据取句子评测的数据
                    List<String> soundList = new ArrayList<>();
                    List<String> contentIdList = new ArrayList<>();
                    // After the loop this holds the last sentence's id. An empty sentence array
                    // leaves it empty, and getEvaJSONObject ignores empty ids, so no evaluation is
                    // attached.
                    String id = "";
                    for (int j = 0; j < sentence.length(); j++) {
                        JSONObject jsonObject1 = sentence.optJSONObject(j);
                        String text = jsonObject1.optString("text");
                        sbWithSymbol.append(text).append("#");
                        String sound = jsonObject1.optString("sound");
                        String soundUrl = FileUtil.getFileUrl(sound);
                        soundList.add(soundUrl);
                        id = jsonObject1.optString("id");
                        contentIdList.add(id);
                    }

                    // 取评测缓存的一个数据，目前取最后一个句子
                    JSONObject evaJson = getEvaJSONObject(id, entityData.cacheJson);
                    if (evaJson != null) {
                        parseEvaData(type, entity, evaJson);
                        // text is set only when an evaluation with a colored result exists, and it
                        // is then the plain text of that result.
                        entity.text = entity.colorText == null ? null : entity.colorText.toString();
                        entity.quality = evaJson.toString();
                    }

                    entity.textWithSymbol = sbWithSymbol.toString();
                    entity.soundList = soundList;
                    entity.contentIdList = contentIdList;
                    entity.presenter = presenter;

                    totalList.add(entity);
                }
            }
        }
        return totalList;
    }

    /**
     * Renders a single word's phones as bracketed colored HTML. Text that isWord rejects gives
     * empty HTML. Otherwise each phone of result.details[0].phone is taken with its score, and
     * stress marks from getWordsStressList are merged in by position. When the phone table is
     * unavailable or there is no result, only the brackets are formatted. Returns null when the
     * rendered plain text is exactly two characters long.
     */
    public static Spanned getWordsPhone(@NonNull JSONObject json) {

        List<WordCode> list = new ArrayList<>();//音标集合;
        JSONObject mapJson = PhoneUtils.getMapJSONObject();
        String ref = getEvalTextRef(json); //原文
        if (!isWord(ref)) {
            return Html.fromHtml("");
        }

        if (mapJson != null && json.has(RESULT)) {
            JSONObject jsonResult = json.optJSONObject(RESULT);
            JSONArray jsonDetails = jsonResult.optJSONArray(DETAILS);
            JSONObject jsonObject = jsonDetails.optJSONObject(0);
            if (jsonObject != null && jsonObject.has(PHONE)) {
                JSONArray phoneJA = jsonObject.optJSONArray(PHONE);
                for (int i = 0; i < phoneJA.length(); i++) {
                    JSONObject wordJB = phoneJA.optJSONObject(i);
                    WordCode wordCodeItem = new WordCode();
                    String text = wordJB.optString("char");
                    // A phone without a non-empty entry in the phone table keeps its raw char.
                    String newText = mapJson.optString(text);
                    if (!TextUtils.isEmpty(newText)) {
                        text = newText;
                    }
                    wordCodeItem.setCharText(text);
                    wordCodeItem.setScore(wordJB.optDouble("score"));
                    list.add(wordCodeItem);
                }

                // The merge walks the stress list by index: where the phone at i differs, the
                // stress item is inserted at i and later phones shift. Stress items [', k, æ, t]
                // against phones [k, æ, t] insert the mark at 0 and then match k, æ and t. An
                // inserted item scores 90 when its stress score is 1 and 10 otherwise, and " · "
                // gets 70, which puts it in the top, bottom or middle color band.
                List<StressCode> stressCodesList = getWordsStressList(json);
                for (int i = 0; i < stressCodesList.size(); i++) {
                    StressCode stressCode = stressCodesList.get(i);
                    WordCode wordCode = list.get(i);
                    if (!wordCode.getCharText().equals(stressCode.getCharText())) {
                        WordCode moreWordCode = new WordCode();
                        moreWordCode.setCharText(stressCode.getCharText());
                        moreWordCode.setScore(stressCode.getScore() == 1 ? 90 : 10);
                        if (" · ".equals(stressCode.getCharText())) {
                            moreWordCode.setScore(70);
                        }
                        list.add(i, moreWordCode);
                    }
                }

            }

        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format(ColorConfig.mGrayFormat, "["));
        for (int i = 0; i < list.size(); i++) {
            String charText = list.get(i).getCharText();
            double score = list.get(i).getScore();
            stringBuilder.append(formatColorStr(score, charText));
            stringBuilder.append("");
        }
        stringBuilder.append(String.format(ColorConfig.mGrayFormat, "]"));
        Spanned symbol = Html.fromHtml(stringBuilder.toString());
        if (symbol.toString().length() == 2) {
            return null;
        }
        return symbol;
    }

    /**
     * 获取重音音标集合
     * json.result.details[0].stress: 重音数据
     * return: 若有该字段则解析返回，否则返回空集合
     */
    @NonNull
    public static List<StressCode> getWordsStressList(JSONObject json) {
        // For each entry of result.details[0].stress, an entry with ref 1 first adds a "'" marker
        // carrying the entry's integer score. Then its char is split on "_", and each piece is
        // added with score -1, the entry's ref, and its text mapped through the phone table,
        // falling back to the piece itself. An entry {char "k_æ", ref 1, score 1} gives [', k, æ].
        // A JSONException returns the items collected so far.
        List<StressCode> list = new ArrayList<>();//音标集合;
        JSONObject mapJson = PhoneUtils.getMapJSONObject();
        JSONObject jsonResult;
        JSONArray jsonDetails;
        JSONArray jsonPhone;
        JSONObject jsonObject;
        JSONObject jsonbean;
        if (null != json) {
            try {
                if (json.has(RESULT)) {
                    jsonResult = json.getJSONObject(RESULT);
                    if (jsonResult.has(DETAILS)) {
                        jsonDetails = jsonResult.getJSONArray(DETAILS);
                        jsonObject = (JSONObject) jsonDetails.get(0);
                        if (null != jsonObject && jsonObject.has("stress")) {
                            jsonPhone = jsonObject.getJSONArray("stress");
                            if (null != jsonPhone) {
                                for (int i = 0; i < jsonPhone.length(); i++) {
                                    jsonbean = (JSONObject) jsonPhone.get(i);
                                    // getInt makes ref required: an entry without it throws and
                                    // ends the parse with the items gathered so far.
                                    int ref = jsonbean.getInt("ref");
                                    if (ref == 1) {
                                        StressCode stressItem = new StressCode();
                                        stressItem.setCharText("'");
                                        stressItem.setScore(jsonbean.getInt("score"));
                                        list.add(stressItem);
                                    }
                                    String text = jsonbean.getString("char");
                                    String[] texts = text.split("_");
                                    for (String text1 : texts) {
                                        StressCode wordCodeItem = new StressCode();
                                        wordCodeItem.setScore(-1);
                                        wordCodeItem.setRef(ref);
                                        wordCodeItem.setCharText(mapJson.optString(text1, text1));
                                        list.add(wordCodeItem);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;

    }

    /**
     * Maps each cache record's content_id to whether the record contains the key named by type,
     * such as the "isPreview" and "isOver" that the callers below pass. A later record with the
     * same content_id overwrites an earlier one. An empty array gives an empty map, while any
     * parse error, including a record without content_id, gives null.
     */
    public static HashMap<String, Boolean> getMapFromCache(String cache, String type) {
        HashMap<String, Boolean> map = null;
        try {
            JSONArray array = new JSONArray(cache);
            map = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = new JSONObject(array.optString(i));
                String contentId = object.getString(CONTENT_ID);
                boolean hasType = object.has(type);
                map.put(contentId, hasType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * Walks the sentences of every section in order. It returns true as soon as a sentence id has
     * no cache record, false as soon as a cached sentence's record has isPreview, and true when
     * all sentences are cached without it. With sentences s1, s2, s3 and records for s1 and s2
     * where only s2 has isPreview, the result is false; with only s1 cached, s2 is missing and the
     * result is true. A null map from an unreadable cache gives true.
     */
    public static boolean isAnswerCompleteForRolePlay(XSRolePlayEntity mXsRolePlayEntity, String cacheJson) {
        HashMap<String, Boolean> cacheMap = getMapFromCache(cacheJson, "isPreview");
        if (cacheMap != null) {
            List<XSRolePlayEntity.ContentBean> content = mXsRolePlayEntity.getContent();
            for (XSRolePlayEntity.ContentBean itemBean : content) {
                List<XSRolePlayEntity.ContentBean.SectionBean> section = itemBean.getSection();
                for (XSRolePlayEntity.ContentBean.SectionBean itemSectionBean : section) {
                    List<XSRolePlayEntity.ContentBean.SectionBean.SentenceBean> sentence = itemSectionBean.getSentence();
                    for (XSRolePlayEntity.ContentBean.SectionBean.SentenceBean itemSentenceBean : sentence) {
                        String sentenceId = itemSentenceBean.getId();
                        if (!cacheMap.containsKey(sentenceId)) {
                            return true;
                        } else {
                            // Each id is removed once read, so a sentence id that appears twice is
                            // treated as missing the second time and returns true.
                            boolean isPreview = cacheMap.get(sentenceId);
                            cacheMap.remove(sentenceId);
                            if (isPreview) {
                                return false;
                            }
                        }
                    }
                }
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * Same walk as isAnswerCompleteForRolePlay, over the content[].duan[].sentence[] ids of
     * dataJson and using the isOver flag. It returns true at the first uncached sentence, false at
     * the first cached one whose record has isOver, and true when none has it. dataJson that does
     * not begin with "{", including text with leading whitespace, and any JSON error also give
     * true.
     */
    public static boolean isAnswerCompleteForText(String dataJson, String cacheJson) {
        try {
            HashMap<String, Boolean> cacheMap = getMapFromCache(cacheJson, "isOver");
            if (cacheMap == null) {
                return true;
            } else if (dataJson.startsWith("{")) {
                JSONObject data = new JSONObject(dataJson);
                if (data.has("content")) {
                    JSONArray content = data.getJSONArray("content");
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject pianObj = content.getJSONObject(i);
                        if (pianObj.has("duan")) {
                            JSONArray duanArr = pianObj.getJSONArray("duan");
                            for (int j = 0; j < duanArr.length(); j++) {
                                JSONObject duanObj = duanArr.getJSONObject(j);
                                if (duanObj.has("sentence")) {
                                    JSONArray sentenceArr = duanObj.getJSONArray("sentence");

                                    for (int k = 0; k < sentenceArr.length(); k++) {
                                        String sentenceId = sentenceArr.getJSONObject(k).getString("id");
                                        if (!cacheMap.containsKey(sentenceId)) {
                                            return true;
                                        } else {
                                            boolean isOver = cacheMap.get(sentenceId);
                                            cacheMap.remove(sentenceId);
                                            if (isOver) {
                                                return false;
                                            }
                                        }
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
        return true;
    }

    /**
     * True exactly when the cache holds as many records as dataJson has sentences across all
     * passages and paragraphs; 5 records against paragraphs of 3 and 2 sentences give true. The
     * getter calls throw on unexpected types, so such input, like invalid JSON, gives false.
     */
    public static boolean isLastText(String dataJson, String cacheJson) {
        try {
            JSONArray cache = new JSONArray(cacheJson);
            int length = cache.length();
            JSONObject data = new JSONObject(dataJson);
            int dataSentenceSize = 0;
            if (data.has("content")) {
                JSONArray content = data.getJSONArray("content");
                for (int i = 0; i < content.length(); i++) {
                    JSONObject pianObj = content.getJSONObject(i);
                    if (pianObj.has("duan")) {
                        JSONArray duanArr = pianObj.getJSONArray("duan");
                        for (int j = 0; j < duanArr.length(); j++) {
                            JSONObject duanObj = duanArr.getJSONObject(j);
                            if (duanObj.has("sentence")) {
                                JSONArray sentenceArr = duanObj.getJSONArray("sentence");
                                dataSentenceSize += sentenceArr.length();
                            }
                        }
                    }
                }
            }
            if (length == dataSentenceSize) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取与缓存中第一条数据的pian_id相同的篇章数据
     */
    public static JSONObject getJSONObject(String dataJson, String cacheJson) {
        // Returns the first content item whose pian_id equals that of the first cache record, or
        // null when none matches or parsing fails. With an empty cache the id is empty, and
        // optString also yields an empty string for an item without pian_id, so the first item
        // that has no pian_id, or an empty one, is returned.
        try {
            JSONArray array = new JSONArray(cacheJson);
            String pianId = "";
            if (array.length() >= 1) {
                pianId = new JSONObject(array.optString(0)).optString("pian_id");
            }
            JSONObject jsonObject = new JSONObject(dataJson);
            JSONArray content = jsonObject.optJSONArray(CONTENT);
            if (content != null) {
                for (int i = 0; i < content.length(); i++) {
                    JSONObject object = content.optJSONObject(i);
                    if (object != null) {
                        String pianId1 = object.optString("pian_id");
                        if (TextUtils.equals(pianId, pianId1)) {
                            return object;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取评测的一个数据

    /**
     * @param id        contentId
     * @param cacheJson 缓存
     * @return JSONObject
     */
    public static JSONObject getEvaJSONObject(String id, String cacheJson) {
        // Scans cache records in order for the first one whose non-empty content_id equals id and
        // that has a quality value. That value is reparsed as an object, whether it was stored
        // nested or as a JSON string. A matching record without quality does not stop the scan.
        // Every exception is swallowed and yields null.
        try {
            JSONArray array = new JSONArray(cacheJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = new JSONObject(array.optString(i));
                if (obj.has(CONTENT_ID)) {
                    String contentId = obj.optString(CONTENT_ID);
                    if (!TextUtils.isEmpty(contentId) && TextUtils.equals(contentId, id)) {
                        if (obj.has(QUALITY)) {
                            return new JSONObject(obj.optString(QUALITY));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    // 获取文章数据预览评测

    /**
     * @param dataJson  原始数据
     * @param allCache  全部缓存
     * @return JSONObject
     */
    private static JSONObject getTextPreviewJson(String dataJson, String allCache) {
        // Keeps a running count of sentences through every paragraph of every passage and returns
        // the passage, not the paragraph, at which the count first equals the number of cache
        // records. With passage A holding paragraphs of 2 and 3 sentences and passage B one of 4,
        // a cache of 5 selects A and a cache of 9 selects B. A cache of 4 is stepped over (2, 5,
        // 9) and gives null, as does a count larger than the total.
        try {
            int dataSentenceSize = 0;
            JSONArray cache = new JSONArray(allCache);
            JSONObject json = new JSONObject(dataJson);
            if (json.has(CONTENT)) {
                JSONArray content = json.optJSONArray(CONTENT);
                for (int i = 0; i < content.length(); i++) {
                    JSONObject obj = content.getJSONObject(i);
                    if (obj.has("duan")) {
                        JSONArray duan = obj.getJSONArray("duan");

                        for (int j = 0; j < duan.length(); j++) {
                            JSONObject duanObj = duan.getJSONObject(j);
                            if (duanObj.has(SENTENCE)) {
                                JSONArray sentenceArr = duanObj.getJSONArray(SENTENCE);
                                dataSentenceSize += sentenceArr.length();
                                if (dataSentenceSize == cache.length()) {
                                    return obj;
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decides from the cache whether the last content item has an answer. For category 20 the last
     * id comes from content.word, and for categories 1 and 2 from the content array; the result is
     * true when any cache record has that id as its content_id. A cache that is not a JSON array
     * throws at the first parse, so it returns false, like any other parse error.
     */
    public static boolean isAnswerComplete(String dataJson, String cache, int category) {
        boolean isCan = false;
        try {
            JSONArray ja = new JSONArray(cache);
            int length = ja.length();
            if (category == 20) {
                JSONObject json = new JSONObject(dataJson);
                JSONObject contentObj = json.optJSONObject(CONTENT);
                JSONArray word = contentObj.optJSONArray("word");
                JSONObject dataJsonLastObj = word.optJSONObject(word.length() - 1);
                String lastDataId = dataJsonLastObj.optString("id");
                for (int i = 0; i < length; i++) {
                    JSONObject cacheObj = new JSONObject(ja.optString(i));
                    if (cacheObj.has(CONTENT_ID)) {
                        String cacheDataId = cacheObj.optString(CONTENT_ID);
                        if (TextUtils.equals(cacheDataId, lastDataId)) {
                            return true;
                        }
                    }
                }
            } else if (category == 1 || category == 2) {
                JSONObject json = new JSONObject(dataJson);
                JSONArray contentObj = json.optJSONArray(CONTENT);
                JSONObject dataJsonLastObj = contentObj.optJSONObject(contentObj.length() - 1);
                String lastDataId = dataJsonLastObj.optString("id");
                for (int i = 0; i < length; i++) {
                    JSONObject cacheObj = new JSONObject(ja.optString(i));
                    if (cacheObj.has(CONTENT_ID)) {
                        String cacheDataId = cacheObj.optString(CONTENT_ID);
                        if (TextUtils.equals(cacheDataId, lastDataId)) {
                            return true;
                        }
                    }
                }
            } else {
                // Other categories compare the cache as raw text, so only the exact string "[]"
                // counts as having no answers.
                if (TextUtils.isEmpty(cache)) {
                    return false;
                } else {
                    if (TextUtils.equals("[]", cache)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("XSInteractivePresenter", "parse error");
        }
        return isCan;
    }

    /**
     * Reads result.overall with optInt, which truncates, so 85.6 gives 85. A missing result or
     * overall gives 0.
     */
    public static int getScore(final JSONObject json) {
        int score = 0;
        if (json.has(RESULT)) {
            JSONObject result = json.optJSONObject(RESULT);
            if (result.has(OVERALL)) {
                score = result.optInt(OVERALL);
            }
        }
        return score;
    }

    /**
     * 根据评测结果获取段落有颜色的文字 {result:{details:{snt_details:{char:entry score:int}}}}
     *
     * @param json 原始数据
     * @return {Spannable} 返回有带颜色的SpannableStringBuilder
     */
    public static Spanned getTextWithColorByParagraph(final JSONObject json) {
        // Each word in each sentence's snt_details becomes its char with "#" removed and two
        // spaces appended, formatted by formatColorStr from its score. All of them are joined into
        // one HTML string in sentence order. Returns null when json is null, has no result, or the
        // result has no details.
        if (json != null && json.has(RESULT)) {
            JSONObject resultJB = json.optJSONObject(RESULT);
            if (resultJB.has(DETAILS)) {
                JSONArray jsonDetails = resultJB.optJSONArray(DETAILS);
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < jsonDetails.length(); i++) {
                    JSONObject itemSentence = jsonDetails.optJSONObject(i);
                    if (itemSentence != null) {
                        JSONArray itemA = itemSentence.optJSONArray("snt_details");
                        if (itemA != null) {
                            for (int j = 0; j < itemA.length(); j++) {
                                JSONObject wordDetail = itemA.optJSONObject(j);
                                if (wordDetail != null) {
                                    String aChar = wordDetail.optString("char") + " ";
                                    aChar = formatSpecialChar(aChar);
                                    String charText = aChar + " ";
                                    // optInt drops fractions before the banding, so 84.9 is
                                    // colored as 84.
                                    double score = wordDetail.optInt(SCORE);
                                    stringBuilder.append(formatColorStr(score, charText));
                                }
                            }
                        }
                    }
                }
                return Html.fromHtml(stringBuilder.toString());
            }
        }

        return null;
    }

    /**
     * Returns the score's digits with a color from the grade resources and a 24 dp text size, both
     * spanning the whole string. The color is grade_1 for 0 to 59, grade_2 up to 84 and grade_3
     * from 85, so 72 gives "72" in grade_2.
     */
    @NonNull
    public static SpannableStringBuilder getScoreWithColor(int score) {
        String scoreStr = String.valueOf(score);
        int length = scoreStr.length();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(scoreStr);
        if (score >= 0 && score < 60) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(XSResourceUtil.getColor(R.color.ssound_color_answer_grade_1));
            stringBuilder.setSpan(foregroundColorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (score < 85) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(XSResourceUtil.getColor(R.color.ssound_color_answer_grade_2));
            stringBuilder.setSpan(foregroundColorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(XSResourceUtil.getColor(R.color.ssound_color_answer_grade_3));
            stringBuilder.setSpan(foregroundColorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The second argument true makes the size 24 density-independent pixels rather than raw
        // pixels.
        AbsoluteSizeSpan ab = new AbsoluteSizeSpan(24, true);
        stringBuilder.setSpan(ab, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    /**
     * Uses the same three bands as formatColorStr, resolved to a color value rather than a
     * resource id: 85 and above gives grade_3, 60 to 84 gives grade_2, below 60 gives grade_1.
     * Each boundary belongs to the upper band, so 60 gives grade_2.
     */
    public static int getScoreColor(int score) {
        int colorId;
        if (score >= 85) {
            colorId = R.color.ssound_color_answer_grade_3;
        } else if (score >= 60) {
            colorId = R.color.ssound_color_answer_grade_2;
        } else {
            colorId = R.color.ssound_color_answer_grade_1;
        }
        return XSResourceUtil.getColor(colorId);
    }

    /**
     * 根据评测结果获取句子有颜色的文字 {result:{details:{char:entry score:int}}}
     *
     * @param json 从相应中取出
     * @return {Spannable} 返回有带颜色的SpannableStringBuilder
     */
    public static Spanned getTextWithColorBySentence(final JSONObject json) {
        // Each details entry becomes its char plus one space, with "#" removed, formatted by
        // formatColorStr from its integer score. Details [{char "I", score 90}, {char "go#", score
        // 50}] give "I " in mBlueFormat and "go " in mRedFormat. Returns null on a null json or a
        // missing result or details.
        if (json != null && json.has(RESULT)) {
            JSONObject resultJB = json.optJSONObject(RESULT);
            if (resultJB.has(DETAILS)) {
                JSONArray jsonDetails = resultJB.optJSONArray(DETAILS);
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < jsonDetails.length(); i++) {
                    JSONObject itemSentence = jsonDetails.optJSONObject(i);
                    if (itemSentence != null) {
                        String charText = itemSentence.optString("char") + " ";
                        charText = formatSpecialChar(charText);
                        double score = itemSentence.optInt(SCORE);
                        stringBuilder.append(formatColorStr(score, charText));
                    }
                }
                return Html.fromHtml(stringBuilder.toString());
            }
        }
        return null;
    }

    /**
     * Picks the ColorConfig format by band and passes charText as its argument: below 60 uses
     * mRedFormat, below 85 uses mGreenFormat, and anything else uses mBlueFormat. The score is a
     * double, so a phone score such as 59.5 stays in the lowest band.
     */
    private static String formatColorStr(double score, String charText) {
        String str;
        if (score < 60) {
            str = String.format(ColorConfig.mRedFormat, charText);
        } else if (score < 85) {
            str = String.format(ColorConfig.mGreenFormat, charText);
        } else {
            str = String.format(ColorConfig.mBlueFormat, charText);
        }
        return str;
    }

    /**
     * 根据评测结果获取单词有颜色的文字{result:{details:{details:{char:entry  score:int}}}}
     *
     * @param json 从相应中取出
     * @return {Spannable} 返回有带颜色的SpannableStringBuilder
     */

    public static Spanned getTextWithColorByWord(final JSONObject json) {
        // getTextWithColorByWordStr returns null when there is no result or no overall, so the
        // empty-string fallback keeps Html.fromHtml from receiving null.
        String textWithColorByWordStr = getTextWithColorByWordStr(json);
        if (TextUtils.isEmpty(textWithColorByWordStr)) {
            textWithColorByWordStr = "";
        }
        return Html.fromHtml(textWithColorByWordStr);
    }

    /**
     * A single word is text with no space, hyphen or "#", so "cat" passes while "ice-cream" and
     * "good morning" do not; an empty string passes.
     */
    public static boolean isWord(final String ref) {
        boolean flag = true;
        if (ref.contains(" ") || ref.contains("-") || ref.contains("#")) {
            flag = false;
        }
        return flag;
    }

    /**
     * 获取单词有颜色的文字的效果
     *
     * @param json json
     * @return 带颜色的HTML字符串
     */
    public static String getTextWithColorByWordStr(final JSONObject json) {
        // The return value depends on the case. It is null when there is no result or the result
        // has no overall. It is an empty string when result is not an object, the text is not a
        // single word, or no phones were read. It is the plain reference text when details are
        // empty, the first detail is not an object, the phone table is missing, or phone is not an
        // array. Otherwise it is the bracketed colored phone string. Unlike getWordsPhone, this
        // strips "#" from each phone before the table lookup and merges no stress marks.
        if (json.has(RESULT)) {
            JSONObject result = json.optJSONObject(RESULT);
            if (null == result) {
                return "";
            }
            String evalTextRef = getEvalTextRef(json);
            if (!isWord(evalTextRef)) {
                return "";
            }
            // Phones are read only when the result has an overall score; without one the method
            // falls through to null.
            if (result.has(OVERALL)) {
                JSONArray jsonDetails = result.optJSONArray(DETAILS);
                if (jsonDetails == null || jsonDetails.length() == 0) {
                    return evalTextRef;
                }
                JSONObject jsonObject = jsonDetails.optJSONObject(0);
                if (null != jsonObject) {
                    //音标集合;
                    JSONObject mapJson = PhoneUtils.getMapJSONObject();
                    if (null != mapJson) {
                        List<XSPhoneScoreEntity> list = new ArrayList<>();
                        if (jsonObject.has(PHONE)) {
                            JSONArray phoneJA = jsonObject.optJSONArray(PHONE);
                            if (phoneJA == null) {
                                return evalTextRef;
                            }
                            for (int k = 0; k < phoneJA.length(); k++) {
                                JSONObject objTemp = phoneJA.optJSONObject(k);
                                if (objTemp != null) {
                                    String aChar = objTemp.optString("char");
                                    aChar = formatSpecialChar(aChar);
                                    String newText = mapJson.optString(aChar);
                                    if (!TextUtils.isEmpty(newText)) {
                                        aChar = newText;
                                    }
                                    double scorePhone = objTemp.optDouble("score");
                                    XSPhoneScoreEntity entityPhone = new XSPhoneScoreEntity();
                                    entityPhone.achar = aChar;
                                    entityPhone.score = scorePhone;
                                    list.add(entityPhone);
                                }
                            }
                        }
                        if (list.isEmpty()) {
                            return "";
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(String.format(ColorConfig.mGrayFormat, "["));
                        for (int k = 0; k < list.size(); k++) {
                            String charText = list.get(k).achar;
                            double score = list.get(k).score;
                            stringBuilder.append(formatColorStr(score, charText));
                        }
                        stringBuilder.append(String.format(ColorConfig.mGrayFormat, "]"));
                        return stringBuilder.toString();
                    }
                }
                return evalTextRef;
            }
        }
        return null;
    }

    @NonNull
    public static String getEvalTextRef(@NonNull JSONObject json) {
        // Reads refText from the top level of the evaluation and removes every "#", so
        // "good#morning" becomes "goodmorning". A missing key gives an empty string.
        return json.optString("refText").replaceAll("#", "");
    }

    /**
     * 获取评测Tokenid
     *
     * @param quality quality
     */
    @NonNull
    public static String getEvalTokenId(String quality) {
        // An empty or null quality, invalid JSON, or a missing tokenId all give an empty string.
        String tokenId = "";
        if (TextUtils.isEmpty(quality)) {
            return tokenId;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(quality);
                tokenId = jsonObject.optString("tokenId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return tokenId;
        }
    }

    /**
     * 是否包含空格（多个单词）
     */
    public boolean isWords(String text) {
        // Only a space counts here, and null or empty text gives false, unlike isWord, which also
        // rejects hyphens and "#".
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return text.contains(" ");
    }

    /**
     * 对应角色扮演的答案详情的数据
     *
     * @param result 默认解析格式
     * @return BaseEntity<XSRolePlayAnswerDetailEntity>
     */
    public static BaseEntity<XSRolePlayAnswerDetailEntity> getAnswerDetailsRoleEntity(String result) {
        // The wrapper and its data entity are created up front, so the caller gets them even when
        // parsing fails. Each element of data is mapped to a ContentBean with Gson, and the
        // category is set to "4" only after all elements have parsed, so a JSONException leaves
        // content and category unset.
        BaseEntity<XSRolePlayAnswerDetailEntity> baseEntity = new BaseEntity<>();
        XSRolePlayAnswerDetailEntity dataEntity = new XSRolePlayAnswerDetailEntity();

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray dataArr = jsonObject.optJSONArray("data");
            Gson gson = new Gson();
            List<XSRolePlayAnswerDetailEntity.ContentBean> content = new ArrayList<>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject itemObj = dataArr.optJSONObject(i);
                XSRolePlayAnswerDetailEntity.ContentBean itemEntity = gson.fromJson(itemObj.toString(), XSRolePlayAnswerDetailEntity.ContentBean.class);
                content.add(itemEntity);
            }
            dataEntity.setCategory(String.valueOf(4));
            dataEntity.setContent(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        baseEntity.data = dataEntity;
        return baseEntity;
    }

    /**
     * 对应单词与句子的答案详情的数据
     *
     * @param result 默认解析格式
     */
    public static List<XSWordsAnswerDetailEntity.ContentBean> getAnswerDetailsWordAndSentenceEntity(String result) {
        // Maps each data element to a ContentBean with Gson and skips elements whose text does not
        // start with "{". A JSONException returns those mapped before it.
        List<XSWordsAnswerDetailEntity.ContentBean> content = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray dataArr = jsonObject.optJSONArray("data");
            Gson gson = new Gson();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject itemObj = dataArr.optJSONObject(i);
                String str = itemObj.toString();
                if (str.startsWith("{")) {
                    XSWordsAnswerDetailEntity.ContentBean entity = gson.fromJson(str, XSWordsAnswerDetailEntity.ContentBean.class);
                    content.add(entity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * An explicit audioUrl in the evaluation wins. Otherwise the URL is the audio host,
     * params.app.applicationId and recordId joined by File.separator, which is "/" on Android, so
     * host H, application a1 and record r9 give "H/a1/r9". A missing recordId leaves the URL
     * ending in the separator. An empty quality, invalid JSON or no applicationId gives an empty
     * string.
     */
    public static String getAudioUrl(String quality) {
        String audioUrl = "";
        if (TextUtils.isEmpty(quality)) {
            return audioUrl;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(quality);
                if (jsonObject.has("audioUrl")) {
                    return jsonObject.optString("audioUrl");
                }
                String recordId = "";
                if (jsonObject.has("recordId")) {
                    recordId = jsonObject.optString("recordId");
                }
                if (jsonObject.has("params")) {
                    JSONObject params = jsonObject.optJSONObject("params");
                    if (params.has("app")) {
                        JSONObject app = params.optJSONObject("app");
                        if (app.has("applicationId")) {
                            String applicationId = app.optString("applicationId");
                            return BuildConfigs.getInstance().getAudioHost() + File.separator + applicationId + File.separator + recordId;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return audioUrl;
    }

    public static long getRecordTime(@NonNull String astring) {
        // Hyphens, commas and periods become spaces before the text is split on single spaces.
        // replace is used for the period because replaceAll would read "." as a regex matching any
        // character. Each piece adds 600 to a base of 2000, and empty pieces between adjacent
        // separators count. "Good morning, Tom." splits into Good, morning, an empty piece and
        // Tom, since split drops the trailing empty piece, giving 2000 + 4 × 600 = 4400. An empty
        // string still yields one piece, giving 2600.
        String[] split = astring.replaceAll("-", " ").replaceAll(",", " ").replace(".", " ").split(" ");
        int length = split.length;
        //按单词数估算录音时长
        return 2000 + length * 600;
    }

    @NonNull
    public static Spanned getTextWithColorBySentenceV1(String quality) {
        SpannableStringBuilder spannableSB = new SpannableStringBuilder();
        if (TextUtils.isEmpty(quality)) {
            return spannableSB;
        }
        try {
            JSONObject json = new JSONObject(quality);
            String refText = json.optString("refText");
            refText = formatSpecialChar(refText);
            spannableSB.append(refText);
            if (json.has(RESULT)) {
                JSONObject resultJB = json.optJSONObject(RESULT);
                if (resultJB != null && resultJB.has(DETAILS)) {
                    JSONArray jsonDetails = resultJB.optJSONArray(DETAILS);
                    int skip = 0;
                    for (int i = 0; i < jsonDetails.length(); i++) {
                        JSONObject itemSentence = jsonDetails.optJSONObject(i);
                        if (itemSentence != null) {
                            String charText = itemSentence.optString("char");
                            charText = formatSpecialChar(charText);
                            double score = itemSentence.optInt(SCORE);
                            // Searching from skip keeps repeated words in order, so in "it is it"
                            // the second "it" detail matches the later occurrence at 6-8.
                            int start = refText.indexOf(charText, skip);
                            // When a char is not found, the span starts where the previous one
                            // ended and keeps the char's length, cut at the end of the text.
                            if (start < 0) {
                                start = skip;
                            }
                            int end = Math.min(start + charText.length(), refText.length());
                            int color;
                            if (score >= 85) {
                                color = R.color.ssound_color_answer_grade_3;
                            } else if (score >= 60) {
                                color = R.color.ssound_color_answer_grade_2;
                            } else {
                                color = R.color.ssound_color_answer_grade_1;
                            }
                            ForegroundColorSpan what = new ForegroundColorSpan(XSResourceUtil.getColor(color));
                            spannableSB.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            skip = end;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return spannableSB;
    }

    /**
     * Builds the paragraph from each detail's own text rather than from refText. Every sentence
     * text, with "#" removed, becomes a SpannableString whose words from snt_details are found and
     * colored as in getTextWithColorBySentenceV1. Sentences are appended with no separator, and
     * one without snt_details is left out. Returns refText as HTML when details is not an array,
     * and null when json is null, has no result, or its result is missing, not an object or has no
     * details.
     */
    public static Spanned getTextWithColorByParagraphV1(JSONObject json) {
        if (json != null && json.has(RESULT)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            JSONObject resultJB = json.optJSONObject(RESULT);
            if (resultJB != null && resultJB.has(DETAILS)) {
                JSONArray jsonDetails = resultJB.optJSONArray(DETAILS);
                if (jsonDetails == null) {
                    return Html.fromHtml(getEvalTextRef(json));
                }
                for (int i = 0; i < jsonDetails.length(); i++) {
                    JSONObject itemSentence = jsonDetails.optJSONObject(i);
                    if (itemSentence != null) {
                        String asT = itemSentence.optString("text");
                        asT = formatSpecialChar(asT);
                        SpannableString spannableString = new SpannableString(asT);
                        JSONArray itemA = itemSentence.optJSONArray("snt_details");
                        if (itemA != null) {
                            // skip restarts at 0 for each sentence because the offsets are within
                            // that sentence's own string, not the whole paragraph.
                            int skip = 0;
                            for (int j = 0; j < itemA.length(); j++) {
                                JSONObject wordDetail = itemA.optJSONObject(j);
                                if (wordDetail != null) {
                                    String charText = wordDetail.optString("char");
                                    charText = formatSpecialChar(charText);
                                    double score = wordDetail.optInt(SCORE);
                                    int start = asT.indexOf(charText, skip);
                                    if (start < 0) {
                                        start = skip;
                                    }
                                    int end = Math.min(start + charText.length(), asT.length());
                                    int color;
                                    if (score >= 85) {
                                        color = R.color.ssound_color_answer_grade_3;
                                    } else if (score >= 60) {
                                        color = R.color.ssound_color_answer_grade_2;
                                    } else {
                                        color = R.color.ssound_color_answer_grade_1;
                                    }
                                    ForegroundColorSpan what = new ForegroundColorSpan(XSResourceUtil.getColor(color));
                                    spannableString.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    skip = end;
                                }
                            }
                            builder.append(spannableString);
                        }
                    }
                }
                return builder;
            }
        }
        return null;
    }

    /**
     * Removes every "#" from the text; the renderers above apply it to chars and reference text
     * before display or matching.
     */
    public static String formatSpecialChar(String charText) {
        return charText.replaceAll("#", "");
    }
}
