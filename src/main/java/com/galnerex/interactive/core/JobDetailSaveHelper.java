package com.galnerex.interactive.core;

import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.entity.BaseEntity;
import com.galnerex.mrouter.core.BuildConfigs;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters of the homework save and submit calls: the signed-in user's token, the work's
 * result id, the part's category, and one answer.
 */
public class JobDetailSaveHelper {

    public static Map<String, Object> getParamsMap(String resultId) {
        Map<String, Object> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        params.put("result_id", resultId == null ? "" : resultId);
        return params;
    }

    public static Map<String, Object> getParamsMap(String resultId, String category) {
        Map<String, Object> params = getParamsMap(resultId);
        params.put("category", category);
        return params;
    }

    /**
     * One evaluated answer: the item, its score and the engine's result JSON.
     */
    public static void addEvalQuestionAnswerParams(Map<String, Object> params, String contentId, String score, String quality) {
        params.put("content_id", contentId);
        params.put("score", score);
        params.put("quality", quality);
    }

    /**
     * The submitWorkByXTBC call that saves one evaluated answer of the work's part.
     */
    public static Observable<BaseEntity<List<String>>> saveEvalAnswer(String resultId, String category, String contentId,
                                                                      String score, String quality) {
        Map<String, Object> params = getParamsMap(resultId, category);
        Map<String, Object> moduleParams = getParamsMap(resultId, category);
        addEvalQuestionAnswerParams(params, contentId, score, quality);
        return Api.instance().getTaskService().submitWorkByXTBC(params, moduleParams);
    }

    /**
     * The practice hand-in: the lesson, the part's category and its answer cache (a JSON array).
     */
    public static Map<String, String> getPracticeSubmitParams(String lessonId, String category, String cache) {
        Map<String, String> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        params.put("lesson_id", lessonId);
        params.put("category", category);
        params.put("cache", cache);
        return params;
    }
}
