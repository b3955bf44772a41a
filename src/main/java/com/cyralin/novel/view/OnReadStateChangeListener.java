/*
 * The nine abstract methods are the screen's side. The default methods let the engine classes use
 * their own names and map each one onto one of those nine.
 */
package com.cyralin.novel.view;

/**
 * What the reading engine tells the reading screen. The engine's classes call some steps under
 * other names; those point at the screen's method for the same step.
 */
public interface OnReadStateChangeListener {

    void onChapterChanged(int chapter);

    void onPageChanged(int chapter, int page);

    void onCenterClick();

    void onMenuHide();

    void onChapterRequest(int chapter);

    void onReachEnd();

    void onNextChapter();

    boolean isMenuShowing();

    void onResetFlipStyle();

    /** A tap on a chapter that failed to load. */
    default void onReloadChapter(int chapter) {
        onChapterRequest(chapter);
    }

    /** The page bitmaps don't fit in memory: back to the slide style. */
    default void onOutOfMemory() {
        onResetFlipStyle();
    }

    /** Whether the menu bars hold the touch (PageFlipView asks before a flip). */
    default boolean updateFlip() {
        return isMenuShowing();
    }

    /** A flip started: the menu bars go. */
    default void hasPrevPage() {
        onMenuHide();
    }

    /** A page turn was let go. */
    default void onPageChanged() {
    }

    /** A page turn's animation ended. */
    default void finishFlip() {
        // finishFlip goes through onFlipEnd, which is empty by default; override onFlipEnd to act
        // on a finished flip.
        onFlipEnd();
    }

    default void onFlipEnd() {
    }
}
