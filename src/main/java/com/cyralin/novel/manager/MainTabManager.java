/*
 * An eagerly built singleton whose two methods both forward the given code unchanged to
 * MessageHub, so the observer tells requests apart only by the code's value.
 */
package com.cyralin.novel.manager;

import com.cyralin.novel.data.MessageHub;

/**
 * Tells the home screen (MainActivity, which observes MessageHub) what other screens want of its
 * tabs: selectTab(18) opens the store, notifyChange passes a change on, both as hub codes.
 */
public class MainTabManager {

    private static final MainTabManager instance = new MainTabManager();

    public static MainTabManager getInstance() {
        return instance;
    }

    public void selectTab(int code) {
        MessageHub.getInstance().postCode(code);
    }

    public void notifyChange(int code) {
        MessageHub.getInstance().postCode(code);
    }
}
