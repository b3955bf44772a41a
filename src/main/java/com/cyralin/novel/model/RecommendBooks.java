/*
 * Extends BaseBook with shelf and reading state, some behind getters and setters and some as
 * public fields. Identity rests on the book id alone, so lists and sets treat two entries with the
 * same id as one book even when their reading state differs.
 */
package com.cyralin.novel.model;

import android.text.TextUtils;

import com.cyralin.novel.bean.BaseBook;

/**
 * A book on the shelf or in a recommendation list, with the local reading state kept beside it.
 * Two entries are the same book when their ids are equal.
 */
public class RecommendBooks extends BaseBook {
    private String chapterkey;
    private String imgjs;
    private String booktype;
    private String latestSectionReadRow;
    private String lastReadTitle;
    /**
     * lastReadTitle and lastReadTime have getters but no setters in this class.
     */
    private long lastReadTime;
    private float readPercent;
    private int activityType;   // 1 seckill, 2 limited-time free
    private boolean add;        // the "+" item at the end of the shelf
    private boolean daodu;      // a book the shelf recommends to a new reader

    public boolean isSynchronous;   // known to the server's shelf
    public boolean isTop;
    public boolean isLocalRecommend;
    /**
     * isSeleted and showCheckBox are plain public flags with no accessors.
     */
    public boolean isSeleted;
    public boolean showCheckBox;
    /**
     * Text order matches time order only because every part is zero-padded to a fixed width and
     * the largest unit comes first.
     */
    public String recentReadingTime;   // yyyy-MM-dd HH:mm:ss.SSS, sorts as text
    public String lastChapter;
    public String lastRead;

    public String getChapterkey() {
        return chapterkey;
    }

    public void setChapterkey(String chapterkey) {
        this.chapterkey = chapterkey;
    }

    public String getImgjs() {
        return imgjs;
    }

    public void setImgjs(String imgjs) {
        this.imgjs = imgjs;
    }

    public String getBooktype() {
        return booktype;
    }

    public void setBooktype(String booktype) {
        this.booktype = booktype;
    }

    public String getLatestSectionReadRow() {
        return latestSectionReadRow;
    }

    public void setLatestSectionReadRow(String latestSectionReadRow) {
        this.latestSectionReadRow = latestSectionReadRow;
    }

    public String getLastReadTitle() {
        return lastReadTitle;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public float getReadPercent() {
        return readPercent;
    }

    public void setReadPercent(float readPercent) {
        this.readPercent = readPercent;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public boolean isDaodu() {
        return daodu;
    }

    public void setDaodu(boolean daodu) {
        this.daodu = daodu;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so two entries without ids compare equal;
        // subclasses also match, since instanceof accepts them.
        return o instanceof RecommendBooks && TextUtils.equals(getBookid(), ((RecommendBooks) o).getBookid());
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and every null id hashes to 0.
        return getBookid() == null ? 0 : getBookid().hashCode();
    }
}
