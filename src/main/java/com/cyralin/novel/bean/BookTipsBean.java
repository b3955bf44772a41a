/*
 * Reply with one flag under data; isTips is false when the flag is absent, because a boolean field
 * defaults to false.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

/**
 * Response to the update-notice state of a book: whether new chapters are announced.
 */
public class BookTipsBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private boolean tips;

        public boolean isTips() {
            return tips;
        }
    }
}
