/*
 * Holds the previous, current and next flip container views as public fields.
 */
package com.cyralin.novel.ui.readerengine;

public class ReadFlipViews {
    public ReadFlipContainerView prevView;
    public ReadFlipContainerView curView;
    public ReadFlipContainerView nextView;
}
