package com.ixnevel.corelib.core.network.service.task;

import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishAppWorkListEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The homework calls (Api.instance().getTaskService()). Each area appends the calls it makes,
 * with "access-token" in the parameters.
 */
public interface TaskService {

    /** The student's unfinished works of the class ("page"). */
    @GET("task/unfinished")
    Observable<BaseEntity<XSUnFinishAppWorkListEntity>> getUnFinishWorkList(@QueryMap HashMap<String, String> params);

    /** Joins the class of "code"; answers the user with the new class. */
    @FormUrlEncoded
    @POST("class/join")
    Observable<BaseEntity<UserInfoSettingEntity>> joinClass(@FieldMap Map<String, String> params);
}
