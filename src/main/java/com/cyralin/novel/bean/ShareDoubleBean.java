/*
 * Not a BaseBean: success is an int code rather than a status string, and the balance sits under
 * data as a string.
 */
package com.cyralin.novel.bean;

/**
 * Reply of the doubled share reward (code 200) with the new balance.
 */
public class ShareDoubleBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String balance;

        public String getBalance() {
            return balance;
        }
    }
}
