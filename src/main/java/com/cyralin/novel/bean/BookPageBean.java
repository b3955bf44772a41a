package com.cyralin.novel.bean;

import java.util.Vector;

/**
 * Page of text holding the line strings shown on one screen and the bounds it covers.
 */
public class BookPageBean {
    /*
     * 起始位置
     */
    public int curBeginPos;

    /**
     * 终止地址
     */
    public int curEndPos;

    /* 行数据链表
     * 包含了每一行的数据
     */
    public Vector<String> lines = new Vector<String>();

    public int currentPage;

    /** The page where the chapter's middle falls, with room under its text for an ad. */
    public boolean isAdPage;

    /** The chapter's last page, with room under its text for an ad. */
    public boolean isLastAdPage;
}
