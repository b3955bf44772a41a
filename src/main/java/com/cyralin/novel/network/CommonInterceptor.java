/*
 * Merges the device parameters from DeviceInfo into each outgoing request before passing it down
 * the OkHttp chain, and never overwrites a value the request already has. A form body is rebuilt
 * with its own fields first and the missing parameters after them. A request without a body gets
 * the missing parameters appended to its query. Any other body is sent unchanged.
 */
package com.cyralin.novel.network;

import com.cyralin.novel.util.DeviceInfo;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common device parameters that a request does not carry yet: to the query of a GET, to
 * the form of a form POST. Other bodies are left as they are. The user id is not among them: the
 * callers decide whether a request carries it.
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0; i < form.size(); i++) {
                builder.addEncoded(form.encodedName(i), form.encodedValue(i));
                // Removing each name the form already has keeps the caller's value and avoids a
                // duplicate field; names are compared in decoded form, while the copied fields
                // stay encoded.
                params.remove(form.name(i));
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) builder.add(entry.getKey(), entry.getValue());
            }
            request = request.newBuilder().method(request.method(), builder.build()).build();
        } else if (request.body() == null) {
            HttpUrl.Builder url = request.url().newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null && request.url().queryParameter(entry.getKey()) == null) {
                    url.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            request = request.newBuilder().url(url.build()).build();
        }
        return chain.proceed(request);
    }
}
