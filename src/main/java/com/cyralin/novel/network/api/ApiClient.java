/*
 * Builds Retrofit services over four shared OkHttp clients that differ only by their interceptors,
 * and runs requests with results delivered on the main thread. cachedClient and headerClient are
 * built once in the static block, while syncClient and trackClient are built lazily under the
 * class lock; debug builds also add full body logging. Each factory call makes a fresh Retrofit
 * with Gson conversion and an RxJava call adapter on ApiUrls.baseUrl, so only the clients are
 * shared. The retry helpers first record a positive server time in ElapsedTimer, then repeat a
 * request at most once when the response bean flags a timestamp error.
 */
package com.cyralin.novel.network.api;

import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.config.AppConfig;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.data.ElapsedTimer;
import com.cyralin.novel.network.CommonInterceptor;
import com.cyralin.novel.network.HeaderInterceptor;
import com.cyralin.novel.network.ParamInterceptor;
import com.cyralin.novel.network.ResponseCache;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observer;
import rx.schedulers.Schedulers;

public class ApiClient {

    /**
     * Built by createSyncService on its first call and null before that.
     */
    private static OkHttpClient syncClient;
    /**
     * Built by createTrackService on its first call and null before that.
     */
    private static OkHttpClient trackClient;
    /**
     * Built in the static block and used by every createService call.
     */
    private static OkHttpClient cachedClient;
    /**
     * Built in the static block and used by createServiceNoCache, which LogUploader uses for its
     * gzip uploads.
     */
    private static OkHttpClient headerClient;
    // Callbacks touch views: deliver them on the main thread, as Retrofit does on Android.
    private static final Executor MAIN_THREAD = new Handler(Looper.getMainLooper())::post;

    /**
     * The helpers in this class always pass null as errorMsg, so callers get no error text from
     * them.
     */
    public interface ApiCallback<T> {
        void onSuccess(T result);
        void onError(String errorMsg);
    }

    static {
        // Both branches build the same two clients; the debug branch only adds one body-level
        // logging interceptor, shared by both clients.
        if (AppConfig.isDebug) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            ResponseCache cache = new ResponseCache.Builder()
                    .build();

            // Application interceptors run in the order they are added, so the cache interceptor
            // runs first and wraps the logging interceptor.
            cachedClient = new OkHttpClient.Builder()
                    .connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .addInterceptor(cache)
                    .addInterceptor(httpLoggingInterceptor)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .build();

            // The logger is added before HeaderInterceptor, so it logs each request as it was
            // before that interceptor ran.
            headerClient = new OkHttpClient.Builder()
                    .connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .addInterceptor(httpLoggingInterceptor)
                    .addInterceptor(new HeaderInterceptor())
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .build();
        } else {
            ResponseCache cache = new ResponseCache.Builder()
                    .build();

            cachedClient = new OkHttpClient.Builder()
                    .connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .addInterceptor(cache)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .build();

            headerClient = new OkHttpClient.Builder()
                    .connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .addInterceptor(new HeaderInterceptor())
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    /**
     * Each call builds a new Retrofit instance, but all of them share cachedClient and its
     * connection pool.
     */
    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.baseUrl)
                .callbackExecutor(MAIN_THREAD)
                .client(cachedClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        S service = retrofit.create(serviceClass);

        return service;
    }

    /**
     * Same as createService but over headerClient, which carries HeaderInterceptor instead of the
     * ResponseCache interceptor.
     */
    public static <S> S createServiceNoCache(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.baseUrl)
                .callbackExecutor(MAIN_THREAD)
                .client(headerClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        S service = retrofit.create(serviceClass);

        return service;
    }

    /**
     * The method is synchronized on the class, so concurrent first calls build syncClient only
     * once. AppConfig.isDebug is read only at that first build, so a later change to it does not
     * alter the client.
     */
    public static synchronized <S> S createSyncService(Class<S> serviceClass) {
        if (AppConfig.isDebug) {
            if (syncClient == null) {
                CommonInterceptor commonInterceptor = new CommonInterceptor();
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                syncClient = new OkHttpClient.Builder()
                        .connectTimeout(15000, TimeUnit.MILLISECONDS)
                        .addInterceptor(httpLoggingInterceptor)
                        .addInterceptor(commonInterceptor)
                        .readTimeout(15000, TimeUnit.MILLISECONDS)
                        .build();
            }
        } else {
            if (syncClient == null) {
                CommonInterceptor commonInterceptor = new CommonInterceptor();
                syncClient = new OkHttpClient.Builder()
                        .connectTimeout(15000, TimeUnit.MILLISECONDS)
                        .addInterceptor(commonInterceptor)
                        .readTimeout(15000, TimeUnit.MILLISECONDS)
                        .build();
            }
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.baseUrl)
                .callbackExecutor(MAIN_THREAD)
                .client(syncClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        S service = retrofit.create(serviceClass);

        return service;
    }

    /**
     * Runs the observable on the io scheduler and delivers to the callback on the main thread. A
     * null callback is allowed, and results are then dropped. Errors are printed and passed on as
     * onError(null), so the throwable never reaches the callback; onCompleted does nothing.
     */
    public static <S, T> void subscribe(Observable<S> observable, final ApiCallback<S> callback) {
        Observer<S> observer = new Observer<S>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(null);
                }
                e.printStackTrace();
            }

