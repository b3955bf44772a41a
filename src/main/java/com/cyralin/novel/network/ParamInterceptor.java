package com.cyralin.novel.network;

/**
 * The tracking client's interceptor: its requests get the same device parameters.
 */
public class ParamInterceptor extends CommonInterceptor {
}
