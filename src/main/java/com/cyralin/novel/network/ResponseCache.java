/*
 * Stores each successful GET body under its full URL, query included. When the network call
 * throws, it replays the stored body as a 200 reply with the message "cached". Both maps are read
 * and written only under the instance lock.
 */
package com.cyralin.novel.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Keeps the last good reply of each GET address in memory and answers with it when the network
 * fails, so screens still show data offline.
 */
public class ResponseCache implements Interceptor {

    private final Map<String, byte[]> bodies = new HashMap<>();
    private final Map<String, MediaType> types = new HashMap<>();

    private ResponseCache() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String key = request.url().toString();
        boolean get = "GET".equals(request.method());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            synchronized (this) {
                // Non-GET requests, and addresses never answered successfully, get the original
                // IOException rethrown.
                if (!get || !bodies.containsKey(key)) throw e;
                return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("cached")
                        .body(ResponseBody.create(types.get(key), bodies.get(key))).build();
            }
        }
        if (get && response.isSuccessful() && response.body() != null) {
            MediaType type = response.body().contentType();
            // Reading bytes() consumes the network body, so the response is rebuilt from the same
            // bytes below; the whole body of every GET address is held in memory.
            byte[] body = response.body().bytes();
            synchronized (this) {
                bodies.put(key, body);
                types.put(key, type);
            }
            response = response.newBuilder().body(ResponseBody.create(type, body)).build();
        }
        return response;
    }

    public static class Builder {
        /**
         * The only way to create one, since the constructor is private; the new cache starts
         * empty.
         */
        public ResponseCache build() {
            return new ResponseCache();
        }
    }
}
