/*
 * Serializable holder for a channel string and a data string, both starting empty. a() and b()
 * read them, a(String) and b(String) replace them, and c() reports whether both are empty or null.
 * toString prints each value, showing null as an empty string.
 */
package com.fm.openinstall.model;

import android.text.TextUtils;

import java.io.Serializable;

public class AppData implements Serializable {
    public String channel = "";
    public String data = "";

    /**
     * 获取渠道参数
     */
    public String a() {
        return this.channel;
    }

    /**
     * 设置渠道编码
     *
     * @param channel
     */
    public void a(String channel) {
        this.channel = channel;
    }


    /**
     * 获取绑定数据
     */
    public String b() {
        return this.data;
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void b(String data) {
        this.data = data;
    }

    public boolean c() {
        return TextUtils.isEmpty(this.a()) && TextUtils.isEmpty(this.b());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AppData");
        sb.append(" : ");
        sb.append("channelCode=");
        sb.append(null == this.channel ? "" : this.channel);
        sb.append(" , ");
        sb.append("bindData=");
        sb.append(null == this.data ? "" : this.data);
        return sb.toString();
    }
}
