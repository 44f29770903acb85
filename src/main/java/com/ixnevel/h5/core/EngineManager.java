package com.ixnevel.h5.core;

import com.constraint.ResultBody;

import org.json.JSONObject;

public class EngineManager {

    /**
     * The speech engine's callbacks.
     */
    public interface SingCallBack {
        void OnResult(JSONObject result);

        void OnError(String error, String errorId);

        void onEnd(ResultBody resultBody);

        void onRecordStop();

        void OnReadyComplete();
    }
}
