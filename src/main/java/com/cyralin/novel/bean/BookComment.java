/*
 * Holds one page of comments. totalCounts is the overall count, not the size of entityList, so
 * compare the number of rows loaded with it to know whether more pages remain.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a book's comments (or of a comment's replies) and how many there are in all.
 */
public class BookComment implements Serializable {
    private int totalCounts;
    private List<Comment> entityList;

    public int getTotalCounts() {
        return totalCounts;
    }

    public List<Comment> getEntityList() {
        return entityList;
    }
}
