/*
 * Read-only holder of two strings; both stay null if the reply omits them.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

/**
 * One hot search: the book a hot search word leads to.
 */
public class BookHotSearchBean implements Serializable {
    private String bookId;
    private String bookName;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }
}
