/*
 * Lists the books in the reading history with their cover, title, author, category, last chapter
 * read and last read time. An optional checkbox appears when an item's showCheckBox flag is set,
 * for selecting entries. Row clicks are passed to an OnItemClickListener with the clicked
 * position. The list is held by reference, so the caller changes it and notifies the adapter.
 */
package com.cyralin.novel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novellibrary.image.ImageLoader;
import com.cyralin.novellibrary.utils.date.DateUtils;

import java.util.List;

/**
 *  阅读记录列表适配器
 */
public class BookReadLogAdapter extends RecyclerView.Adapter<BookReadLogAdapter.MyViewHolder> {

    /**
     * The caller's list, not a copy; it must stay non-null because getItemCount reads its size.
     */
    private List<RecommendBooks> bookshelfList;
    private Context context;


    public BookReadLogAdapter(Context context, List<RecommendBooks> list){
        this.bookshelfList = list;
        this.context = context;
    }

    @Override
    public BookReadLogAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_log_list, null);
        return new BookReadLogAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookReadLogAdapter.MyViewHolder holder, int position) {

        final RecommendBooks mData = bookshelfList.get(position);

        holder.tvBookTitle.setText(mData.getBookname());
        holder.tvBookAuthor.setText(mData.getAuthor());
        // The label reads "上次阅读: " followed by the formatted time of the last read.
        holder.tvLastReadTime.setText("上次阅读: "+ DateUtils.formatTime(mData.getLastReadTime()));
        holder.tvBookLastChapter.setText(mData.getLastReadTitle());
        // The checked state comes from the item's isSeleted flag, so toggling selection means
        // changing the item and rebinding it.
        if (mData.showCheckBox) {
            holder.ckBoxSelect.setVisibility(View.VISIBLE);
            holder.ckBoxSelect.setChecked(mData.isSeleted);
        } else {
            holder.ckBoxSelect.setVisibility(View.GONE);
        }
        // Concatenating with an empty string always yields a non-null String for the image loader.
        String imgUrl = "" + mData.getImgjs();
        //加载图片
        ImageLoader.loadImage(context, holder.ivReadLogCover, imgUrl,
                R.drawable.default_icon);

        // The position goes in the tag so that the click handler reports the position of this bind
        // even after the row view is recycled.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // Clicks are ignored until a listener is set.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });

        // 小说分类
        holder.tvBookType.setText(mData.getTag());


    }

    /**
     * Returns a new empty item instead of throwing when the position is at or past the end; a
     * negative position still throws.
     */
    public RecommendBooks getItem(int position) {
        if (position >= bookshelfList.size()) {
            return new RecommendBooks();
        }
        return bookshelfList.get(position);
    }



    @Override
    public int getItemCount() {
        return bookshelfList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        public ImageView ivReadLogCover;
        public TextView  tvBookTitle, tvLastReadTime, tvBookAuthor, tvBookType, tvBookLastChapter;
        public CheckBox ckBoxSelect;

        public MyViewHolder(View view){
            super(view);

            ckBoxSelect = (CheckBox) view.findViewById(R.id.ckBoxSelect);
            ivReadLogCover = (ImageView)view.findViewById(R.id.ivReadLogCover);
            tvBookTitle = (TextView)view.findViewById(R.id.tvBookTitle);
            tvBookAuthor = (TextView)view.findViewById(R.id.tvBookAuthor);
            tvBookType = (TextView)view.findViewById(R.id.tvBookType);
            tvBookLastChapter = (TextView)view.findViewById(R.id.tvBookLastChapter);
            tvLastReadTime = (TextView)view.findViewById(R.id.tvLastReadTime);
        }

    }

    /**
     * Optional; when null, row clicks do nothing.
     */
    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int posion);
    }


}
