/*
 * Every analytics event becomes a debug log line through one shared instance.
 */
package com.ixnevel.corelib.core.analytics;

import com.ixnevel.corelib.utils.LogUtils;

/**
 * Stand-in for the analytics service: each event is a log line.
 */
public class AnalyticsEventAgent {

    private static final AnalyticsEventAgent sInstance = new AnalyticsEventAgent();

    public static AnalyticsEventAgent getInstance() {
        return sInstance;
    }

    /**
     * All event methods funnel through here, so EventTaskExit writes "analytics task exit".
     */
    private void log(String event) {
        LogUtils.debug("analytics " + event);
    }

    public void ScreenLabelMine() {
        log("screen mine");
    }

    public void ScreenLabelMock() {
        log("screen mock exam");
    }

    public void EventTaskExit() {
        log("task exit");
    }

    public void EventTaskSync() {
        log("task sync");
    }

    public void EventPracticeContinue() {
        log("practice continue");
    }

    public void EventPracticeExit() {
        log("practice exit");
    }
}
