/*
 * Puts a RecyclerView inside a SwipeRefreshLayout and lays a centred ProgressBar over both.
 * Callers set the layout manager, an optional divider and the refresh colours, then pass the
 * adapter to setAdapterWithProgress. That method shows the spinner and watches the adapter, so a
 * full change or an insert hides the spinner and stops any running refresh.
 */
package com.cyralin.novel.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyralin.novel.view.recyclerview.swipe.OnRefreshListener;

/**
 * A RecyclerView in a pull-to-refresh layout, with a progress view over it until the adapter's
 * first data arrives. Pulling is off until a refresh listener is set.
 */
public class EasyRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final ProgressBar progressView;

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setEnabled(false);
        refreshLayout.addView(recyclerView);
        addView(refreshLayout);
        progressView = new ProgressBar(context);
        progressView.setVisibility(GONE);
        // Added after the refresh layout, so it draws on top of the list; it stays hidden until an
        // adapter is set.
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * A line of the colour and height (px) under each row, inset by the paddings (px).
     */
    public void addDivider(int color, final int height, final int paddingLeft, final int paddingRight) {
        final Paint paint = new Paint();
        paint.setColor(color);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Reserves the line's height below every row so the drawn line never covers a row.
                outRect.set(0, 0, 0, height);
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    int top = parent.getChildAt(i).getBottom();
                    // The paddings are x positions measured from the list's own edges, and the
                    // list's view padding is ignored. A row ending at 300 with height 1 gets a
                    // line from 300 to 301.
                    canvas.drawRect(paddingLeft, top, parent.getWidth() - paddingRight, top + height, paint);
                }
            }
        });
    }

    public void setRefreshingColor(int... colors) {
        refreshLayout.setColorSchemeColors(colors);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        // A pull then calls the listener, and the spinner keeps turning until the adapter next
        // reports a full change or an insert.
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Shows the progress view until the adapter first reports a change; each change also ends a
     * pull-to-refresh.
     */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        // Shown whatever the adapter already holds; only the next notification hides it.
        progressView.setVisibility(VISIBLE);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                progressView.setVisibility(GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Inserts are routed to onChanged. Removals, moves and item updates are not
                // overridden, so they neither hide the spinner nor end a refresh.
                onChanged();
            }
        });
    }
}
