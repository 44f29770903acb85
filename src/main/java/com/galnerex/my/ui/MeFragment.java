/*
 * Builds the "me" screen, which shows the user's profile, VIP state and menu items. On setup it
 * checks the network. When the network is up, it waits for AppConfigHelper to confirm that user
 * info exists, then attaches the handlers and fills the views from the UserInfoConfigs singleton.
 * When it is down, it shows a no-network panel whose refresh text runs the same check again.
 * Event-bus messages redraw parts of the screen, swap the avatar, and pause or resume the eye-care
 * overlay through the shared isBack flag. loadUserInfo fetches the profile off the main thread,
 * stores it, and posts event 50000100 for VIP users, which this fragment handles by calling
 * getUserInfo.
 */
package com.galnerex.my.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ui.utils.DisplayUtil;
import com.example.ui.widget.AbnormalStateView;
import com.example.ui.widget.MyInfoItemView;
import com.example.ui.widget.toolbar.SToolBar;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UploadESLogUtil;
import com.ixnevel.corelib.utils.XSDialogUtils;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.galnerex.my.R;
import com.galnerex.my.utils.EyeCareUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 我的 主页面
 */

public class MeFragment extends BaseFragment {
    public static final String TAG = "MyFragment";
    private static final int MY_PERMISSIONS_REQUEST_SYSTEM_ALERT_WINDOW = 1;
    private SToolBar mSToolBar;
    private SimpleDraweeView mPhotoView;
    private TextView mStudentNameView;
    private TextView mTextFreshView;
    private MyInfoItemView mItemVipView;
    private MyInfoItemView mItemClassView;
    private MyInfoItemView mItemFeedbackView;
    private MyInfoItemView mItemScoreView;
    private MyInfoItemView mItemQuestionView;
    private MyInfoItemView mItemMyOrderView;
    private MyInfoItemView mItemSaveEyes;
    private AbnormalStateView mAbnormalStateView;
    private RelativeLayout mNoNetworkView;
    private UserInfoConfigs mUserInfoConfigs;
    private ImageView mVipPointView;
    /**
     * Set by event 30000108 from EyeCareUtil.isBackground and cleared by event 30000107. It is
     * true only between those two events, and only then does 30000107 try to show the overlay
     * again.
     */
    private boolean isBack;

    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so the instance needs no Bundle and reads all its data from singletons.
     */
    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.ssound_fragment_me;
    }

    /**
     * Every view is looked up before initModule runs, because initModule and the callbacks it
     * schedules write to these fields.
     */
    @Override
    protected void setupViews() {
        mAbnormalStateView = (AbnormalStateView) findViewById(R.id.abnormal_state_view);
        mPhotoView = (SimpleDraweeView) findViewById(R.id.student_big_photo);
        mVipPointView = (ImageView) findViewById(R.id.vip_point);
        mStudentNameView = (TextView) findViewById(R.id.student_name);
        mItemVipView = (MyInfoItemView) findViewById(R.id.item_vip);
        mItemClassView = (MyInfoItemView) findViewById(R.id.item_class);
        mItemFeedbackView = (MyInfoItemView) findViewById(R.id.item_feedback);
        mItemScoreView = (MyInfoItemView) findViewById(R.id.item_score);
        mItemQuestionView = (MyInfoItemView) findViewById(R.id.item_question);
        mItemMyOrderView = (MyInfoItemView) findViewById(R.id.item_my_order);
        mItemSaveEyes = (MyInfoItemView) findViewById(R.id.item_save_eyes);
        mSToolBar = (SToolBar) findViewById(R.id.id_me_tool_bar);
        mNoNetworkView = (RelativeLayout) findViewById(R.id.rv_no_network);
        mTextFreshView = (TextView) findViewById(R.id.text_fresh_homework);
        // The refresh text reruns the whole network check, so the same view can move from the
        // offline state to the online state.
        mTextFreshView.setOnClickListener(view -> initModule());
        mUserInfoConfigs = UserInfoConfigs.getInstance();
        initModule();
    }

    /**
     * Returns true below API 23, where no runtime overlay grant exists, and also when the grant is
     * already held. Otherwise it opens the system overlay settings screen, shows a centered toast
     * and returns false. The caller must then not show the overlay, and the user has to toggle
     * again after granting.
     */
    public boolean permission() {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(mActivity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivity(intent);
                ToastUtils.showCenterToast("请先开启权限");
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Runs from the onComplete callback in initModule, so the menu items and the switch only
     * respond after user info has been ensured.
     */
    private void setListener() {

        mItemSaveEyes.setTitleClickListener(view -> {
            XSDialogUtils.showEyeCareDialog(mActivity);
        });
        mItemSaveEyes.getSwitchView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.warn("isChecked: " + isChecked);
                // When the overlay permission is missing, the switch is forced back off, so it
                // never stays on without the permission. Only turning it on asks for the
                // permission, so forcing it off does not ask again.
                if (isChecked && !permission()) {
                    mItemSaveEyes.getSwitchView().setChecked(false);
                    return;
                }
                // Each time the switch turns on, createDialog runs before show. Turning it off
                // only dismisses the dialog, leaving it for the next show.
                if (isChecked) {
                    EyeCareUtil.getInstance().createDialog();
                    EyeCareUtil.getInstance().show();
                } else {
                    EyeCareUtil.getInstance().dismiss();
                }
            }
        });
        mItemVipView.setOnClickListener(view -> {
            // When payment succeeds, the profile is fetched again so the VIP badge and subtitle
            // can update. A failure leaves the screen as it is.
            CoreRouter.getInstance().payActivityVipCenter(getActivity(), new PayStateCallback() {
                @Override
                public void success() {
                    loadUserInfo();
                }

                @Override
                public void failure() {
                }
            });
        });
        mItemClassView.setOnClickListener(view -> {
            CoreRouter.getInstance().myActivityMyClass();
        });
        mItemFeedbackView.setOnClickListener(view -> {
            CoreRouter.getInstance().myActivityFeedBack();
        });
        mItemScoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds a market: URI from the configured app id. If no app can handle it,
                    // startActivity throws, and the catch below shows a toast instead of crashing.
                    Uri uri = Uri.parse("market://details?id=" + BuildConfigs.getInstance().getAppId());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    ToastUtils.showShort("手机未装应用市场");
                }

            }
        });
        mItemQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoreRouter.getInstance().myActivityCommonProblem();
            }
        });
        mAbnormalStateView.setErrorOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the error view. initModule sets STATE_NORMAL when the network is up.
                mAbnormalStateView.setState(AbnormalStateView.STATE_LOADING);
                initModule();
            }
        });
        mItemMyOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The right toolbar button opens settings. initModule hides this button while offline.
        mSToolBar.setRightClickListener(new SToolBar.OnRightClickListener() {
            @Override
            public void onClick(View view) {
                CoreRouter.getInstance().myActivitySetting();
            }
        });

    }

    /**
     * Runs when the fragment becomes visible again after being hidden. It redraws the VIP badge
     * and subtitle from the stored values without a network call.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getUserInfo();
            onResume();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Logs the screen label each time the fragment attaches to an activity.
        AnalyticsEventAgent.getInstance().ScreenLabelMine();
    }

    /**
     * When online, the toolbar background becomes fully transparent (alpha 0) and its right button
     * shows. When offline, the toolbar is opaque (alpha 255), the right button is gone, and the
     * state view is INVISIBLE, so it keeps its layout space while the no-network panel covers the
     * content.
     */
    private void initModule() {
        if (XSNetUtils.isNetAvailableFast()) {
            mNoNetworkView.setVisibility(View.GONE);
            mAbnormalStateView.setVisibility(View.VISIBLE);
            mSToolBar.getBackground().setAlpha(0);
            mSToolBar.setRightVisibility(View.VISIBLE);
            mAbnormalStateView.setState(AbnormalStateView.STATE_NORMAL);
            AppConfigHelper.instance().makeSureUserInfoExist(new AppConfigHelper.OnCompleteBaseInfo() {
                @Override
                public void onComplete(int flag) {
                    setListener();
                    initview();
                    getUserInfo();
                }
            });
        } else {
            mNoNetworkView.setVisibility(View.VISIBLE);
            mAbnormalStateView.setVisibility(View.INVISIBLE);
            mSToolBar.getBackground().setAlpha(255);
            mSToolBar.setRightVisibility(View.GONE);
        }
    }


    /**
     * Returns without doing anything when mActivity is null, because this also runs from event-bus
     * callbacks. Item visibility comes from BuildConfigs: the class item shows only when
     * isIsShowMyClass is true, and the VIP item shows when payable or when the device flag is set.
     * The same device flag hides the eye-care item, and the order and score items are always
     * hidden.
     */
    private void initview() {
        if (mActivity != null) {
            mItemFeedbackView.setVisibility(View.VISIBLE);
            mItemMyOrderView.setVisibility(View.GONE);
            mItemClassView.setVisibility(BuildConfigs.getInstance().isIsShowMyClass() ? View.VISIBLE : View.GONE);
            mItemVipView.setVisibility((BuildConfigs.getInstance().isPayAble()
                    || BuildConfigs.getInstance().isXiaoMiDevice())
                    ? View.VISIBLE : View.GONE);
            mItemScoreView.setVisibility(View.GONE);
            mItemSaveEyes.setVisibility(BuildConfigs.getInstance().isXiaoMiDevice()
                    ? View.GONE : View.VISIBLE);
            setSimpleDraweeView();
            // A null class id falls to the else branch and shows the class name. An empty id or
            // "0" shows the add-class prompt. For example, classId "0" gives the prompt, while
            // "123" shows getClassName().
            if (mUserInfoConfigs.getClassId() != null
                    && (TextUtils.isEmpty(mUserInfoConfigs.getClassId())
                    || "0".equals(mUserInfoConfigs.getClassId()))) {
                mItemClassView.setSubTitleView("添加班级");
            } else {
                mItemClassView.setSubTitleView(mUserInfoConfigs.getClassName());
            }
            mStudentNameView.setText(mUserInfoConfigs.getTrueName());
            String photourl = mUserInfoConfigs.getAvatar();
            // With no avatar URL, the default head drawable is set as the background rather than
            // the image. This happens only on API 16 and above, where View.setBackground exists;
            // below that, nothing is set.
            if (!TextUtils.isEmpty(photourl)) {
                Uri uri = Uri.parse(photourl);
                mPhotoView.setImageURI(uri);
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    mPhotoView.setBackground(
                            ContextCompat.getDrawable(
                                    getActivity(),
                                    R.drawable.ssound_ic_skin_station_head
                            )
                    );
                }
            }
            mItemSaveEyes.showSwitch();
            mItemSaveEyes.setTitleIcon(R.drawable.ssound_ic_save_eye_help);
        }
    }


    /**
     * Changes the hierarchy only when the view already has rounding params; otherwise the photo
     * stays unrounded. It draws the image as a circle with a 2dp border in the primary dark color.
     * Setting the params back on the hierarchy applies the change.
     */
    private void setSimpleDraweeView() {
        RoundingParams roundingParams = mPhotoView.getHierarchy().getRoundingParams();
        if (roundingParams != null) {
            roundingParams.setBorder(
                    ContextCompat.getColor(mActivity, R.color.ssound_colorPrimaryDark),
                    DisplayUtil.dip2px(mActivity, 2.0F));
            roundingParams.setRoundAsCircle(true);
            mPhotoView.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    /**
     * Reads only stored values and makes no request. It returns early when the activity is gone or
     * finishing, because it uses mActivity resources. The badge checks getIsVip() == 1, while the
     * subtitle uses isVip(). For a user who is not VIP, the subtitle keeps whatever it showed
     * before.
     */
    private void getUserInfo() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mVipPointView != null) {
            mVipPointView.setVisibility(mUserInfoConfigs.getIsVip() == 1 ? View.VISIBLE : View.GONE);
        }
        UserInfoConfigs instance = UserInfoConfigs.getInstance();
        if (instance.isVip()) {
            mItemVipView.setSubTitleViewColor(mActivity.getResources().getColor(R.color.ssound_time_end));
            mItemVipView.setSubTitleView(mActivity.getString(R.string.ssound_txt_vip_limit, instance.getVipEndtime()));
        }
    }

    /**
     * Dispatches on the numeric event type. Any type not listed here does nothing.
     */
    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        String path;
        switch (event.eventType) {
            case 20000100:
            case 30000101:
            case 30000104:
                initview();
                break;
            case 2:
                loadUserInfo();
                break;
            case 50000100:
                getUserInfo();
                break;
            case 30000106:
                // For this event, data must be a String path, or the cast throws.
                path = (String) event.data;
                Uri uri = Uri.parse(path);
                mPhotoView.setImageURI(uri);
                break;
            case 30000107:
                // Resumes the overlay only when it was paused by the background event and the
                // switch is still on. Either way, the flag is reset.
                if (isBack) {
                    if (mItemSaveEyes.getSwitchView().isChecked()) {
                        EyeCareUtil.getInstance().show();
                    }
                    isBack = false;
                }
                break;
            case 30000108:
                // The background check runs at the moment of the event. Its result is kept so that
                // the return event knows whether a pause happened.
                isBack = EyeCareUtil.isBackground(mActivity);
                if (isBack) {
                    EyeCareUtil.getInstance().pause();
                }
                break;
        }
    }

    /**
     * Sends the request only when the stored state is not VIP, so a VIP user is never fetched
     * again here. The request runs on the IO scheduler and its result arrives on the main thread,
     * where saveUserInfo writes the singleton and posts the event that redraws views. onError is
     * not overridden here.
     */
    public void loadUserInfo() {
        if (getActivity() != null) {
            if (!UserInfoConfigs.getInstance().isVip()) {
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("access-token", BuildConfigs.getInstance().getAccessToken());
                Api.instance().getUserService().getUserInfo(requestMap)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new XSObserver<BaseEntity<UserInfoSettingEntity>>() {

                            @Override
                            public void onNext(BaseEntity<UserInfoSettingEntity> infoEntity) {
                                // A null response or null data leaves the stored profile
                                // unchanged.
                                if (infoEntity != null) {
                                    saveUserInfo(infoEntity);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Copies each response field into the singleton. id and studentId are overwritten only when
     * non-empty, so earlier values are kept otherwise. Every other field is overwritten even when
     * it is null, including userId, which comes from the same id.
     */
    private void saveUserInfo(BaseEntity<UserInfoSettingEntity> infoEntity) {
        UserInfoSettingEntity data = infoEntity.data;
        if (data != null) {
            UserInfoConfigs userInfoConfigs = UserInfoConfigs.getInstance();
            String id = data.id;
            if (!TextUtils.isEmpty(id)) {
                userInfoConfigs.setId(id);
            }
            userInfoConfigs.setUserId(data.id);
            userInfoConfigs.setMobile(data.mobile);
            userInfoConfigs.setUserName(data.username);
            userInfoConfigs.setTrueName(data.truename);
            userInfoConfigs.setSex(data.sex);
            userInfoConfigs.setAvatar(data.avatar);
            userInfoConfigs.setRole(data.role);
            int isVip = data.isVip;
            userInfoConfigs.setIsVip(isVip);
            // Reports the received VIP value under this label, alongside storing it.
            UploadESLogUtil.uploadForVip("MeFragment_saveUserInfo_data.isVip", data.isVip);
            userInfoConfigs.setVipEndtime(data.vipEndtime);
            userInfoConfigs.setVipDays(data.vipDays);
            String studentId = data.studentId;
            if (!TextUtils.isEmpty(studentId)) {
                userInfoConfigs.setStudentId(studentId);
            }
            userInfoConfigs.setStudentState(data.studentState);
            userInfoConfigs.setSchoolId(data.schoolId);
            userInfoConfigs.setSchoolName(data.schoolName);
            userInfoConfigs.setClassId(data.classId);
            userInfoConfigs.setClassName(data.className);
            userInfoConfigs.setGradeId(data.gradeId);
            userInfoConfigs.setGradeName(data.gradeName);
            userInfoConfigs.setVersionId(data.versionId);
            userInfoConfigs.setPeriod(data.period);
            userInfoConfigs.setPeriodName(data.periodName);
            // Only a VIP value of exactly 1 triggers the redraw. Any other value is stored without
            // posting an event, so the badge refreshes only on the next getUserInfo call.
            if (isVip == 1) {
                // The handler reads the VIP flag and end time, so the event goes out once they
                // are stored.
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50000100));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tears down the eye-care overlay helper on detach, so a later attach starts from a new
        // dialog created by createDialog.
        EyeCareUtil.getInstance().destory();
    }
}
