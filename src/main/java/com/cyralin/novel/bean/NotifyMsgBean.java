/*
 * Mutable carrier. The sender sets code and data, and because data is an Object, a receiver must
 * cast it to the type its code implies.
 */
package com.cyralin.novel.bean;

/**
 * A message of MessageHub: a code that tells what happened and, for some codes, its data.
 */
public class NotifyMsgBean {
    private int code;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
