/*
 * Shows a list of comments by giving each row's comment to a custom comment view. The callback
 * passed to the constructor is handed to every row along with the row's position.
 */
package com.cyralin.novel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.Comment;
import com.cyralin.novel.callback.ReportCallback;
import com.cyralin.novel.view.ItemBookCommentView;

public class BookCommentAdapter extends BaseRecyclerAdapter<Comment> {
    /**
     * Shared by all rows and passed along on every bind, so each row can report back with its own
     * position.
     */
    private ReportCallback listener;

    public BookCommentAdapter(ReportCallback listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_adapter_book_comment_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position, Comment comment) {
        ViewHolder vHolder = (ViewHolder) holder;
        // The view fills itself from the comment and keeps the listener and position for its own
        // actions.
        vHolder.mItemBookCommentView.bindData(comment, listener, position);
    }

    class ViewHolder extends Holder {
        public ItemBookCommentView mItemBookCommentView;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemBookCommentView = (ItemBookCommentView) itemView.findViewById(R.id.ItemBookCommentView);
        }
    }
}
