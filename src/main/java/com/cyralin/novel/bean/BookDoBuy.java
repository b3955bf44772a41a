/*
 * The balance is kept as the string the server sends, not as a number.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

/**
 * A flash-sale purchase: the coin balance left after it.
 */
public class BookDoBuy implements Serializable {
    private String balance;

    public String getBalance() {
        return balance;
    }
}
