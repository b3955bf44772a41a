/*
 * Carries the order reply, read as getData().getResp().getMwebUrl(), plus whatever BaseBean adds.
 */
package com.cyralin.novel.bean;

/**
 * Reply of the WeChat H5 order: the pay page's address (resp.mwebUrl).
 */
public class WxOrderBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private RespBean resp;

        public RespBean getResp() {
            return resp;
        }
    }

    /**
     * Declared beside DataBean rather than inside it, though the chain reaches it through
     * DataBean.getResp().
     */
    public static class RespBean {
        private String mwebUrl;

        public String getMwebUrl() {
            return mwebUrl;
        }
    }
}
