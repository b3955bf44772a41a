/*
 * Holds one ChapterRead as data plus a backhaul string on top of BaseBean, each with plain
 * accessors, and is Serializable with a fixed serialVersionUID.
 */
package com.cyralin.novel.bean;

import com.cyralin.novel.model.ChapterRead;

import java.io.Serializable;

public class ChapterReadBean extends BaseBean implements Serializable {
    public static final long serialVersionUID = 20171111146L;
    private ChapterRead data;
    private String backhaul;

    public String getBackhaul() {
        return backhaul;
    }

    public void setBackhaul(String backhaul) {
        this.backhaul = backhaul;
    }

    public ChapterRead getData() {
        return data;
    }

    public void setData(ChapterRead data) {
        this.data = data;
    }
}
