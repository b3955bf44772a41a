/*
 * Wraps ViewPager's two touch entry points in try/catch, so an IllegalArgumentException thrown by
 * super becomes an unhandled event, while any other exception still propagates.
 */
package com.cyralin.mopnovel.adpter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages that take several fingers (the store's web pages): a second finger can
 * leave ViewPager with a pointer index out of range, which it throws; such an event is dropped.
 */
public class MutipleTouchViewPager extends ViewPager {

    public MutipleTouchViewPager(Context context) {
        super(context);
    }

    public MutipleTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves this event with the child page, so the page still receives
            // its multi-finger gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The dropped event is reported as unhandled.
            return false;
        }
    }
}
