package com.cyralin.novel.ui.chapter;

import android.util.SparseArray;

/**
 * Holds the text of the chapters fetched while reading, by chapter number, so the reader can page
 * them from memory.
 */
public class AutoBuyManager {

    private static AutoBuyManager instance;

    private final SparseArray<String> contents = new SparseArray<>();

    public static synchronized AutoBuyManager getInstance() {
        if (instance == null) {
            instance = new AutoBuyManager();
        }
        return instance;
    }

    public synchronized void cacheContent(int chapter, String content) {
        contents.put(chapter, content);
    }

    public synchronized String getCachedContent(int chapter) {
        return contents.get(chapter);
    }

    /**
     * Forgets the chapters of the book that was open.
     */
    public synchronized void reset() {
        contents.clear();
    }
}
