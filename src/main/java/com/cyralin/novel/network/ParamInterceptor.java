package com.cyralin.novel.network;

import com.cyralin.novel.util.DeviceInfo;

import java.util.Map;

/**
 * Like CommonInterceptor, for the tracking client: the device parameters without the user id.
 */
public class ParamInterceptor extends CommonInterceptor {

    @Override
    protected Map<String, String> params() {
        return DeviceInfo.getParamsWithoutUid();
    }
}
