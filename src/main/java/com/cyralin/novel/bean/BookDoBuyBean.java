/*
 * Adds a BookDoBuy payload to what BaseBean holds.
 */
package com.cyralin.novel.bean;

public class BookDoBuyBean  extends  BaseBean{
    public static final long serialVersionUID = 412121021646L;

    private  BookDoBuy data;

    public BookDoBuy getData() {
        return data;
    }

    public void setData(BookDoBuy data) {
        this.data = data;
    }
}
