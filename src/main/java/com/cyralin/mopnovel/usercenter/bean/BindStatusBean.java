/*
 * Holds a bind-status answer with a result code, a message and a DataBean whose three flags say
 * which of the weixin, tencent and weibo accounts are bound; it only has getters.
 */
package com.cyralin.mopnovel.usercenter.bean;

/**
 * 第三方账号绑定状态；code 200 为成功。
 */
public class BindStatusBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean weixin;
        private boolean tencent;
        private boolean weibo;

        public boolean isWeixin() {
            return weixin;
        }

        public boolean isTencent() {
            return tencent;
        }

        public boolean isWeibo() {
            return weibo;
        }
    }
}
