/*
 * The callback an ObservableScrollView calls with itself and its new and old scroll offsets.
 */
package com.cyralin.novel.view.recyclerview.swipe;

/**
 * Told each time an {@link ObservableScrollView} scrolls.
 */
public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
