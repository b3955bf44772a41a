/*
 * Implementers write only the five abstract methods; every default method forwards to one of them,
 * so overriding the target method covers both names.
 */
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

    /** The single-chapter panel's "subscribe this chapter": product 1001, priced against the balance. */
    default void onSubscribeClick(int chapter) {
        onBuyChapters(chapter, 1001, true);
    }

    default void onAutoSubscribeChanged(int chapter) {
        // The chapter is ignored; a change to the auto-subscribe switch only asks for the
        // subscribe list again.
        onRequestSubscribeList();
    }

    default void onBatchSubscribe(int chapter, int productId, boolean canAfford) {
        // The batch name reaches onBuyChapters with the same arguments.
        onBuyChapters(chapter, productId, canAfford);
    }

    default void onFullSubscribe(int chapter, boolean fullBook, boolean canAfford) {
        onBuyChapter(chapter, fullBook, canAfford);
    }

    default void onEarnCoinsTask(int chapter) {
        onTaskClick(chapter);
    }
}
