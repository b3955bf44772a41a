/*
 * Lists reader page states: boundaries, chapter load failures, unaudited, success, end, normal.
 */
package com.cyralin.novel.view;

/**
 * 阅读时的状态
 * 无上一页，无下一页，上一章节加载失败，下一章节加载失败，章节未审核
 */
public enum BookStatus {
    NO_PRE_PAGE, NO_NEXT_PAGE, PRE_CHAPTER_LOAD_FAILURE, NEXT_CHAPTER_LOAD_FAILURE, NOT_AUDITED,LOAD_SUCCESS,END_PAGE,NROMAL_PAGE
}
