/*
 * Holds one eagerly created instance and forwards user-info requests, with their parameter map, to
 * the user service from Api, returning that service's Observable unchanged.
 */
package com.galnerex.caidou.network;

import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;

import java.util.Map;

import io.reactivex.Observable;

/**
 * The app shell's server calls, for RetrofitRequestManager.
 */
public class RetrofitServiceManager {

    private static final RetrofitServiceManager INSTANCE = new RetrofitServiceManager();

    public static RetrofitServiceManager getInstance() {
        return INSTANCE;
    }

    public Observable<BaseEntity<UserInfoSettingEntity>> getUserInfo(Map<String, String> params) {
        return Api.instance().getUserService().getUserInfo(params);
    }
}
