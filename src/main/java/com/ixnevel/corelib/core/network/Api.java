/*
 * Builds one Retrofit client for the app's server: OkHttp with 15-second connect and read
 * timeouts, an interceptor that notes each call's access token, XSConverterFactory for
 * {code,msg,data} answers, and RxJava2 call adapters. instance() creates it on first use from the
 * data host, and each service getter caches one proxy for its interface.
 */
package com.ixnevel.corelib.core.network;

import com.galnerex.mrouter.core.BuildConfigs;
import com.google.gson.Gson;
import com.ixnevel.corelib.core.network.service.task.TaskService;
import com.ixnevel.corelib.core.network.service.user.UserService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The server's services, made once against BuildConfigs' data host (the base_url setting).
 */
public class Api {

    private static Api sInstance;

    private final Retrofit mRetrofit;
    private UserService mUserService;
    private TaskService mTaskService;

    private Api(String host) {
        // Every request passes through keepToken, so a failed answer can be matched to the token
        // its call carried.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(XSConverterFactory::keepToken)
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addConverterFactory(new XSConverterFactory(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Synchronized so that concurrent first calls build only one client. The host is read once, so
     * a later change to the data host does not reach this instance.
     */
    public static synchronized Api instance() {
        if (sInstance == null) {
            sInstance = new Api(BuildConfigs.getInstance().getDataHost());
        }
        return sInstance;
    }

    /** A service interface of another area (e.g. the mock exam's), made on the same host. */
    public <S> S create(Class<S> service) {
        return mRetrofit.create(service);
    }

    public synchronized UserService getUserService() {
        if (mUserService == null) {
            mUserService = create(UserService.class);
        }
        return mUserService;
    }

    public synchronized TaskService getTaskService() {
        if (mTaskService == null) {
            mTaskService = create(TaskService.class);
        }
        return mTaskService;
    }
}
