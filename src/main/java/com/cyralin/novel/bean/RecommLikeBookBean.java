/*
 * Carries a list of BookDetailBean as the data payload of a BaseBean response.
 */
package com.cyralin.novel.bean;

import java.util.List;

public class RecommLikeBookBean extends BaseBean {
  private List<BookDetailBean> data;

  public List<BookDetailBean> getData() {
    return data;
  }

  public void setData(List<BookDetailBean> data) {
    this.data = data;
  }
}
