/*
 * Response wrapper extending BaseBean whose data maps three JSON keys, 1001, 1002 and 1003, onto
 * string fields. Each field is exposed through get_ and set_ accessors carrying the same digits.
 */
package com.cyralin.novel.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 下载的时候 价格对象
 */

public class DownLoadSubscribeDiscount extends BaseBean implements Serializable {
    private static final long serialVersionUID = -6724696936438281870L;

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        @SerializedName("1001")
        private String discount1001;
        @SerializedName("1002")
        private String discount1002;
        @SerializedName("1003")
        private String discount1003;

        public String get_1001() {
            return discount1001;
        }

        public void set_1001(String discount1001) {
            this.discount1001 = discount1001;
        }

        public String get_1002() {
            return discount1002;
        }

        public void set_1002(String discount1002) {
            this.discount1002 = discount1002;
        }

        public String get_1003() {
            return discount1003;
        }

        public void set_1003(String discount1003) {
            this.discount1003 = discount1003;
        }
    }
}
