/*
 * A plain holder of public fields: the book's id and its status code.
 */
package com.cyralin.novel.model;

/**
 * Posted through MessageHub when a shelf book changes (status 0 added, 2 read).
 */
public class BookUpdateStatusInfo {
    public String bookId;
    public int status;
}
