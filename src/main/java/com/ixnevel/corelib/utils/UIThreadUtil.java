package com.ixnevel.corelib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on a background thread.
 */
public class UIThreadUtil {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sWorker = Executors.newCachedThreadPool();

    /**
     * A main-thread action; it is a Runnable, so lambdas and Runnables go to the same methods.
     */
    public interface OnMainAction extends Runnable {
        void action();

        @Override
        default void run() {
            action();
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void ensureRunOnMainThread(Runnable action) {
        if (isMainThread()) {
            action.run();
        } else {
            sMainHandler.post(action);
        }
    }

    public static void ensureRunOnMainThreadDelay(Runnable action, long delayMillis) {
        sMainHandler.postDelayed(action, delayMillis);
    }

    public static void runOnWorkThread(Runnable action) {
        sWorker.execute(action);
    }
}
