/*
 * Unlike the other responses, this one doesn't extend BaseBean, so callers read code and data
 * directly.
 */
package com.cyralin.mopnovel.message.bean;

import java.util.List;

/**
 * 消息列表的一页；code "200" 为成功。
 */
public class UserMessageBean {
    private String code;
    private List<UserMessageInfo> data;

    public String getCode() {
        return code;
    }

    public List<UserMessageInfo> getData() {
        return data;
    }
}
