package com.ixnevel.corelib.core.network.observer;

/**
 * The result of a RetrofitRequestManager call: the answer's data, or the error code and message
 * (isHttpError: the call failed before the server answered with a code).
 */
public interface ObserverCallback<T> {

    void onSuccess(T data);

    void onFailure(String errorCode, String errorMsg, boolean isHttpError);
}
