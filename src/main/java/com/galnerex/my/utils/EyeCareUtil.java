package com.galnerex.my.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.my.R;
import com.ixnevel.corelib.utils.ToastUtils;

import java.util.List;

/**
 * Eye-care mode: a warm tinted layer over the whole screen, added to the window manager as an
 * overlay window (it needs the draw-over-other-apps permission) that lets touches through.
 * While the layer shows, the study time with it is told every 15 minutes.
 */
public class EyeCareUtil {

    private static EyeCareUtil sInstance;

    private static final long REMIND_MILLIS = 15 * 60 * 1000;

    private View mOverlay;
    private boolean mShowing;
    // the time studied with the layer shown before the current show, and when that show began
    private long mStudiedMillis;
    private long mShownAt;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mReminder = new Runnable() {
        @Override
        public void run() {
            long minutes = (mStudiedMillis + SystemClock.uptimeMillis() - mShownAt) / 60000;
            ToastUtils.showCenterToast("你已经学习" + minutes + "分钟了，休息一下眼睛吧");
            mHandler.postDelayed(this, REMIND_MILLIS);
        }
    };

    public static synchronized EyeCareUtil getInstance() {
        if (sInstance == null) {
            sInstance = new EyeCareUtil();
        }
        return sInstance;
    }

    /**
     * True when none of this app's processes is in the foreground.
     */
    public static boolean isBackground(Context context) {
        if (context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    private WindowManager windowManager() {
        return (WindowManager) BuildConfigs.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Makes a new tinted layer, removing the one shown before.
     */
    public void createDialog() {
        dismiss();
        Context context = BuildConfigs.getInstance().getApplication();
        mOverlay = new View(context);
        mOverlay.setBackgroundColor(ContextCompat.getColor(context, R.color.home_eye_care));
    }

    public void show() {
        if (mOverlay == null || mShowing) {
            return;
        }
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager().addView(mOverlay, params);
        mShowing = true;
        mShownAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(mReminder, REMIND_MILLIS - mStudiedMillis % REMIND_MILLIS);
    }

    /**
     * Takes the layer off the screen; show() puts the same layer back.
     */
    public void pause() {
        if (mShowing) {
            windowManager().removeView(mOverlay);
            mShowing = false;
            mStudiedMillis += SystemClock.uptimeMillis() - mShownAt;
            mHandler.removeCallbacks(mReminder);
        }
    }

    public void dismiss() {
        pause();
        mOverlay = null;
        mStudiedMillis = 0;
    }

    public void destory() {
        dismiss();
        sInstance = null;
    }
}
