/*
 * Sets up process-wide services when the app process starts: MultiDex in attachBaseContext, then
 * in onCreate the shared BuildConfigs singleton, crash reporting, the file downloader, image
 * viewer and H5 engine, routing, the network state receiver, app-wide callbacks for an invalid
 * token and network errors, foreground/background tracking, and push. BuildConfigs.init runs
 * before any BuildConfigs.getInstance() call in this class, and route groups are registered before
 * ARouter.init. The class also serves as the H5 engine's callback, and a static flag records when
 * that engine reports ready.
 */
package com.galnerex.caidou.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.constraint.ResultBody;
import com.example.ui.widget.preview.BigImageViewer;
import com.example.ui.widget.preview.loader.frecso.FrescoImageLoader;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.ixnevel.corelib.core.BugReport;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.download.XSFileDownloadUrlConnection;
import com.ixnevel.corelib.utils.AppFrontBackHelper;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.ixnevel.corelib.utils.net.XSNetWorkStateReceiver;
import com.ixnevel.h5.core.EngineManager;
import com.galnerex.caidou.BuildConfig;
import com.galnerex.mrouter.core.BuildConfigs;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseApplication extends Application implements EngineManager.SingCallBack {

    /**
     * Starts false and is set to true by OnReadyComplete; it is static so other code can read it
     * without holding the Application instance.
     */
    public static boolean engineOnReady;
    private static final String TAG = "BaseApplication";

    /**
     * Holds the application context assigned in onCreate, so it is null until onCreate has run.
     */
    public static Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install is called here, before onCreate, so that classes in secondary dex files
        // can be loaded when onCreate's initialisation code runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this.getApplicationContext();
        // BuildConfigs is initialised first because the later steps, including the callbacks set
        // below, go through BuildConfigs.getInstance().
        BuildConfigs.init(this);
        BuildConfigs.getInstance().setIsModule(false);
        BugReport.init(this);
        initLibrary();
        initSharedPreferencesUtilsManager();
        initARouter();
        XSNetWorkStateReceiver.initNetStateReceiver();
        // When BuildConfigs reports an invalid token, a centered toast asks the user to log in
        // again and XSSpUtil.realLogoutAction logs them out.
        BuildConfigs.getInstance().setTokenInvalidCallback(() -> {
            ToastUtils.showCenterToast("登录失效，请尝试重新登录");
            XSSpUtil.realLogoutAction();
        });
        //统一显示Toast
        BuildConfigs.getInstance().setNetErrorCallBack((errorCode, msg) -> ToastUtils.showCenterToast(msg));
        //监听应用切换到后台
        AppFrontBackHelper helper = new AppFrontBackHelper();
        // AppStatusListener receives the foreground and background changes that the helper detects
        // for this Application.
        helper.register(this, new AppStatusListener());

        //极光推送 init
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    private void initSharedPreferencesUtilsManager() {
    }


    /**
     * 初始化第三方库
     */
    private void initLibrary() {
        // Downloads use XSFileDownloadUrlConnection with 15_000 ms (15 s) connect and read
        // timeouts and Proxy.NO_PROXY, so connections go directly and ignore any system proxy.
        FileDownloader.init(getApplicationContext(),
                new DownloadMgrInitialParams.InitCustomMaker()
                        .connectionCreator(new XSFileDownloadUrlConnection
                                .Creator(new XSFileDownloadUrlConnection.Configuration()
                                .connectTimeout(15_000) // set connection timeout.
                                .readTimeout(15_000) // set read timeout.
                                .proxy(Proxy.NO_PROXY) // set proxy
                        ))
        );
        BigImageViewer.initialize(FrescoImageLoader.with(this));
        EngineManager.getInstance().init(this);
    }

    private void initARouter() {
        if (BuildConfig.DEBUG) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        // Route groups are added to LogisticsCenter before ARouter.init runs.
        registerRouteGroups();
        ARouter.init(this);
    }

    /**
     * Registers the route groups that arouter-compiler generated (this app's and ARouter's own), for
     * hosts where ARouter's scan of the dex files finds none.
     */
    private void registerRouteGroups() {
        // Each name is appended to the generated root class prefix, for example "app" gives
        // com.alibaba.android.arouter.routes.ARouter$$Root$$app; an exception for one module is
        // logged and the loop continues with the next.
        for (String module : new String[]{"arouterapi", "app"}) {
            try {
                IRouteRoot root = (IRouteRoot) Class.forName("com.alibaba.android.arouter.routes.ARouter$$Root$$" + module)
                        .newInstance();
                Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
                // loadInto fills the map with group name to group class; each group class is
                // instantiated and handed to LogisticsCenter under its name.
                root.loadInto(groups);
                for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                    LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
                }
            } catch (Exception e) {
                Log.e(TAG, "route groups of " + module, e);
            }
        }
    }


    @Override
    public void OnResult(JSONObject result) {

    }

    @Override
    public void OnError(String error, String errorId) {

    }

    @Override
    public void onEnd(ResultBody resultBody) {

    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void OnReadyComplete() {
        // Marks the H5 engine as ready by setting the static engineOnReady flag.
        engineOnReady = true;
        LogUtils.error("OnReadyComplete");
    }

    /**
     * On each change it stores the foreground state in BuildConfigs and posts an event, code
     * 30000107 for front and 30000108 for back, so subscribers can react.
     */
    private class AppStatusListener implements AppFrontBackHelper.OnAppStatusListener {
        @Override
        public void onFront() {
            Log.e(TAG, "onFront: --------");
            BuildConfigs.getInstance().setIsFront(true);
            EventBusManager.getInstance().post(new EventBusManager.MessageEvent(30000107));
        }

        @Override
        public void onBack() {
            Log.e(TAG, "onBack: --------");
            BuildConfigs.getInstance().setIsFront(false);
            EventBusManager.getInstance().post(new EventBusManager.MessageEvent(30000108));
        }
    }
}
