/*
 * Reports a request's success with its result object, or reports its failure as text.
 */
package com.cyralin.mopnovel.usercenter.listener;

/**
 * 请求结果回调
 */
public interface RequestListener {
    void onSuccess(Object obj);

    /**
     * The server's message or failure code; empty when the request itself failed.
     */
    void onFailure(String errorMsg);
}
