/*
 * RecyclerView adapter that keeps its own copy of the rows in datas, plus an optional header that
 * shifts every adapter position by headerCount(). Adapter positions become data positions by
 * subtracting headerCount, both in onBindViewHolder and in the click handler. Subclasses supply
 * onCreate and onBind for normal rows, which all have view type 0. addDates replaces the contents
 * and addPositionData inserts one row; each notifies with header-adjusted positions.
 */
package com.cyralin.novel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of T, with an optional header view as its first row and a
 * click listener on the other rows. Subclasses make and bind the rows; positions given to
 * onBind and to the listener count the data only, not the header.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Negative, so it never collides with the view type 0 used for data rows.
     */
    private static final int TYPE_HEADER = -1;

    /**
     * Owned by the adapter. addDates copies the caller's list into it, so later changes to that
     * list are not shown until addDates runs again.
     */
    private final List<T> datas = new ArrayList<>();
    private View headerView;
    private OnItemClickListener listener;

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder holder, int position, T data);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // A full refresh, because adding or removing the header shifts every row by one.
        notifyDataSetChanged();
    }

    /**
     * Shows the given list: the callers pass the whole list they keep (all pages so far), so it
     * takes the place of the rows shown before rather than adding to them.
     */
    public void addDates(List<T> list) {
        // Clearing before addAll means a repeated call with the same growing list shows each item
        // once; an empty list empties the rows.
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    /** Inserts one row at the given data position. */
    public void addPositionData(int position, T data) {
        datas.add(position, data);
        // Adds headerCount so the notified position matches the adapter: with a header, data
        // position 0 is adapter position 1.
        notifyItemInserted(position + headerCount());
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, only position 0 is TYPE_HEADER. Every other row is type 0, so subclasses
        // always receive viewType 0 in onCreate.
        return position < headerCount() ? TYPE_HEADER : 0;
    }

    @Override
    public int getItemCount() {
        return datas.size() + headerCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header is one view reused as it is. It gets full-width, wrap-content
            // RecyclerView params only if it has none yet.
            if (headerView.getLayoutParams() == null) {
                headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new Holder(headerView);
        }
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // Example: with a header, adapter position 3 binds data index 2.
        onBind(holder, position - headerCount(), datas.get(position - headerCount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position now, which rows inserted since its bind may have moved.
                int dataPosition = holder.getAdapterPosition() - headerCount();
                // getAdapterPosition returns NO_POSITION (-1) while a row is being removed or its
                // position is not yet known. That gives a negative index here, and the click is
                // dropped.
                if (listener != null && dataPosition >= 0) {
                    listener.onItemClick(dataPosition, datas.get(dataPosition));
                }
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the data position, which does not count the header, and that row's item.
         */
        void onItemClick(int position, Object data);
    }
}
