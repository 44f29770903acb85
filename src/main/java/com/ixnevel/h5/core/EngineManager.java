package com.ixnevel.h5.core;

import android.os.Handler;
import android.os.Looper;

import com.constraint.ResultBody;

import org.json.JSONObject;

/**
 * The app's hold on the speech engine: started once by the application, which then hears when
 * the engine is ready and the end of every evaluation (XSSoundEngineHelper reports them here).
 * The engine behind it is the stand-in of com.ixnevel.corelib.core.evaluation, which needs no
 * set-up, so it is ready at once.
 */
public class EngineManager {
    private static EngineManager sInstance;
    private SingCallBack mCallBack;

    public static synchronized EngineManager getInstance() {
        if (sInstance == null) {
            sInstance = new EngineManager();
        }
        return sInstance;
    }

    public void init(SingCallBack callBack) {
        mCallBack = callBack;
        new Handler(Looper.getMainLooper()).post(callBack::OnReadyComplete);
    }

    /**
     * The application's callback, or null before init.
     */
    public SingCallBack getSingCallBack() {
        return mCallBack;
    }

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
