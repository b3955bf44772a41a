package com.cyralin.novel.view.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of items for EasyRecyclerView: the subclass makes the rows
 * (OnCreateViewHolder), each bound with its item. After the items comes one footer: the "more"
 * view, which asks the load-more listener for the next page when it is shown, the no-more view
 * (stopMore) or the error view (pauseMore).
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_FOOTER = -1;
    protected Context mContext;
    protected final List<T> mObjects = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    private View moreView;
    private View noMoreView;
    private View errorView;
    /**
     * The footer shown after the items (none while there are no items), or null.
     */
    private View footer;

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The view shown after the items when a page failed to load; returned for its retry click.
     */
    public View setError(int layoutId) {
        errorView = inflate(layoutId);
        return errorView;
    }

    /**
     * Shows the "more" view after the items: each time it comes into view, the listener loads the
     * next page.
     */
    public void setMore(int layoutId, OnLoadMoreListener listener) {
        moreView = inflate(layoutId);
        loadMoreListener = listener;
        footer = moreView;
    }

    /**
     * The view shown after the items once there are no more pages.
     */
    public void setNoMore(int layoutId) {
        noMoreView = inflate(layoutId);
    }

    /**
     * There are no more pages: the no-more view takes the "more" view's place.
     */
    public void stopMore() {
        footer = noMoreView;
        notifyDataSetChanged();
    }

    /**
     * A page failed to load: the error view takes the "more" view's place until resumeMore.
     */
    public void pauseMore() {
        footer = errorView;
        notifyDataSetChanged();
    }

    /**
     * Puts the "more" view back in place of the error view, which loads the next page again.
     */
    public void resumeMore() {
        footer = moreView;
        notifyDataSetChanged();
    }

    private View inflate(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    @Override
    public int getItemCount() {
        return mObjects.size() + (footer == null || mObjects.isEmpty() ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == mObjects.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout container = new FrameLayout(mContext);
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(container);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < mObjects.size()) {
            holder.setData(mObjects.get(position));
            return;
        }
        ViewGroup container = (ViewGroup) holder.itemView;
        container.removeAllViews();
        if (footer.getParent() != null) {
            ((ViewGroup) footer.getParent()).removeView(footer);
        }
        container.addView(footer);
        if (footer == moreView && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