            @Override
            public void onNext(S respBean) {
                if (callback != null) {
                    callback.onSuccess(respBean);
                }
            }
        };

        // The identity map passes each item through unchanged.
        observable.map(new Func1<S, S>() {
            @Override
            public S call(S s) {
                return s;
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(observer);

    }

    /**
     * Same lazy, class-locked build as createSyncService, but this client carries ParamInterceptor
     * instead of CommonInterceptor.
     */
    public static synchronized <S> S createTrackService(Class<S> serviceClass) {
        if (AppConfig.isDebug) {
            if (trackClient == null) {
                ParamInterceptor paramInterceptor = new ParamInterceptor();
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                trackClient = new OkHttpClient.Builder()
                        .connectTimeout(15000, TimeUnit.MILLISECONDS)
                        .addInterceptor(httpLoggingInterceptor)
                        .addInterceptor(paramInterceptor)
                        .readTimeout(15000, TimeUnit.MILLISECONDS)
                        .build();
            }
        } else {
            if (trackClient == null) {
                ParamInterceptor paramInterceptor = new ParamInterceptor();
                trackClient = new OkHttpClient.Builder()
                        .connectTimeout(15000, TimeUnit.MILLISECONDS)
                        .addInterceptor(paramInterceptor)
                        .readTimeout(15000, TimeUnit.MILLISECONDS)
                        .build();
            }
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.baseUrl)
                .callbackExecutor(MAIN_THREAD)
                .client(trackClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        S service = retrofit.create(serviceClass);

        return service;
    }

    /**
     * Unlike subscribe, this method needs a non-null callback. Called with retryCount 0, a first
     * tms error resubscribes with 1, and a second tms error ends in onError(null); starting at 1
     * gives no retry at all. A null result, or any exception such as a result that is not a
     * BaseBean, also ends in onError(null).
     */
    public static <S, T> void requestWithRetry(final int retryCount,
                                                     final Observable<S> observable,
                                                     final ApiClient.ApiCallback<S> callback) {
        subscribe(observable, new ApiClient.ApiCallback<S>() {
            @Override
            public void onSuccess(S result) {
                try {
                    BaseBean resultBean = (BaseBean) result;
                    if (resultBean != null) {

                        // The server time is recorded before the tms check, so any retry starts
                        // after ElapsedTimer already holds it.
                        final long t = resultBean.getT();
                        if (t > 0) {
                            ElapsedTimer.setMarkValue(t);
                        }

                        // tms_error表示需要校验时间戳
                        if (resultBean.isTmsError()) {
                            if (retryCount >= 1) {
                                callback.onError(null);
                            } else {
                                // Resubscribes the same observable and passes the same outer
                                // callback, so the retry's outcome goes to the original caller.
                                requestWithRetry(retryCount+1, observable, callback);
                            }
                        } else {
                            callback.onSuccess(result);
                        }
                    } else {
                        callback.onError(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(null);
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * Call-based twin of requestWithRetry, with the same rule of at most one retry; callbacks
     * arrive on the main thread through MAIN_THREAD. A response without a body, as Retrofit gives
     * for HTTP error codes, and any transport failure both end in onError(null).
     */
    public static <S, T> void enqueueWithRetry(final int retryCount,
                                               final Call<S> apiCall,
                                               final ApiClient.ApiCallback<S> callback) {

        apiCall.enqueue(new Callback<S>() {
            @Override
            public void onResponse(Call<S> call, Response<S> response) {
                try {
                    BaseBean resultBean = (BaseBean) response.body();
                    if (resultBean != null) {
                        long t = resultBean.getT();
                        if (t > 0) {
                            ElapsedTimer.setMarkValue(t);
                        }
                        // tms_error表示需要校验时间戳
                        if (resultBean.isTmsError()) {
                            if (retryCount >= 1) {
                                callback.onError(null);
                            } else {
                                // A Retrofit Call can be executed only once, so the retry enqueues
                                // a clone of the original call.
                                enqueueWithRetry(retryCount+1, apiCall.clone(), callback);
                            }
                        } else {
                            callback.onSuccess(response.body());
                        }
                    } else {
                        callback.onError(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<S> call, Throwable t) {
                callback.onError(null);
                t.printStackTrace();
            }
        });
    }
}
