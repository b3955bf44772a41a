/*
 * Bundles a book's BookDetailBean with its chapter list, kept in sections, and a list of
 * bought-section strings, on top of BaseBean.
 */
package com.cyralin.novel.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class ChaptersBean extends BaseBean implements Serializable {
    public static final long serialVersionUID = 1212121211525455L;
    private BookDetailBean data;
    private List<String> buySections;
    private List<Chapters> sections;
    
    public List<String> getBuySections() 
    {
        return buySections;
    }

    /**
     * The detail object is read through getBookDetailBean but written through setMopBookBean.
     */
    public BookDetailBean getBookDetailBean() {
        return data;
    }

    public void setMopBookBean(BookDetailBean data) {
        this.data = data;
    }

    public List<Chapters> getMenuDto() {
        return sections;
    }

    public void setMenuDto(List<Chapters> data) {
        this.sections = data;
    }

    /**
     * True only when data is non-null and its booktype equals "1". A null or empty booktype gives
     * false before the comparison runs.
     */
    public boolean isNeedFullBuyBook() {
        return data != null && !TextUtils.isEmpty(data.getBooktype()) && "1".equalsIgnoreCase(data.getBooktype());//1:代表收费
    }

}
