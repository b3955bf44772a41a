/*
 * Holds a list of RecommendBooks as data, together with a backhaul string, on top of BaseBean.
 * Both are plain fields with getters and setters, and the class is Serializable.
 */
package com.cyralin.novel.bean;

import com.cyralin.novel.model.RecommendBooks;

import java.io.Serializable;
import java.util.List;

public class RecommendBookBean extends BaseBean implements Serializable {
    private String backhaul;
    private List<RecommendBooks> data;

    public String getBackhaul() {
        return backhaul;
    }

    public void setBackhaul(String backhaul) {
        this.backhaul = backhaul;
    }

    public List<RecommendBooks> getData() {
        return data;
    }

    public void setData(List<RecommendBooks> data) {
        this.data = data;
    }

    public static class DataBean {
    }
}
