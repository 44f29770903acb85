package com.ixnevel.corelib.core;

import android.app.Application;

/**
 * Crash reporting: there is no crash-report service here; the default handler writes a crash to
 * the log.
 */
public class BugReport {

    public static void init(Application application) {
    }
}
