/*
 * Builder style: with and permissions set up one request. request either calls back at once or
 * takes a request code and then asks the system or joins the queue. Static state shared by all
 * requests holds the waiting listeners by code, the queue, and whether a dialog is open.
 * onRequestPermissionsResult clears that flag and askNext then works through the queue.
 */
package com.ixnevel.corelib.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: request(callback) runs the callback at once when every permission is held,
 * else asks the user (one request at a time per app; later ones wait their turn) and runs it when
 * all are granted. The activity hands the answer back through onRequestPermissionsResult
 * (BaseActivity does).
 */
public class PermissionHelp {

    public interface OnGrantedListener {
        void onGranted();
    }

    /**
     * Listeners waiting for an answer, keyed by request code.
     */
    private static final SparseArray<OnGrantedListener> sPending = new SparseArray<>();
    private static final List<PermissionHelp> sQueue = new ArrayList<>();
    /**
     * Codes are masked to their low 8 bits, so the first code is 0x100 & 0xff = 0, then 1, 2 and
     * so on, wrapping after 255.
     */
    private static int sNextCode = 0x100;
    private static boolean sAsking;
    private static Activity sAskingActivity;

    private final Activity mActivity;
    private String[] mPermissions = new String[0];
    private OnGrantedListener mListener;
    private int mCode;

    private PermissionHelp(Activity activity) {
        mActivity = activity;
    }

    public static PermissionHelp with(Activity activity) {
        return new PermissionHelp(activity);
    }

    public PermissionHelp permissions(String[] permissions) {
        mPermissions = permissions;
        return this;
    }

    public void request(OnGrantedListener listener) {
        mListener = listener;
        // When everything is already granted, no code is taken and nothing is queued.
        if (allGranted()) {
            listener.onGranted();
            return;
        }
        synchronized (PermissionHelp.class) {
            mCode = (sNextCode++) & 0xff;
            sPending.put(mCode, listener);
            // a request whose screen has gone never gets its answer
            if (sAsking && sAskingActivity.isFinishing()) {
                // Clearing the flag lets this request ask for itself instead of waiting behind one
                // that will never finish.
                sAsking = false;
            }
            if (sAsking) {
                sQueue.add(this);
                return;
            }
            sAsking = true;
            sAskingActivity = mActivity;
        }
        ActivityCompat.requestPermissions(mActivity, mPermissions, mCode);
    }

    private boolean allGranted() {
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        OnGrantedListener listener;
        synchronized (PermissionHelp.class) {
            listener = sPending.get(requestCode);
            if (listener == null) {
                return;
            }
            sPending.remove(requestCode);
            sAsking = false;
        }
        // An empty result, as when the request is interrupted, counts as denied. {GRANTED, DENIED}
        // is also denied, and then the listener is not called.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onGranted();
        }
        // Runs whether or not the permissions were granted, so queued requests still get their
        // turn.
        askNext();
    }

    // the waiting requests, in turn: those already granted run, the first that is not asks
    private static void askNext() {
        while (true) {
            PermissionHelp next;
            synchronized (PermissionHelp.class) {
                if (sAsking || sQueue.isEmpty()) {
                    return;
                }
                next = sQueue.remove(0);
                // A queued request whose screen is finishing is dropped. One granted in the
                // meantime leaves sPending without asking and is called below.
                if (next.mActivity.isFinishing() || next.allGranted()) {
                    sPending.remove(next.mCode);
                } else {
                    sAsking = true;
                    sAskingActivity = next.mActivity;
                }
            }
            if (sAsking) {
                ActivityCompat.requestPermissions(next.mActivity, next.mPermissions, next.mCode);
                return;
            }
            // A finishing activity gets no callback, and the loop goes on to the next entry.
            if (!next.mActivity.isFinishing()) {
                next.mListener.onGranted();
            }
        }
    }
}
