// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), a pull-to-refresh library that
// no registry serves. Only the members the app calls, under the obfuscated names it calls them by.
//
// Which call does what, as read from the callers (some of their comments say the opposite):
// b(boolean) turns pull-down refresh on or off (CommentDateilActivity: "禁止下拉刷新" with only a
// load-more listener; BookMarketFragment: b(true) with only a refresh listener); a(boolean) turns
// load-more on or off (the shelf calls a(false) next to its refresh listener). d.c (a_) is the
// refresh listener, d.a (a) the load-more listener: the lists' a(h) appends the next page.
// l()/m() finish a refresh/load-more, h(int) and d(int) finish the refresh after a delay,
// x() finishes the load-more with no more data, p()/f(int) start a refresh by themselves.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.e;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.d.a;
import com.scwang.smartrefresh.layout.d.c;
import com.scwang.smartrefresh.layout.d.f;

/**
 * A pull container: its header child (an {@link e}) waits above the content; pulling the content
 * down past the header's height refreshes, pulling it up at its end loads more.
 */
public class SmartRefreshLayout extends FrameLayout implements h {
    private static final int IDLE = 0, PULLING = 1, REFRESHING = 2, LOADING = 3;

    private View header;
    private View content;
    private c refreshListener;
    private a loadmoreListener;
    private f multiPurposeListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean noMoreData;
    private int state = IDLE;
    private int offset;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The first child that is an {@link e} is the header, the first other child the content. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof e) {
            if (header == null) {
                header = child;
            }
        } else if (content == null) {
            content = child;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeChildren();
    }

    /** setOnRefreshListener */
    public SmartRefreshLayout a(c listener) {
        refreshListener = listener;
        return this;
    }

    /** setOnLoadmoreListener */
    public SmartRefreshLayout a(a listener) {
        loadmoreListener = listener;
        return this;
    }

    /** setOnMultiPurposeListener */
    public SmartRefreshLayout a(f listener) {
        multiPurposeListener = listener;
        return this;
    }

    /** setRefreshHeader: the new header takes the old one's place. */
    public SmartRefreshLayout a(e refreshHeader) {
        if (header != null) {
            removeView(header);
            header = null;
        }
        addView((View) refreshHeader, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /** setEnableLoadmore */
    public SmartRefreshLayout a(boolean enabled) {
        enableLoadmore = enabled;
        return this;
    }

    /** setEnableRefresh */
    public SmartRefreshLayout b(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** autoRefresh */
    public SmartRefreshLayout p() {
        return f(0);
    }

    /** autoRefresh(delayed): opens the header and calls the refresh listener, as a pull does. */
    public SmartRefreshLayout f(int delayed) {
        // This returns the layout rather than whether a refresh began, as the library's
        // autoRefresh does, and it waits out the delay even when refresh is off or already
        // running.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (enableRefresh && state == IDLE) {
                    startRefresh();
                }
            }
        }, delayed);
        return this;
    }

    /** finishRefresh */
    public SmartRefreshLayout l() {
        if (state == REFRESHING) {
            state = IDLE;
            moveTo(0, false);
        }
        return this;
    }

    /** finishRefresh(delayed) */
    @Override
    public SmartRefreshLayout h(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                l();
            }
        }, delayed);
        return this;
    }

    /** finishRefresh(delayed), as the invite list calls it. */
    public SmartRefreshLayout d(int delayed) {
        return h(delayed);
    }

    /** finishLoadmore */
    public SmartRefreshLayout m() {
        if (state == LOADING) {
            state = IDLE;
        }
        return this;
    }

    /** finishLoadmoreWithNoMoreData: no later pull-up loads more. */
    @Override
    public SmartRefreshLayout x() {
        // Nothing in this stub clears the flag again, so loading more stays off for the layout's
        // lifetime, while the library offers a call that resets it.
        noMoreData = true;
        return m();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == IDLE && content != null) {
            float dy = ev.getY() - downY;
            // A pull-up is the only trigger here; the library by default also loads more on its
            // own when the content is scrolled to its end.
            if (dy > touchSlop && enableRefresh && !canScroll(content, -1)
                    || dy < -touchSlop && canLoadmore() && !canScroll(content, 1)) {
                state = PULLING;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE || state == PULLING) {
                    // The content follows half the finger's way, as against a spring.
                    int dy = (int) (ev.getY() - downY) / 2;
                    state = PULLING;
                    moveTo(dy > 0 && enableRefresh || dy < 0 && canLoadmore() ? Math.min(dy, 3 * pullDistance()) : 0, true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULLING) {
                    if (offset >= pullDistance()) {
                        startRefresh();
                    } else if (-offset >= pullDistance()) {
                        state = LOADING;
                        // The content jumps back as loading starts, while the library keeps its
                        // footer in view, animating, until loading is finished.
                        moveTo(0, false);
                        loadmoreListener.a(this);
                    } else {
                        state = IDLE;
                        moveTo(0, false);
                    }
                }
                break;
        }
        return true;
    }

    private boolean canLoadmore() {
        return enableLoadmore && !noMoreData && loadmoreListener != null;
    }

    private void startRefresh() {
        state = REFRESHING;
        moveTo(pullDistance(), false);
        if (refreshListener != null) {
            refreshListener.a_(this);
        }
    }

    /** The header's height, or 60dp before it has one. */
    private int pullDistance() {
        return header != null && header.getHeight() > 0 ? header.getHeight() : com.scwang.smartrefresh.layout.e.b.a(60);
    }

    /**
     * Offsets are set at once, with no animation, unlike the library, which animates the header
     * open and closed.
     */
    private void moveTo(int to, boolean dragging) {
        offset = to;
        placeChildren();
        // Only header moves (offset 0 or more) are reported, and a null header is passed as null.
        // The library's multi-purpose listener also hears footer moves, state changes and the end
        // of each refresh.
        if (multiPurposeListener != null && to >= 0) {
            int distance = pullDistance();
            if (dragging) {
                multiPurposeListener.a((e) header, to / (float) distance, to, distance, 3 * distance);
            } else {
                multiPurposeListener.b((e) header, to / (float) distance, to, distance, 3 * distance);
            }
        }
    }

    /** The content moves down by the offset, the header sits just above it. */
    private void placeChildren() {
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(offset - header.getHeight());
        }
    }

    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
