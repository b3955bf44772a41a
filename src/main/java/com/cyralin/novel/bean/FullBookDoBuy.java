/*
 * Reply with the balance nested under data, unlike BookDoBuy, which holds its balance itself;
 * callers go through getData first.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

/**
 * Response to a whole-book purchase: the coin balance left after it.
 */
public class FullBookDoBuy extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String balance;

        public String getBalance() {
            return balance;
        }
    }
}
