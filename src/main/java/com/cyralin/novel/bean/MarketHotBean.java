/*
 * Response wrapper extending BaseBean whose data is a single BookDetailBean rather than a list.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

/**
 * Function: 小说详情返回的Bean
 */
public class MarketHotBean extends BaseBean implements Serializable {
    private BookDetailBean data;

    public BookDetailBean getData() {
        return data;
    }

    public void setData(BookDetailBean data) {
        this.data = data;
    }

}
