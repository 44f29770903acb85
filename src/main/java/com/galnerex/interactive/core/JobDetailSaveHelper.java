package com.galnerex.interactive.core;

import com.galnerex.mrouter.core.BuildConfigs;

import java.util.HashMap;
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
}
