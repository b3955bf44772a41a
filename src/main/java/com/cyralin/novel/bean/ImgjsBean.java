/*
 * Holds one url string; unlike most beans here, it is not Serializable.
 */
package com.cyralin.novel.bean;

/**
 * One entry of a book's image JSON list.
 */
public class ImgjsBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
