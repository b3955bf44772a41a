package com.cyralin.novel.view;

/**
 * The reading page's pay panels ask the reading screen to buy or earn. The panels call some steps
 * under other names; those point at the screen's method for the same step.
 */
public interface OnReadPayListener {

    void onPayClick(int chapter);

    void onTaskClick(int chapter);

    void onBuyChapters(int chapter, int productId, boolean canAfford);

    void onBuyChapter(int chapter, boolean fullBook, boolean canAfford);

    void onRequestSubscribeList();

    default void onSubscribeClick(int chapter) {
        onPayClick(chapter);
    }

    default void onAutoSubscribeChanged(int chapter) {
        onRequestSubscribeList();
    }

    default void onBatchSubscribe(int chapter, int productId, boolean canAfford) {
        onBuyChapters(chapter, productId, canAfford);
    }

    default void onFullSubscribe(int chapter, boolean fullBook, boolean canAfford) {
        onBuyChapter(chapter, fullBook, canAfford);
    }

    default void onEarnCoinsTask(int chapter) {
        onTaskClick(chapter);
    }
}
