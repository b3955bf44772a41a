/*
 * Adds one public boolean data field to the fields inherited from BaseBean.
 */
package com.cyralin.novel.bean;

public class BookSubscribeBean extends BaseBean {
    public boolean data;
}
