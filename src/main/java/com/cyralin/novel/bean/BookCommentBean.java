/*
 * Adds a BookComment payload to what BaseBean holds.
 */
package com.cyralin.novel.bean;

public class BookCommentBean extends BaseBean {
    private  BookComment data;

    public BookComment getData() {
        return data;
    }

    public void setData(BookComment data) {
        this.data = data;
    }
}
