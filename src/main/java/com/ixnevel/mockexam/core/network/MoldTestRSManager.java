package com.ixnevel.mockexam.core.network;

/**
 * The mock exam's server calls, for RetrofitRequestManager: each returns an
 * Observable<BaseEntity<T>> from a service interface made by Api.instance().create(...).
 */
public class MoldTestRSManager {

    private static final MoldTestRSManager INSTANCE = new MoldTestRSManager();

    public static MoldTestRSManager getInstance() {
        return INSTANCE;
    }
}
