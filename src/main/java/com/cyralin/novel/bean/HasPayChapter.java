/*
 * Serializable record tying a book id to a chapter key and position.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

public class HasPayChapter implements Serializable {
  public static final long serialVersionUID = 121215554841215L;
  public String bookId;
  public String key;
  public int position;

}
