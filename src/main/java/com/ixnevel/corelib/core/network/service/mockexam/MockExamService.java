/*
 * Declares the Retrofit GET calls of the mock exam screens. Each method sends its map as URL query
 * parameters and answers an RxJava Observable of a BaseEntity, whose data field holds the typed
 * result. The calls share no state, so they can be made in any order.
 */
package com.ixnevel.corelib.core.network.service.mockexam;

import com.ixnevel.corelib.core.network.service.mockexam.entity.mockfilter.MockFilterEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.mockexam.entity.v0.FreeAlbumDetailEntity;
import com.ixnevel.mockexam.entity.v0.MockExamItemPagerEntity;
import com.ixnevel.mockexam.entity.v0.MockExamRecordEntity;
import com.ixnevel.mockexam.entity.v0.address.ScreeningEntity;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The mock exam calls (through MoldTestRSManager). Each map carries "access-token".
 */
public interface MockExamService {

    /**
     * Answers the filter lists (grade, type, status), each item a value paired with its label.
     */
    @GET("mock/conditions")
    Observable<BaseEntity<MockFilterEntity>> getFilterCondition(@QueryMap Map<String, String> params);

    /** The albums matching "area", "grade", "type", "status" and "is_vip", page "page". */
    @GET("mock/albums")
    Observable<BaseEntity<MockExamItemPagerEntity>> getFilterList(@QueryMap Map<String, String> params);

    /**
     * Answers the area choices as a ScreeningEntity, with the map sent unchanged.
     */
    @GET("mock/areas")
    Observable<BaseEntity<ScreeningEntity>> getScreeningList(@QueryMap Map<String, String> params);

    /**
     * Here data is a plain list, not a pager entity like the one getFilterList answers.
     */
    @GET("mock/records")
    Observable<BaseEntity<List<MockExamRecordEntity>>> getRecords(@QueryMap Map<String, String> params);

    /** The papers of album "id". */
    @GET("mock/album")
    Observable<BaseEntity<FreeAlbumDetailEntity>> getAlbum(@QueryMap Map<String, String> params);
}
