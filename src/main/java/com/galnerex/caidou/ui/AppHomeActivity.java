/*
 * Abstract home screen that builds the bottom tabs and runs the start-up checks after login. The
 * tabs are an optional homework tab followed by practice, mock exam, dubbing and me. A user
 * without a true name is sent to the name screen first, and a subclass hook can also stop start-up
 * early. Start-up then requests storage permission and checks for updates, shows the VIP dialog
 * once per user per day, and uploads the push registration id. It registers with EventBusManager
 * in onCreate and unregisters in onDestroy. Its event handler switches tabs, opens browser pages
 * or refreshes user info. The selected tab index in mVisiablePosition survives recreation through
 * the saved-state bundle.
 */
package com.galnerex.caidou.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.facade.Postcard;
import com.example.ui.utils.statusbar.StatusBarCompat;
import com.example.ui.utils.statusbar.StatusBarUtils;
import com.example.ui.widget.tabview.TabView;
import com.example.ui.widget.tabview.TabViewChild;
import com.ixnevel.corelib.core.ActivityManager;
import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.updateapp.UpdateAppManager;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.TimeUtil;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.UploadESLogUtil;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.ixnevel.corelib.utils.permission.PermissionHelp;
import com.ixnevel.dubbing.ui.DubbingFragment;
import com.ixnevel.h5.ui.BrowserActivity;
import com.ixnevel.h5.utils.H5PathUtils;
import com.ixnevel.mockexam.ui.mockexam.MockExamFragment;
import com.galnerex.caidou.AppConfigure;
import com.galnerex.caidou.R;
import com.galnerex.caidou.network.RetrofitServiceManager;
import com.galnerex.caidou.utils.ActivityUtil;
import com.galnerex.caidou.utils.RedDotHelper;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.callback.RouterNavCallback;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.PreferencesManager;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.galnerex.my.ui.MeFragment;
import com.galnerex.my.ui.setting.SettingNameActivity;
import com.galnerex.practive.ui.XSNPracticeFragment;
import com.galnerex.task.ui.XSTaskFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppHomeActivity extends BaseActivity implements
        EventBusManager.SubscriberListener {

    public static boolean setNameSuccessInStudentHomeActivity = false;

    /**
     * Read and cleared in onResume, so when it is true the redemption success dialog is shown only
     * once.
     */
    public static boolean setRedeemCodeSuccessInStudentHomeActivity = false;

    private static final String TAG = "AppHomeActivity";

    protected TabView mTabView;
    /**
     * Index into the tab list of the tab to show; it starts at 0 and is saved under "position"
     * across recreation.
     */
    protected int mVisiablePosition = 0;
    /**
     * Time of the last back press that showed the exit toast; with the initial 0 the first press
     * always shows the toast.
     */
    protected long mClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssound_activity_student_home);
        // Registration happens before any early return below, so the unRegister call in onDestroy
        // always has a matching registration.
        EventBusManager.getInstance().register(this);
        mTabView = findViewById(R.id.tabView);
        // Only a fresh start builds the tabs here and runs the name and redeem-code checks; after
        // recreation onRestoreInstanceState rebuilds the tabs with the saved position instead.
        if (null == savedInstanceState) {
            initUIDefault();
            // An empty true name opens SettingNameActivity and returns, which skips the permission
            // request, VIP dialog, time-out callback, device id upload and push channel below.
            if (TextUtils.isEmpty(UserInfoConfigs.getInstance().getTrueName())) {
                Bundle bundle = new Bundle();
                bundle.putString("FromActivity", AppHomeActivity.class.getSimpleName());
                ActivityUtil.startActivity(this, SettingNameActivity.class, bundle);
                return;
            }
            // 兑换码跳转
            if (isConvertCodeActivity()) return;
        }
        // 申请权限
        if (!BuildConfigs.getInstance().isXiaoMiDevice()) {
            PermissionHelp.with(AppHomeActivity.this)
                    .permissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                    .request(() -> {
                        UpdateAppManager.instance(this)
                                .checkNewVersion(this, BuildConfigs.getInstance().getAppId());
                    });
        }
        UploadESLogUtil.uploadForVip("AppHomeActivity_user.vip", UserInfoConfigs.getInstance().getIsVip());

        // isShowVipDialog also records today's date for this user, so a second call on the same
        // day gives false.
        XSDialogUtils.showVipDialog(this, isShowVipDialog(), true);

        // This replaces the time-out callback set in initUIDefault; the token-out dialog appears
        // only while this activity's class is the top activity.
        BuildConfigs.getInstance().setTimeOutCallBack(() -> {
            if (ActivityUtil.isTopActivity(AppHomeActivity.this, this.getClass().getName())) {
                ActivityUtil.showTokenOutDialog(AppHomeActivity.this);
            }
        });
        uploadDeviceId();
        JPushInterface.setChannel(getApplicationContext(), BuildConfigs.getInstance().getAppName());
    }

    /**
     * Runs only when no registration id is stored, sending the JPush id with device_type "0" and
     * the access token; the id is saved only when the response data is true, so a failed or false
     * report is retried on the next onCreate.
     */
    private void uploadDeviceId() {
        final PreferencesManager instance = PreferencesManager.getInstance(this);
        String s = instance.readRegistrationId();
        if (TextUtils.isEmpty(s)) {
            final String newRegistrationId = JPushInterface.getRegistrationID(this);
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("device_type", "0");
            requestMap.put("registration_id", newRegistrationId);
            requestMap.put("access-token", BuildConfigs.getInstance().getAccessToken());
            Api.instance()
                    .getUserService()
                    .report(requestMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new XSObserver<BaseEntity<Boolean>>() {
                        @Override
                        public void onNext(BaseEntity<Boolean> infoEntity) {
                            if (infoEntity.data) {
                                instance.writeRegistrationId(newRegistrationId);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }


    @Override
    protected String[] getNeedPermissions() {
        return new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_NETWORK_STATE"
        };
    }

    @Override
    protected boolean isStateColor() {
        return false;
    }

    public void initUIDefault() {
        StatusBarCompat.setTranslucent(getWindow(), true);
        // When the light status bar cannot be applied, sCanLight is cleared.
        if (!StatusBarUtils.setLightBar(this, true)) {
            StatusBarUtils.sCanLight = false;
        }
        BuildConfigs configs = BuildConfigs.getInstance();
        configs.setAppInfoUrl(AppConfigure.APP_INFO_URL);//设置AppInfo的url,app从何处获取info
        configs.setEnv(AppConfigure.ENV);
        configs.setTimeOutCallBack(() -> {
            if (ActivityUtil.isTopActivity(AppHomeActivity.this, this.getClass().getName())) {
                ActivityUtil.showTokenOutDialog(this);
            }
        });
        List<TabViewChild> tabViewChildList = new ArrayList<>();
        // 是否有作业
        boolean home_work = BuildConfigs.getInstance().isShowHomeWork();
        // When the homework tab is shown it comes first and pushes every other tab one index
        // later.
        if (home_work) {
            XSTaskFragment fragmentTask = XSTaskFragment.getInstance();
            TabViewChild tabViewChild0 = new TabViewChild(R.drawable.ssound_ic_skin_tab_homework,
                    R.color.ssound_colorPrimary,
                    R.color.ssound_color_c1c1c1,
                    BuildConfigs.getInstance().getHomeWorkText(),
                    fragmentTask);
            tabViewChildList.add(tabViewChild0);
        }

        XSNPracticeFragment practiceFragment = XSNPracticeFragment.getInstance();
        MockExamFragment examHomeFragment = MockExamFragment.newInstance();
        DubbingFragment videoTrainFragment = DubbingFragment.newInstance();
        MeFragment mineFragment = MeFragment.newInstance();


        TabViewChild tabViewChild1 = new TabViewChild(R.drawable.ssound_ic_skin_tab_exercise,
                R.color.ssound_colorPrimary,
                R.color.ssound_color_c1c1c1,
                "练习",
                practiceFragment);

        TabViewChild tabViewChild2 = new TabViewChild(R.drawable.ssound_ic_tab_exam,
                R.color.ssound_colorPrimary,
                R.color.ssound_color_c1c1c1,
                "模考",
                examHomeFragment);

        TabViewChild tabViewChild3 = new TabViewChild(R.drawable.ssound_ic_skin_tab_video,
                R.color.ssound_colorPrimary,
                R.color.ssound_color_c1c1c1,
                "配音",
                videoTrainFragment);

        TabViewChild tabViewChild = new TabViewChild(R.drawable.ssound_ic_skin_tab_me,
                R.color.ssound_colorPrimary,
                R.color.ssound_color_c1c1c1,
                "我的",
                mineFragment);

        tabViewChildList.add(tabViewChild1);
        tabViewChildList.add(tabViewChild2);
        tabViewChildList.add(tabViewChild3);
        tabViewChildList.add(tabViewChild);

        //设置bottomtabview默认显示的fragment
        mTabView.setTabViewDefaultPosition(mVisiablePosition);
        mTabView.setTabViewChild(tabViewChildList, getSupportFragmentManager());

        // The "red_dot" preference is set true when OperationTransActivity is destroyed.
        boolean isShowDot = XSSpUtil.getSingleInstance().getBoolean("red_dot");
        mTabView.setRedDot(isShowDot);

        // count is the index of the last tab, the me tab: 4 with the homework tab (five tabs) and
        // 3 without it (four tabs).
        final int count = tabViewChildList.size() - 1;
        final RedDotHelper helper = new RedDotHelper(mTabView);
        mTabView.setOnTabChildClickListener((position, currentImageIcon, currentTextView) -> {
            mVisiablePosition = position;
            mTabView.setTabViewDefaultPosition(position);
            Log.e("TAG", "initUI: " + DubbingFragment.start);
            // The light status bar is used on every tab except the me tab, and a tap on the me tab
            // posts event 2.
            StatusBarUtils.setLightBar(this, position != count);
            if (position == count) {
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(2));
            }

            // Index 2 is the mock exam tab when the homework tab is shown and the dubbing tab when
            // it is not; the dot update runs only when BuildConfigs.SWITCH_OPERATION is set.
            if (position == 2 && BuildConfigs.SWITCH_OPERATION) {
                helper.autoDot(position, false);
            }
        });
    }

    /**
     * The stored JSON maps each user id to the date string of that user's last dialog. For
     * example, if the current user's entry equals TimeUtil.getTodayData() the result is false; for
     * a user with no entry or an older date, the result is true and today's date is written under
     * that user. A JSONException is printed and the flag's current value is returned.
     */
    private boolean isShowVipDialog() {
        boolean isShowVipDialog = true;
        String userId = UserInfoConfigs.getInstance().getId();

        String todayDataStr = TimeUtil.getTodayData();
        try {
            String readCurrentTimeForVIP = PreferencesManager.getInstance(this).readCurrentTimeForVIP();

            JSONObject obj = null;
            if (TextUtils.isEmpty(readCurrentTimeForVIP)) {
                obj = new JSONObject();
            } else {
                obj = new JSONObject(readCurrentTimeForVIP);
            }

            String objUserId = null;
            String objTodayDataStr = null;
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                objUserId = it.next();
                objTodayDataStr = obj.getString(objUserId);
                if (TextUtils.equals(userId, objUserId)) {
                    isShowVipDialog = !TextUtils.equals(todayDataStr, objTodayDataStr);

                }
                LogUtils.warn("userId: " + objUserId + ", data: " + objTodayDataStr);
            }

            if (isShowVipDialog) {
                obj.put(userId, todayDataStr);
                PreferencesManager.getInstance(this).writeCurrentTimeForVIP(obj.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isShowVipDialog;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the dialog is shown, so a later onResume does not show the
        // dialog again.
        if (setRedeemCodeSuccessInStudentHomeActivity) {
            setRedeemCodeSuccessInStudentHomeActivity = false;
            ActivityUtil.showVIPInfoDialog(
                    this,
                    "恭喜您兑换成功",
                    "您已拥有" + AppConfigure.sAppName + "30天VIP会员权限",
                    "VIP会员截止日期: " + UserInfoConfigs.getInstance().getVipEndtime()
                    );

        }
    }

    /**
     * Subclasses return true when onCreate should stop after the name check.
     */
    protected abstract boolean isConvertCodeActivity();

    /**
     * 不推荐
     */
    @Deprecated
    protected abstract void initUI();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The selected tab index is saved so onRestoreInstanceState can show the same tab.
        outState.putInt("position", mVisiablePosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The tabs are rebuilt with the restored index before super restores the remaining state.
        mVisiablePosition = savedInstanceState.getInt("position");
        initUIDefault();
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled by exit, returning true so the default back handling does
        // not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出
     */
    protected void exit() {
        long curTime = System.currentTimeMillis();
        // Two presses 1.5 s apart finish the activity; presses 3 s apart show the toast again and
        // restart the 2 s window.
        if ((curTime - mClickTime) > 2 * 1000) {
            Toast.makeText(getApplicationContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
            mClickTime = curTime;
        } else {
            finish();
        }
    }


    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        switch (event.eventType) {
            // Codes 32 and 50113 both switch to tab 0, which is the homework tab when shown and
            // otherwise the practice tab.
            case 32:
            case 50113:
                Log.e("AppHomeActivity", "跳转到作业fragment");
                mVisiablePosition = 0;
                mTabView.switchFragment(mVisiablePosition);
                break;
            case 50103://我的-详情
                Bundle bundle = new Bundle();
                // The event data is the String passed to H5PathUtils.h5ExamDetails, and the
                // resulting URL is opened in BrowserActivity.
                bundle.putString("URL", H5PathUtils.h5ExamDetails((String) event.data));
                ActivityUtil.startActivity(this, BrowserActivity.class, bundle);
                break;
            case 50104:
                final String url = (String) event.data;
                // With no URL the VIP center route is tried, and if the route is lost the pay
                // callback from BuildConfigs is called when one is set; otherwise the URL is
                // opened in the browser.
                if (TextUtils.isEmpty(url)) {
                    CoreRouter.getInstance().payActivityVipCenter(AppHomeActivity.this, new RouterNavCallback() {
                        @Override
                        public void onLost(Postcard postcard) {
                            super.onLost(postcard);
                            if (BuildConfigs.getInstance().getPayActivityCallback() != null) {
                                BuildConfigs.getInstance().getPayActivityCallback().payActivityCallback();
                            }
                        }
                    });
                } else {
                    Bundle bd = new Bundle();
                    bd.putString("URL", H5PathUtils.h5NextUrl(url));
                    ActivityUtil.startActivity(this, BrowserActivity.class, bd);
                }
                break;
            case 50107://更新用户信息
                getUserInfo();
                break;
            case 50114://提交作业后，需要删除其他同道作业
                boolean isPendingeUpload = false;
                // The delete dialog is skipped when the top activity's name contains
                // PendingeUploadActivity or TestPaperV1Activity; otherwise String data shows it on
                // the main thread.
                Activity topActivity = ActivityManager.getInstance().getTopActivity();
                String localClassName = topActivity.getLocalClassName();
                if (localClassName.contains("PendingeUploadActivity") || localClassName.contains("TestPaperV1Activity")) {
                    isPendingeUpload = true;
                }
                if (!isPendingeUpload && event.data != null && event.data instanceof String) {
                    UIThreadUtil.ensureRunOnMainThread(() -> XSDialogUtils.showWorkDeleteDialogForMock(AppHomeActivity.this, (String) event.data));
                }
                break;
        }
    }

    /**
     * Fetches the user info and stores it; a failure changes nothing.
     */
    public void getUserInfo() {
        // The request carries only the access token; on success AppConfigHelper saves the returned
        // user info.
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("access-token", BuildConfigs.getInstance().getAccessToken());
        // 异步
        RetrofitRequestManager<UserInfoSettingEntity> ret = new RetrofitRequestManager<>(this);
        ret.setSourceObservable(RetrofitServiceManager.getInstance().getUserInfo(requestMap));
        ret.setObserverCallback(new ObserverCallback<UserInfoSettingEntity>() {
            @Override
            public void onSuccess(UserInfoSettingEntity data) {
                AppConfigHelper.instance().saveUserInfo(data);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg, boolean isLoadCache) {

            }
        });
        ret.subscribe();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the register call and the time-out callback set in onCreate.
        EventBusManager.getInstance().unRegister(this);
        // The time-out callback is cleared so BuildConfigs no longer holds a lambda bound to this
        // destroyed activity.
        BuildConfigs.getInstance().setTimeOutCallBack(null);
    }
}
