/*
 * Response wrapper extending BaseBean whose data is a list of BookDetailBean, null until set.
 */
package com.cyralin.novel.bean;

import java.util.List;

public class GuessLikeBookBean extends BaseBean {

    private List<BookDetailBean> data;

    public List<BookDetailBean> getData() {
        return data;
    }

    public void setData(List<BookDetailBean> data) {
        this.data = data;
    }

}
