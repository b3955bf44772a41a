/*
 * Shows a list of tag strings as clickable items inflated from book_tag_item. The type given to
 * the constructor picks the text color. stateOne uses hint_text_color and stateTwo uses
 * hint_text_color2, while any other value keeps the layout's own color. A click hands the tag text
 * itself, not its position, to the listener set with setListener.
 */
package com.cyralin.novel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.constants.GlobalVariable;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.List;

/**
 * 书籍标签适配器
 */

public class BookTagAdapter extends RecyclerView.Adapter<BookTagAdapter.ViewHolder> {
    private Context mContext;
    private List<String> mTags;
    private int mType; //用作字体的颜色

    public BookTagAdapter(Context context, List<String> tags, int type) {
        mContext = context;
        mTags = tags;
        mType = type;
    }

    /**
     * Null until setListener is called, and clicks do nothing while it is null. The click handler
     * reads this field at click time, so it can be set after rows are bound.
     */
    private OnItemClickListener mListener;

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public BookTagAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.book_tag_item, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BookTagAdapter.ViewHolder holder, int position) {
        // Rows for a null list or an index past its end are left without text or a click handler.
        if (mTags != null && position < mTags.size()) {
            // Captured as final so the click handler reports the text bound at this moment.
            final String tag = mTags.get(position);
            holder.tv_tag_name.setText(tag);
            if (mType == GlobalVariable.stateOne) {
                holder.tv_tag_name.setTextColor(CommonUtils.getColor(R.color.hint_text_color));
            } else if (mType == GlobalVariable.stateTwo) {
                holder.tv_tag_name.setTextColor(CommonUtils.getColor(R.color.hint_text_color2));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(tag);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mTags == null ? 0 : mTags.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_tag_name;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_tag_name = (TextView) itemView.findViewById(R.id.tv_tag_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String label);
    }
}
