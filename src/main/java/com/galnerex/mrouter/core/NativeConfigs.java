package com.galnerex.mrouter.core;

import android.content.Context;

import java.io.File;

/**
 * Folders of the app's files, each ending with a separator so that a file name can follow.
 */
public class NativeConfigs {

    private static String dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** The learner's recordings. */
    public static String getTaskRecordPath() {
        return dir(BuildConfigs.getInstance().getApplication(), "task_record");
    }

    /** Audio downloaded for the homework. */
    public static String getTaskDownloadPath() {
        return dir(BuildConfigs.getInstance().getApplication(), "task_download");
    }

    /** Screenshots of mock-exam answers, one folder a day (yyyy-MM-dd). */
    public static String getMockExamShotScreenPicPath(Context context) {
        return dir(context, "mock_exam_shot");
    }
}
