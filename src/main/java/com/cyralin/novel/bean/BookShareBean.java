/*
 * Read-only holder of two link strings. The subclasses add no fields and only give the type
 * another name.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

/**
 * Share links, one for QQ and one for WeChat: of a book here, of the app and its pages in the subclasses.
 */
public class BookShareBean implements Serializable {
    private String qq;
    private String wx;

    public String getQq() {
        return qq;
    }

    public String getWx() {
        return wx;
    }
}
