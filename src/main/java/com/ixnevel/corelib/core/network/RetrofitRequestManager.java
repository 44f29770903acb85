/*
 * Wraps one server call: set the source observable and the callback, then call subscribe(), which
 * runs the request on the io scheduler and delivers on the main thread. The callback gets the
 * unwrapped data or a failure, but only while it is set and the activity, if any, is not
 * finishing; otherwise the outcome is dropped without notice.
 */
package com.ixnevel.corelib.core.network;

import android.app.Activity;

import com.ixnevel.corelib.core.network.error.XSServerException;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.entity.BaseEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs one server call off the main thread and hands its data (or its failure) to the callback
 * on the main thread, unless the activity that asked is finishing by then.
 */
public class RetrofitRequestManager<T> {

    private final Activity mActivity;
    private Observable<BaseEntity<T>> mSourceObservable;
    private ObserverCallback<T> mObserverCallback;

    public RetrofitRequestManager(Activity activity) {
        mActivity = activity;
    }

    public void setSourceObservable(Observable<BaseEntity<T>> sourceObservable) {
        mSourceObservable = sourceObservable;
    }

    public void setObserverCallback(ObserverCallback<T> observerCallback) {
        mObserverCallback = observerCallback;
    }

    public void subscribe() {
        // setSourceObservable must be called first, because this line dereferences the observable
        // directly; a missing callback only causes the outcome to be dropped.
        mSourceObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<T>>() {
                    @Override
                    public void onNext(BaseEntity<T> entity) {
                        if (isActive()) {
                            mObserverCallback.onSuccess(entity.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isActive()) {
                            return;
                        }
                        // A server-side code arrives as its number in text, with the server's
                        // message and false. Any other error first goes through XSObserver's own
                        // handling, then is reported as "-1" with NET_ERROR_MSG and true.
                        if (e instanceof XSServerException) {
                            mObserverCallback.onFailure(String.valueOf(((XSServerException) e).code), e.getMessage(), false);
                        } else {
                            super.onError(e);
                            mObserverCallback.onFailure("-1", NET_ERROR_MSG, true);
                        }
                    }
                });
    }

    private boolean isActive() {
        // A null activity skips the finishing check, so such a call is delivered whenever a
        // callback is set.
        return mObserverCallback != null && (mActivity == null || !mActivity.isFinishing());
    }
}
