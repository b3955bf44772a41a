/*
 * Reserves size pixels after every item in getItemOffsets and paints the colour into that gap in
 * onDraw. The band goes below each item when orientation is HORIZONTAL, and to its right for any
 * other value. Both methods test the same field, so the band always lands in the reserved space.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines between a list's rows. LinearLayoutManager.HORIZONTAL (0) draws horizontal lines under
 * each row of a vertical list, VERTICAL draws vertical lines right of each item of a
 * horizontal list.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public RecycleViewDivider(Context context, int orientation, int sizePx, int color) {
        this.orientation = orientation;
        this.size = sizePx;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only the children laid out right now get a band, the last one included.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                int top = child.getBottom();
                // Spans the parent's width less its paddings, from the child's bottom edge down
                // size pixels: a child ending at 120 with size 2 fills 120 to 122.
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight();
                canvas.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
