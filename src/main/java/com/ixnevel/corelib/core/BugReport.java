package com.ixnevel.corelib.core;

import android.app.Application;
import android.util.Log;

/**
 * Crash reporting: there is no crash-report service here, so an uncaught exception is written to
 * the log before the default handler ends the process.
 */
public class BugReport {

    public static void init(Application application) {
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e("BugReport", "crash in " + thread.getName(), e);
            if (next != null) {
                next.uncaughtException(thread, e);
            }
        });
    }
}
