/*
 * Marks every request that has a body with Content-Encoding gzip, replacing any such header, and
 * leaves the body bytes themselves as they are; requests without a body pass through unchanged.
 */
package com.cyralin.novel.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The client of the log uploads, whose bodies are gzip streams: says so in the request header.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.body() != null) {
            request = request.newBuilder().header("Content-Encoding", "gzip").build();
        }
        return chain.proceed(request);
    }
}
