// Stand-in for xUtils 2's HttpUtils (no registry serves xUtils), with the obfuscated name c(int)
// its caller uses for the number of request threads. download runs through OkHttp: it writes the
// body to the target file and calls back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {
    private final Dispatcher dispatcher = new Dispatcher();
    private final OkHttpClient client = new OkHttpClient.Builder().dispatcher(dispatcher).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Sets how many requests run at once. */
    public HttpUtils c(int threads) {
        dispatcher.setMaxRequests(threads);
        return this;
    }

    /**
     * In this stub the download returns nothing and never calls onStart. xUtils returns an
     * HttpHandler that can cancel it and calls onStart before the request goes out.
     */
    public void download(String url, final String target, final RequestCallBack<File> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            fail(callback, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File file = new File(target);
                    File dir = file.getParentFile();
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    final long total = body.contentLength();
                    long current = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            current += n;
                            // Progress is posted each time the whole percent changes, where xUtils
                            // instead spaces onLoading calls by the callback's rate in
                            // milliseconds. With an unknown length, percent stays -1, equal to
                            // lastPercent, so here onLoading is never called.
                            int percent = total > 0 ? (int) (current * 100 / total) : -1;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                final long done = current;
                                mainHandler.post(() -> callback.onLoading(total, done, false));
                            }
                        }
                    }
                    mainHandler.post(() -> callback.onSuccess(new ResponseInfo<>(file)));
                } catch (IOException e) {
                    fail(callback, e);
                }
            }
        });
    }

    private void fail(final RequestCallBack<File> callback, final Exception e) {
        mainHandler.post(() -> callback.onFailure(new HttpException(e.getMessage(), e), e.getMessage()));
    }
}
