/*
 * Shows a comment thread by handing each Comment to a custom comment view that fills a row of the
 * list.
 */
package com.cyralin.novel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.Comment;
import com.cyralin.novel.view.ItemCommentView;

public class CommentDetailAdapter extends BaseRecyclerAdapter<Comment> {

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_adapter_comment_detail_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position, Comment comment) {
        ViewHolder vHolder = (ViewHolder) holder;
        // All field binding happens inside the view; this adapter only supplies the comment.
        vHolder.mItemCommentView.setCommentData(comment);
    }

    class ViewHolder extends Holder {
        public ItemCommentView mItemCommentView;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemCommentView = (ItemCommentView) itemView.findViewById(R.id.ItemCommentView);
        }
    }
}
