/*
 * Holds one search result page: a list of BookDetailBean, a total book count, split words as both
 * a list and a string, and two strings for loading the next query. It is Serializable with a fixed
 * serialVersionUID.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;
import java.util.List;

public class SearchBookBean extends BaseBean implements Serializable {
  public static final long serialVersionUID = 201711202121L;
  private List<BookDetailBean> data;
  /**
   * Kept apart from data, so nothing here ties this count to data.size().
   */
  private int novelsize;//书籍总数
  private List<String> splitword;//分词集合
  /**
   * splitwordsarr is a single string while splitword is a list; neither is derived from the other,
   * so both must be set by whoever fills the object.
   */
  private String splitwordsarr;//分词
  private String stkey;//下次查询加载时的关键字
  private String lastcol;//加载上次的列
  public int getNovelsize() {
    return novelsize;
  }

  public void setNovelsize(int novelsize) {
    this.novelsize = novelsize;
  }

  public String getSplitwordsarr() {
    return splitwordsarr;
  }

  public void setSplitwordsarr(String splitwordsarr) {
    this.splitwordsarr = splitwordsarr;
  }

  public String getStkey() {
    return stkey;
  }

  public void setStkey(String stkey) {
    this.stkey = stkey;
  }

  public String getLastcol() {
    return lastcol;
  }

  public void setLastcol(String lastcol) {
    this.lastcol = lastcol;
  }

  public List<String> getSplitword() {
    return splitword;
  }

  public void setSplitword(List<String> splitword) {
    this.splitword = splitword;
  }


  public List<BookDetailBean> getData() {
    return data;
  }

  public void setData(List<BookDetailBean> data) {
    this.data = data;
  }
}
