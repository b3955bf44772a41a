/*
 * Serializable response holder carrying a list of chapter-read records and a backhaul string, with
 * plain accessors.
 */
package com.cyralin.novel.bean;

import com.cyralin.novel.model.ChapterRead;

import java.io.Serializable;
import java.util.List;

public class ChapterReadben extends BaseBean implements Serializable{

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    public static final long serialVersionUID = 20171111146l;


    private String backhaul;
    private List<ChapterRead> data;

    public String getBackhaul() {
        return backhaul;
    }

    public void setBackhaul(String backhaul) {
        this.backhaul = backhaul;
    }

    public List<ChapterRead> getData() {
        return data;
    }

    public void setData(List<ChapterRead> data) {
        this.data = data;
    }


}
