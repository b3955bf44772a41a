/*
 * Turns scroll changes into a hide-then-show signal for a listener: every change hides at once and
 * pushes the show back, so the show fires 400 ms after the last scroll change.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时收起底部弹框（onHideAnim），停止滚动片刻后再弹出（onShowAnim）
 */
public class CustomScrollView extends ScrollView {
    private static final long SHOW_DELAY = 400L;
    private AnimListener animListener;
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            animListener.onShowAnim();
        }
    };

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimListener(AnimListener animListener) {
        this.animListener = animListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (animListener != null) {
            animListener.onHideAnim();
            // Removing the pending show before posting it again keeps only one queued; a fling
            // that changes the scroll every 16 ms keeps delaying it until the fling stops.
            removeCallbacks(showRunnable);
            postDelayed(showRunnable, SHOW_DELAY);
        }
    }

    public interface AnimListener {
        void onShowAnim();

        void onHideAnim();
    }
}
