package com.ixnevel.corelib.core.network.observer;

import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.network.error.XSServerException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The observer of every server call. Callers override onNext; the default onError hands the
 * failure to BuildConfigs' net-error callback (an invalid token was already handled by Api).
 */
public abstract class XSObserver<T> implements Observer<T> {

    /** The message of a call that failed before the server answered. */
    public static final String NET_ERROR_MSG = "网络连接失败，请检查网络";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(Throwable e) {
        if (e instanceof XSServerException) {
            XSServerException serverException = (XSServerException) e;
            // Token invalid and timed out already ran their own callbacks in Api.
            if (serverException.code != XSServerException.CODE_TOKEN_INVALID
                    && serverException.code != XSServerException.CODE_TOKEN_TIME_OUT) {
                netError(String.valueOf(serverException.code), e.getMessage());
            }
        } else {
            netError("-1", NET_ERROR_MSG);
        }
    }

    private static void netError(String code, String msg) {
        BuildConfigs.NetErrorCallBack callBack = BuildConfigs.getInstance().getNetErrorCallBack();
        if (callBack != null) {
            callBack.onNetError(code, msg);
        }
    }

    @Override
    public void onComplete() {
    }
}
