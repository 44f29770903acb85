package com.ixnevel.corelib.core;

import android.text.TextUtils;

import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Makes sure the signed-in user's info is held in UserInfoConfigs before a page uses it.
 */
public class AppConfigHelper {

    /** onComplete's flag: the info was held already. */
    public static final int FLAG_HELD = 0;
    /** onComplete's flag: the info was fetched from the server. */
    public static final int FLAG_FETCHED = 1;

    private static final AppConfigHelper INSTANCE = new AppConfigHelper();

    public interface OnCompleteBaseInfo {
        void onComplete(int flag);
    }

    public static AppConfigHelper instance() {
        return INSTANCE;
    }

    public String getAppId() {
        return BuildConfigs.getInstance().getAppId();
    }

    /**
     * Runs onComplete at once when the user's id is held, else after the user info is fetched and
     * stored (a failed fetch goes to the net-error callback, and onComplete does not run).
     */
    public void makeSureUserInfoExist(OnCompleteBaseInfo onComplete) {
        if (!TextUtils.isEmpty(UserInfoConfigs.getInstance().getId())) {
            onComplete.onComplete(FLAG_HELD);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        Api.instance().getUserService().getUserInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<UserInfoSettingEntity>>() {
                    @Override
                    public void onNext(BaseEntity<UserInfoSettingEntity> entity) {
                        saveUserInfo(entity.data);
                        onComplete.onComplete(FLAG_FETCHED);
                    }
                });
    }

    /**
     * Stores the server's user fields into UserInfoConfigs, field by field as the me page does.
     */
    public void saveUserInfo(UserInfoSettingEntity data) {
        if (data == null) {
            return;
        }
        UserInfoConfigs configs = UserInfoConfigs.getInstance();
        if (!TextUtils.isEmpty(data.id)) {
            configs.setId(data.id);
        }
        configs.setUserId(data.id);
        configs.setMobile(data.mobile);
        configs.setUserName(data.username);
        configs.setTrueName(data.truename);
        configs.setSex(data.sex);
        configs.setAvatar(data.avatar);
        configs.setRole(data.role);
        configs.setIsVip(data.isVip);
        configs.setVipEndtime(data.vipEndtime);
        configs.setVipDays(data.vipDays);
        if (!TextUtils.isEmpty(data.studentId)) {
            configs.setStudentId(data.studentId);
        }
        configs.setStudentState(data.studentState);
        configs.setSchoolId(data.schoolId);
        configs.setSchoolName(data.schoolName);
        configs.setClassId(data.classId);
        configs.setClassName(data.className);
        configs.setGradeId(data.gradeId);
        configs.setGradeName(data.gradeName);
        configs.setVersionId(data.versionId);
        configs.setPeriod(data.period);
        configs.setPeriodName(data.periodName);
    }
}
