package com.cyralin.novel.ui.readerengine;

import com.cyralin.novel.ui.readerengine.view.ReadFlipContainerView;

/**
 * Holds the previous, current and next page containers used during a flip.
 */
public class ReadFlipViews {
    public ReadFlipContainerView prevView;
    public ReadFlipContainerView curView;
    public ReadFlipContainerView nextView;
}
