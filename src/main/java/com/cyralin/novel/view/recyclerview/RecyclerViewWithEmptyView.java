/*
 * Keeps one observer on whichever adapter is current, so inserts, removals and full changes
 * recount the items and toggle the empty view. setAdapter moves the observer from the old adapter
 * to the new one and recounts at once. updateEmptyView does nothing until getEmptyView has built
 * the view, and building it sets its visibility straight away.
 */
package com.cyralin.novel.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cyralin.mopnovel.R;

/**
 * A RecyclerView with an empty view laid over it while its adapter has no items. The empty view
 * (R.layout.widget_recycler_empty_view: layEmpty with btnToAdd, layNetError, layLoading inside
 * rl_empty_view) is made the first time a caller asks for it; lists that never ask have none.
 */
public class RecyclerViewWithEmptyView extends FrameLayout {
    private final RecyclerView recyclerView;
    private View emptyView;

    /**
     * One instance serves every adapter, so it can be unregistered from the old one by reference.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerViewWithEmptyView(Context context) {
        this(context, null);
    }

    public RecyclerViewWithEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = recyclerView.getAdapter();
        if (old != null) {
            // Without this, the old adapter's changes would keep toggling the empty view for a
            // list that no longer shows that adapter.
            old.unregisterAdapterDataObserver(observer);
        }
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addDivider(RecyclerView.ItemDecoration divider) {
        addItemDecoration(divider);
    }

    public View getEmptyView() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.widget_recycler_empty_view, this, false);
            // Added after the list, so it draws above it. Inflating with this as parent but
            // without attaching gives it FrameLayout params from its XML.
            addView(emptyView);
            updateEmptyView();
        }
        return emptyView;
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // A null adapter counts as empty: 0 items shows the view, and 1 or more hides it.
            emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
