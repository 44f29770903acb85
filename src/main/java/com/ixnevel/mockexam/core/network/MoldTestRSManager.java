/*
 * Gathers the mock exam's server calls behind one shared instance. Each method passes its
 * parameter map straight to the matching MockExamService method and returns that Observable as it
 * is. The callers subscribe to it and choose the threads, either through RetrofitRequestManager or
 * with their own subscribeOn and observeOn.
 */
package com.ixnevel.mockexam.core.network;

import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.service.mockexam.MockExamService;
import com.ixnevel.corelib.core.network.service.mockexam.entity.mockfilter.MockFilterEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.mockexam.entity.v0.FreeAlbumDetailEntity;
import com.ixnevel.mockexam.entity.v0.MockExamItemPagerEntity;
import com.ixnevel.mockexam.entity.v0.MockExamRecordEntity;
import com.ixnevel.mockexam.entity.v0.address.ScreeningEntity;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The mock exam's server calls, for RetrofitRequestManager: each returns an
 * Observable<BaseEntity<T>> from a service interface made by Api.instance().create(...).
 */
public class MoldTestRSManager {

    /**
     * Eagerly made and holding no state, so one instance serves every caller.
     */
    private static final MoldTestRSManager INSTANCE = new MoldTestRSManager();

    public static MoldTestRSManager getInstance() {
        return INSTANCE;
    }

    /**
     * The service is asked of Api.instance() on every call rather than kept in a field.
     */
    private MockExamService service() {
        return Api.instance().create(MockExamService.class);
    }

    /**
     * Callers put the access token in params; the answer holds the grade, category and status
     * choices that FilterConditionCache keeps.
     */
    public Observable<BaseEntity<MockFilterEntity>> getFilterCondition(Map<String, String> params) {
        return service().getFilterCondition(params);
    }

    /**
     * params are the chosen filter parameters; the answer lists the albums that match them.
     */
    public Observable<BaseEntity<MockExamItemPagerEntity>> getFilterList(Map<String, String> params) {
        return service().getFilterList(params);
    }

    public Observable<BaseEntity<ScreeningEntity>> getScreeningList(Map<String, String> params) {
        return service().getScreeningList(params);
    }

    /**
     * The answer is a bare list of records, with no paging fields.
     */
    public Observable<BaseEntity<List<MockExamRecordEntity>>> getRecords(Map<String, String> params) {
        return service().getRecords(params);
    }

    public Observable<BaseEntity<FreeAlbumDetailEntity>> getAlbum(Map<String, String> params) {
        return service().getAlbum(params);
    }
}
