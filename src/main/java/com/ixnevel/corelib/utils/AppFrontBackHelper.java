/*
 * Counts the started activities through the Application's lifecycle callbacks and calls the
 * listener when that count leaves zero or comes back to it. Each call to register adds another
 * callback that moves the same counter, so registering twice would count every activity twice.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app moves to the foreground (its first activity starts) and to the background
 * (its last started activity stops).
 */
public class AppFrontBackHelper {

    private int mStartedCount;

    public void register(Application application, OnAppStatusListener listener) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old count, so only the step from 0 to 1 calls
                // onFront. Going from one activity to another starts the new one before the old
                // one stops, so the count stays above zero.
                if (mStartedCount++ == 0) {
                    listener.onFront();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement checks the new count, so onBack runs only when the count drops
                // from 1 to 0.
                if (--mStartedCount == 0) {
                    listener.onBack();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}
