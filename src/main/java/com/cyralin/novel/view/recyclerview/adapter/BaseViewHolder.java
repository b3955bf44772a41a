/*
 * Holds one row view, built either from a ready view or by inflating a layout with the parent's
 * params. It gives subclasses setters that look up a child by id on every call. The adapter calls
 * setData for each item position, and the base version does nothing.
 */
package com.cyralin.novel.view.recyclerview.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row of a {@link RecyclerArrayAdapter}: a subclass binds its item in setData, through the row
 * setters of {@code holder}.
 */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {
    protected final BaseViewHolder<M> holder = this;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, int layoutId) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public void setData(M data) {
    }

    /**
     * viewId must name a TextView in this row: another view type fails the cast, and an id that is
     * not found throws when the null result is used.
     */
    public void setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
    }

    public void setTextColor(int viewId, int color) {
        ((TextView) itemView.findViewById(viewId)).setTextColor(color);
    }

    public void setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) itemView.findViewById(viewId)).setImageDrawable(drawable);
    }

    public void setVisible(int viewId, boolean visible) {
        itemView.findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
