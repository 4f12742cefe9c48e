/*
 * Builds one shared Retrofit client and hands out API service proxies from it. An OkHttp
 * interceptor reads the current user from UserCache as each request is sent, so a login or logout
 * takes effect on the next call without rebuilding anything. Gson parses the replies, and service
 * methods can return RxJava 2 types.
 */
package com.valmero.prometronome.baselib.data.net;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.data.db.entity.User;
import com.valmero.prometronome.baselib.util.UserCache;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API services. The server is the string resource api_base_url; every request carries
 * the logged-in user's token in the header "token".
 */
public class RetrofitManager {
    private static volatile RetrofitManager instance;

    private final Retrofit retrofit;

    private RetrofitManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    User user = UserCache.getInstance().getUser();
                    // With no user or no token the request goes out unchanged; header() replaces
                    // any token header the request already had.
                    if (user != null && user.getToken() != null) {
                        request = request.newBuilder().header("token", user.getToken()).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(ProMetronomeApplication.getInstance().getResString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Double-checked locking on the volatile field builds the client only once, even when several
     * threads ask for it at the same moment.
     */
    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
