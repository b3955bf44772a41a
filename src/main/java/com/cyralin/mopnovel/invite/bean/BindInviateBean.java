/*
 * Extends BaseBean with a single String payload, read through getData.
 */
package com.cyralin.mopnovel.invite.bean;

import com.cyralin.novel.bean.BaseBean;

/**
 * 绑定邀请码结果，data 为成功后的提示（奖励）
 */
public class BindInviateBean extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }
}
