package com.ixnevel.corelib.core.network.service.task;

import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWorkDetailEntity;
import com.ixnevel.corelib.entity.BaseEntity;

import java.util.HashMap;
import java.util.List;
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

    /** A work's parts (result_id). */
    @GET("task/detail")
    Observable<BaseEntity<XSUnFinishWorkDetailEntity>> getUnFinishWorkDetail(@QueryMap Map<String, Object> params);

    /** One part's data (result_id, category): {"data":{...}} as text. */
    @GET("task/part")
    Observable<String> getJobContent(@QueryMap Map<String, Object> params);

    /** One part's answers so far (result_id, category): {"data":[...]} as text. */
    @GET("task/answer/cache")
    Observable<String> getJobAnswerCache(@QueryMap HashMap<String, String> params);

    /** Saves one answer (content_id, score, quality) of a part. */
    @FormUrlEncoded
    @POST("task/answer/save")
    Observable<BaseEntity<List<String>>> submitWorkByXTBC(@FieldMap Map<String, Object> params, @QueryMap Map<String, Object> moduleParams);

    /** Submits the whole work: {"data":{"result_id","score","redo"}} as text. */
    @FormUrlEncoded
    @POST("task/submit")
    Observable<String> submitAllTask(@FieldMap Map<String, Object> params);
}
