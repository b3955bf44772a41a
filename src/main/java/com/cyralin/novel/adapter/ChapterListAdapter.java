/*
 * Shows the table of contents for the reader. Each row shows the chapter title, colored to mark
 * the current chapter or whether the chapter is cached on disk, with a lock icon for paid chapters
 * that have not been bought. The current chapter is 1-based and comes from preferences via
 * update() or from setCurrentChapter, while row positions are 0-based. Row clicks go to
 * ItemClickListener with the position.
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
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.util.FileUtils;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.List;

/**
 * 章节列表适配器
 */
public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ViewHolder> {

    private List<Chapters> list;
    /**
     * 1-based chapter number, or -1 when none is stored.
     */
    private int currentChapter;
    private String bookId;
    private Context context;
    private boolean isEpub = false;//是否是Epub
    /**
     * When true, the whole book is bought and no chapter shows a lock.
     */
    private boolean mIsFullBuy;//是否整本购买

    public ChapterListAdapter(Context context, List<Chapters> list, String bookId, int currentChapter, boolean isFullBuy) {
        this.currentChapter = currentChapter;
        this.bookId = bookId;
        this.list = list;
        this.context = context;
        this.mIsFullBuy = isFullBuy;
        // This runs last, so the stored chapter replaces the currentChapter argument passed in.
        update();
    }

    /**
     * 标记当前章节
     */
    public void setCurrentChapter(int currentChapter) {
        // Does not refresh the rows; call notifyDataSetChanged afterwards for the highlight to
        // move.
        this.currentChapter = currentChapter;
    }


    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private ItemClickListener clickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_read_toc_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Chapters mData = list.get(position);
        holder.tvTocItem.setText(mData.getTitle());

        //标记选中阅读的章节
        if (currentChapter == (position + 1) && currentChapter != -1) {
            holder.tvTocItem.setTextColor(CommonUtils.getColor(R.color.nove_comm_blue));
        } else {
            // The cache file is looked up by the 1-based chapter number; more than 10 bytes counts
            // as downloaded.
            if (FileUtils.getCacheFile(bookId, position + 1).length() > 10) {
                holder.tvTocItem.setTextColor(CommonUtils.getColor(R.color.text_color));
            } else {
                holder.tvTocItem.setTextColor(CommonUtils.getColor(R.color.text_color3));
            }
        }
        // The lock shows only for a paid chapter when neither the chapter, the user nor a
        // whole-book purchase covers it.
        if (mData.isVip() && !mData.isBuy() && !mIsFullBuy) {
            //判断用户是否购买
            if (mData.isUserHasBuy()) {
                holder.imageVip.setVisibility(View.GONE);
            } else {
                holder.imageVip.setVisibility(View.VISIBLE);
            }
            holder.imageVip.setImageResource(R.drawable.suo_icon);
        } else {
            holder.imageVip.setVisibility(View.GONE);
        }


        // The position goes in the tag so that clicks on a recycled row report the current
        // position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTocItem;
        public ImageView imageVip;

        public ViewHolder(View view) {
            super(view);
            tvTocItem = (TextView) view.findViewById(R.id.tvTocItem);
            imageVip = (ImageView) view.findViewById(R.id.imgePay);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 更新数据
     */
    public void update() {
        // Reads the last-read chapter for this book from preferences, defaulting to -1.
        currentChapter = PreferenceHelper.getInstance().getInt(ReadPreferences.getInstance().chapterKey(bookId), -1);
    }
}
