package com.ixnevel.corelib.core.network.service.user;

import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.LoginEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The user calls. Each map carries "access-token" (but sign-in's: account and password).
 */
public interface UserService {

    @FormUrlEncoded
    @POST("user/login")
    Observable<BaseEntity<LoginEntity>> login(@FieldMap Map<String, String> params);

    @GET("user/info")
    Observable<BaseEntity<UserInfoSettingEntity>> getUserInfo(@QueryMap Map<String, String> params);

    /** Sets the user's true name ("truename"); answers the updated user. */
    @FormUrlEncoded
    @POST("user/truename")
    Observable<BaseEntity<UserInfoSettingEntity>> setTrueName(@FieldMap Map<String, String> params);

    /** Reports the push registration id; answers true once it is stored. */
    @FormUrlEncoded
    @POST("user/report")
    Observable<BaseEntity<Boolean>> report(@FieldMap Map<String, String> params);

    /** Sends the user's feedback ("content"); answers true once it is stored. */
    @FormUrlEncoded
    @POST("user/feedback")
    Observable<BaseEntity<Boolean>> feedback(@FieldMap Map<String, String> params);
}
