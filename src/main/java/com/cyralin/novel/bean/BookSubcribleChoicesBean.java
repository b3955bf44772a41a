/*
 * Wraps a list of BookSubscribleChoice entries as the data payload of a BaseBean response.
 */
package com.cyralin.novel.bean;

import java.util.List;

public class BookSubcribleChoicesBean extends BaseBean
{
    private List<BookSubscribleChoice> data;

    public List<BookSubscribleChoice> getData()
    {
        return data;
    }

    public void setData(List<BookSubscribleChoice> data)
    {
        this.data = data;
    }
}
