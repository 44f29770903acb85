/*
 * Tracks the live activities in creation order and moves each resumed one to the end, so the last
 * entry is the top screen. It can finish all of them or all but some. Every read and change holds
 * the list's lock. finishWhere loops over a copy, so activities leaving the list as they are
 * destroyed do not disturb the loop.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of live activities (fed by the Application's lifecycle callbacks, see BuildConfigs.init).
 * The home screen is the activity whose class (or a superclass) is named *HomeActivity; the report
 * screen's class name holds "RecordDetail".
 */
public class XSActivityManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly, so every caller shares one list, which fills only once this object is
     * registered as the Application's lifecycle callbacks.
     */
    private static final XSActivityManager sInstance = new XSActivityManager();
    private final List<Activity> mActivities = new ArrayList<>();

    public static XSActivityManager singleInstance() {
        return sInstance;
    }

    /**
     * Forgets every screen (the Application starts before any).
     */
    public void clear() {
        synchronized (mActivities) {
            mActivities.clear();
        }
    }

    public Activity getTopActivity() {
        synchronized (mActivities) {
            // The last entry is the most recently resumed, or else most recently created, activity
            // still alive; null when the list is empty.
            return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
        }
    }

    public void finishAll() {
        finishWhere(false, false);
    }

    public void finishAllExceptMain() {
        finishWhere(true, false);
    }

    public void finishAllExceptMainAndRecordDetail() {
        finishWhere(true, true);
    }

    /**
     * keepMain spares home screens and keepRecordDetail spares report screens. For example,
     * finishAllExceptMain over [HomeActivity, ListActivity, RecordDetailActivity] finishes the
     * last two.
     */
    private void finishWhere(boolean keepMain, boolean keepRecordDetail) {
        List<Activity> copy;
        synchronized (mActivities) {
            copy = new ArrayList<>(mActivities);
        }
        for (Activity activity : copy) {
            if ((keepMain && isMain(activity))
                    || (keepRecordDetail && activity.getClass().getSimpleName().contains("RecordDetail"))) {
                continue;
            }
            activity.finish();
        }
    }

    private static boolean isMain(Activity activity) {
        // Walks up the class chain, so a subclass of a *HomeActivity class also counts as home;
        // the loop ends after Object, whose superclass is null.
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().endsWith("HomeActivity")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (mActivities) {
            mActivities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (mActivities) {
            mActivities.remove(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // the resumed activity is the top one
        synchronized (mActivities) {
            // Only an activity already in the list is moved to the end; one created before
            // registration is not added here.
            if (mActivities.remove(activity)) {
                mActivities.add(activity);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
