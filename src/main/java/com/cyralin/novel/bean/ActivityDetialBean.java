/*
 * Adds an ActivityDetiaData payload to what BaseBean holds.
 */
package com.cyralin.novel.bean;

public class ActivityDetialBean extends BaseBean{
    private ActivityDetiaData data;

    public ActivityDetiaData getData() {
        return data;
    }

    public void setData(ActivityDetiaData data) {
        this.data = data;
    }
}
