package com.ixnevel.corelib.utils.net;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The mock-exam homework whose answers wait to be uploaded again; the homework list leaves them
 * out. Paper answering (which would add to it) is not part of this app, so the list starts empty.
 */
public class MockReUploadHelper {

    private static MockReUploadHelper sInstance;
    private final List<String> mTaskIds = new ArrayList<>();

    public static synchronized MockReUploadHelper getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new MockReUploadHelper();
        }
        return sInstance;
    }

    /**
     * The waiting task ids (the list itself: callers remove the ids they have dealt with).
     */
    public List<String> getMockReUploadTaskIds() {
        return mTaskIds;
    }
}
