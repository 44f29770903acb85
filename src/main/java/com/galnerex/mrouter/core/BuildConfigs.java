package com.galnerex.mrouter.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galnerex.mrouter.callback.PayActivityCallback;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.XSActivityManager;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the running app: the Application, the session token, the server host (read from
 * assets/server.properties, key base_url), feature switches and the callbacks the network layer
 * calls (token invalid, time-out, net error).
 */
public class BuildConfigs {

    /** The sprint-course operation entry on the mock-exam tab. */
    public static boolean SWITCH_OPERATION = true;

    private static final String SERVER_PROPERTIES = "server.properties";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080/";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private static final BuildConfigs sInstance = new BuildConfigs();

    private Application mApplication;
    private String mBaseUrl;
    private boolean mIsModule;
    private volatile boolean mIsFront = true;
    private boolean mTokenReported;
    private TokenInvalidCallback mTokenInvalidCallback;
    private NetErrorCallBack mNetErrorCallBack;
    private TimeOutCallBack mTimeOutCallBack;
    private PayActivityCallback mPayActivityCallback;

    public interface TokenInvalidCallback {
        void onTokenInvalid();
    }

    public interface NetErrorCallBack {
        void onNetError(String errorCode, String msg);
    }

    public interface TimeOutCallBack {
        void onTimeOut();
    }

    public static void init(Application application) {
        sInstance.mApplication = application;
        sInstance.mBaseUrl = null;
        // a process starts with no screens and no event listeners
        XSActivityManager.singleInstance().clear();
        EventBusManager.getInstance().clear();
        application.registerActivityLifecycleCallbacks(XSActivityManager.singleInstance());
    }

    public static BuildConfigs getInstance() {
        return sInstance;
    }

    public Application getApplication() {
        return mApplication;
    }

    private SharedPreferences session() {
        return mApplication.getSharedPreferences("xs_session", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return mApplication == null ? "" : session().getString(KEY_ACCESS_TOKEN, "");
    }

    public synchronized void setAccessToken(String token) {
        // a token stored anew (or none) has not been reported invalid or timed out yet
        mTokenReported = false;
        if (token == null) {
            session().edit().remove(KEY_ACCESS_TOKEN).apply();
        } else {
            session().edit().putString(KEY_ACCESS_TOKEN, token).apply();
        }
    }

    /**
     * True while the token is the stored one and its invalid or time-out report (the sign-out, or
     * the time-out dialog) has not come yet; false for a token the app no longer stores (the local
     * logout dropped it, or a new sign-in replaced it).
     */
    public synchronized boolean isTokenUnreported(String token) {
        String stored = getAccessToken();
        return !mTokenReported && !stored.isEmpty() && stored.equals(token);
    }

    /**
     * The stored token's report has come: later answers that find it invalid or timed out change
     * nothing.
     */
    public synchronized void setTokenReported() {
        mTokenReported = true;
    }

    /**
     * base_url of assets/server.properties, ending with '/'.
     */
    public synchronized String getDataHost() {
        if (mBaseUrl == null) {
            Properties properties = new Properties();
            try (InputStream in = mApplication.getAssets().open(SERVER_PROPERTIES)) {
                properties.load(in);
            } catch (Exception e) {
                LogUtils.error("no " + SERVER_PROPERTIES + ": " + e);
            }
            String url = properties.getProperty("base_url", DEFAULT_BASE_URL).trim();
            mBaseUrl = url.endsWith("/") ? url : url + "/";
        }
        return mBaseUrl;
    }

    /**
     * The same host, without the last '/' (callers add a separator).
     */
    public String getAudioHost() {
        String host = getDataHost();
        return host.substring(0, host.length() - 1);
    }

    public void clearAppCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            FileUtil.deleteFile(file);
        }
    }

    public boolean isIsModule() {
        return mIsModule;
    }

    public void setIsModule(boolean isModule) {
        mIsModule = isModule;
    }

    public boolean isFront() {
        return mIsFront;
    }

    public void setIsFront(boolean isFront) {
        mIsFront = isFront;
    }

    // The app info url and the environment name are given by the home screen; nothing here reads them.
    public void setAppInfoUrl(String appInfoUrl) {
    }

    public void setEnv(String env) {
    }

    public TokenInvalidCallback getTokenInvalidCallback() {
        return mTokenInvalidCallback;
    }

    public void setTokenInvalidCallback(TokenInvalidCallback callback) {
        mTokenInvalidCallback = callback;
    }

    public NetErrorCallBack getNetErrorCallBack() {
        return mNetErrorCallBack;
    }

    public void setNetErrorCallBack(NetErrorCallBack callBack) {
        mNetErrorCallBack = callBack;
    }

    public TimeOutCallBack getTimeOutCallBack() {
        return mTimeOutCallBack;
    }

    public void setTimeOutCallBack(TimeOutCallBack callBack) {
        mTimeOutCallBack = callBack;
    }

    /**
     * No pay module is built in: null unless an app hands one in.
     */
    public PayActivityCallback getPayActivityCallback() {
        return mPayActivityCallback;
    }

    public void setPayActivityCallback(PayActivityCallback callback) {
        mPayActivityCallback = callback;
    }

    public boolean isXiaoMiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean isShowHomeWork() {
        return true;
    }

    public boolean isIsShowMyClass() {
        return true;
    }

    public boolean isPayAble() {
        return true;
    }

    public boolean isTopay() {
        return true;
    }

    /**
     * Mock exams open as VIP only to a VIP user.
     */
    public boolean isMockExamVip() {
        return UserInfoConfigs.getInstance().isVip();
    }

    public String getAppId() {
        return mApplication == null ? "" : mApplication.getPackageName();
    }

    public String getAppName() {
        return mApplication == null ? "" : String.valueOf(mApplication.getApplicationInfo().loadLabel(mApplication.getPackageManager()));
    }

    public String getHomeWorkText() {
        return "作业";
    }
}
