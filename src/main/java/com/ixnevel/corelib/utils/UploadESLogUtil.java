package com.ixnevel.corelib.utils;

/**
 * Stand-in for the log upload to the analytics search service: writes a log line.
 */
public class UploadESLogUtil {

    public static void uploadForVip(String tag, int isVip) {
        LogUtils.debug("es " + tag + " isVip=" + isVip);
    }

    public static void uploadToES(String resultId, Object category, int page, int type, String id) {
        LogUtils.debug("es resultId=" + resultId + " category=" + category + " page=" + page
                + " type=" + type + " id=" + id);
    }
}
