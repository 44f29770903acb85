package com.ixnevel.corelib.core.network.service.task;

import com.ixnevel.corelib.core.network.service.task.entity.XSCompleteWorkScoreDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;
import com.ixnevel.corelib.core.network.service.task.entity.XSRedoEntity;
import com.ixnevel.corelib.core.network.service.practice.entity.PracticeSubmitEntity;
import com.ixnevel.corelib.core.network.service.practice.entity.TextBookDetail;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishAppWorkListEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWorkDetailEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;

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

    /** Submits one part (result_id, category): the work's report with the part's score. */
    @FormUrlEncoded
    @POST("task/category/submit")
    Observable<BaseEntity<XSCompleteWorkScoreDetailEntity>> submitCategoryWork(@FieldMap Map<String, Object> params);

    /** The report of a work (result_id): total and each part's score. */
    @GET("task/record/detail")
    Observable<BaseEntity<XSCompleteWorkScoreDetailEntity>> getCompleteRecordDetailWithResultId(@QueryMap Map<String, Object> params);

    /** Resets a work for redoing (result_id); 3001 when the work was deleted. */
    @FormUrlEncoded
    @POST("task/redo")
    Observable<BaseEntity<XSRedoEntity>> requestRedoCategoryTask(@FieldMap Map<String, Object> params);

    /** The answers of a finished part ("result_id", "category") as raw JSON {"data": ...}; 3002 = not yet published. */
    @GET("task/answer/details")
    Observable<String> getAnswerDetails(@QueryMap Map<String, String> params);

    /** An open-question answer ("result_id", "content_id", "result", "quality" = JSON array of {type,url}). */
    @FormUrlEncoded
    @POST("task/open/save")
    Observable<BaseEntity<Boolean>> saveOpenQuestionAnswer(@FieldMap Map<String, String> params);

    /** Submits an open-question part ("result_id", "category"): every question must be answered. */
    @FormUrlEncoded
    @POST("task/open/submit")
    Observable<BaseEntity<Boolean>> submitOpenQuestion(@FieldMap Map<String, String> params);

    /** The student's practice text book: its lessons and their parts. */
    @GET("practice/textbook")
    Observable<BaseEntity<TextBookDetail>> getPracticeTextBook(@QueryMap Map<String, String> params);

    /**
     * A lesson part's items ("lesson_id", "category") as raw JSON: words/sentences {"data":[...]},
     * role play {"data":{lesson_id:[{"dialog":[...]}]}}.
     */
    @GET("practice/lesson")
    Observable<String> getPracticeLessonContent(@QueryMap Map<String, String> params);

    /** A finished practice ("lesson_id", "category", "cache" = the local answers); answers its record. */
    @FormUrlEncoded
    @POST("practice/submit")
    Observable<BaseEntity<PracticeSubmitEntity>> submitPractice(@FieldMap Map<String, String> params);
    /** The student's unfinished works of the class ("page"). */
    @GET("task/unfinished")
    Observable<BaseEntity<XSUnFinishAppWorkListEntity>> getUnFinishWorkList(@QueryMap HashMap<String, String> params);

    /** The student's finished works: submitted, or past due. */
    @GET("task/finished")
    Observable<BaseEntity<List<XSFinishWorkList.DataBean>>> getFinishWorkList(@QueryMap HashMap<String, String> params);

    /** Joins the class of "code"; answers the user with the new class. */
    @FormUrlEncoded
    @POST("class/join")
    Observable<BaseEntity<UserInfoSettingEntity>> joinClass(@FieldMap Map<String, String> params);

    /** Marks a dictation part's saved answers against its words (result_id, category): {"data":[...]} as text. */
    @FormUrlEncoded
    @POST("task/dictation/mark")
    Observable<String> markDictation(@FieldMap Map<String, Object> params);
}
