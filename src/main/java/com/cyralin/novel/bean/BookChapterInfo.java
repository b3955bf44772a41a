/*
 * Holds one chapter's pages in a synchronized Vector together with an int position.
 */
package com.cyralin.novel.bean;

import java.util.Vector;

public class BookChapterInfo {
    /**
     * 记录章节信息的结构体
     */
    public int currentChapter;// 当前章节末页

    public Vector<BookPageBean> mCurrentChapter = new Vector<BookPageBean>();

}
