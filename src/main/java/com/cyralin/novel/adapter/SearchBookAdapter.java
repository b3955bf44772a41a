/*
 * Binds each book of a caller-owned list to a row inflated from item_search_book; MyViewHolder
 * looks up the row's views once. Clicks go to an optional listener as the row's index in that
 * list. The adapter never changes the list itself, so the caller adds or clears books and then
 * calls a notify method.
 */
package com.cyralin.novel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novellibrary.image.ImageLoader;

import java.util.List;

/**
 * 搜索结果列表适配器: cover, title, author, tags and description of each book found. The list is
 * held by reference; the caller changes it and notifies.
 */
public class SearchBookAdapter extends RecyclerView.Adapter<SearchBookAdapter.MyViewHolder> {

    /**
     * The same instance the caller holds; getItemCount reads its size on each call.
     */
    private List<BookDetailBean> books;
    private Context context;
    private OnItemClickListener mItemClickListener;

    public SearchBookAdapter(List<BookDetailBean> books, Context context) {
        this.books = books;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent but not attached, because RecyclerView adds the
        // view itself.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_book, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        BookDetailBean book = books.get(position);
        holder.tvBookTitle.setText(book.getBookname());
        holder.tvBookAuthor.setText(book.getAuthor());
        holder.tvBookType.setText(book.getTag());
        holder.tvBookDesc.setText(book.getDesc());
        // Converts getImgjs to a String, whatever its type; default_icon is passed as the fallback
        // image.
        ImageLoader.loadImage(context, holder.ivCover, "" + book.getImgjs(), R.drawable.default_icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after rows are bound.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Replaces any earlier listener; passing null turns clicks off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * Holds the row's views, so each bind reads fields instead of calling findViewById again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tvBookTitle, tvBookAuthor, tvBookType, tvBookDesc;

        MyViewHolder(View view) {
            super(view);
            ivCover = (ImageView) view.findViewById(R.id.ivSearchCover);
            tvBookTitle = (TextView) view.findViewById(R.id.tvBookTitle);
            tvBookAuthor = (TextView) view.findViewById(R.id.tvBookAuthor);
            tvBookType = (TextView) view.findViewById(R.id.tvBookType);
            tvBookDesc = (TextView) view.findViewById(R.id.tvBookDesc);
        }
    }
}
