/*
 * Response wrapper extending BaseBean whose data holds two strings, isgrounding and bookstatus,
 * and two flags. Accessor names do not match the fields: getGrounding and setGrounding read and
 * write isgrounding. Anything that maps by field name therefore sees isgrounding, not grounding.
 */
package com.cyralin.novel.bean;

/**
 * 获取书籍状态
 */

public class BookStatus extends BaseBean {
    private static final long serialVersionUID = -4666308671318913508L;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String isgrounding;
        private String bookstatus;
        /**
         * Both flags read false unless they are set.
         */
        private boolean isLtrBook;
        private boolean isNovelFree;

        public String getGrounding() {
            return isgrounding;
        }

        public void setGrounding(String isgrounding) {
            this.isgrounding = isgrounding;
        }

        /**
         * Returned as the raw String; any numeric meaning must be parsed by the caller.
         */
        public String getBookstatus() {
            return bookstatus;
        }

        public void setBookstatus(String bookstatus) {
            this.bookstatus = bookstatus;
        }


        public boolean isLtrBook() {
            return isLtrBook;
        }

        public void setLtrBook(boolean LtrBook) {
            isLtrBook = LtrBook;
        }

        public boolean isNovelFree() {
            return isNovelFree;
        }

        public void setNovelFree(boolean novelFree) {
            isNovelFree = novelFree;
        }
    }

}
