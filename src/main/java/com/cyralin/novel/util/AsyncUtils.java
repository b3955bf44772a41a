package com.cyralin.novel.util;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Android app中常用的异步转换工具
 */

public class AsyncUtils {


    /**
     * 两个参数的异步回调
     * 参数1 ：异步回调传入的泛值
     * 参数2 ：异步回调结束后，会带回的泛值
     *
     * @param <T> 传入的泛值
     * @param <S> 回调时带回的泛值
     */
    public interface Callback2<T, S> {

        /**
         * 异步操作结束时调用，出错时传入null
         *
         * @param s 异步线程需要传回主线程的对像
         */
        void onResult(S s);

        /**
         * 在异步线程中取得非UI线程的对像,例如网络请求等
         *
         * @param t 传到子线程的对像
         * @return 传到UI线程的对像
         */
        S convert(T t);
    }

    /**
     * 1-2 异步调用工具方法
     *
     * @param value 传给子线程转换的对像
     * @param call1 1-2 转换的接口
     * @param <T>   当前的泛值
     * @param <S>   要返回的泛值
     */
    public static <T, S> void runAsync(final T value, final Callback2<T, S> call1) {
        // Runs convert on an I/O thread and delivers onResult on the main thread. A thrown error
        // gives onResult(null), and a null call1 just discards the result.
        Observable.just(value)
                .map(new Func1<T, S>() {
                    @Override
                    public S call(T t) {
                        return call1 != null ? call1.convert(t) : null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<S>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (call1 != null)
                            call1.onResult(null);
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(S s) {
                        if (call1 != null)
                            call1.onResult(s);
                    }
                });
    }

}
