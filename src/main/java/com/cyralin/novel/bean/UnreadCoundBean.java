/*
 * Serializable holder for two values: a long timestamp and an int count. Both default to 0 until
 * their setters are called.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

public class UnreadCoundBean implements Serializable {
    private static final long serialVersionUID = 1111111111111911L;
    private long latest_ts;
    private int cnt;

    public long getLatest_ts() {
        return latest_ts;
    }

    public void setLatest_ts(long latest_ts) {
        this.latest_ts = latest_ts;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }
}
