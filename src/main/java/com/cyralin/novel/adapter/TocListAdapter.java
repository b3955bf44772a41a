/*
 * Fills a table-of-contents list with chapter titles. The current chapter is highlighted in one
 * colour and every other row gets a hint colour. VIP chapters show a lock icon. Changing the
 * current chapter redraws every row.
 */
package com.cyralin.novel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.cyralin.novel.AppResourceIds;
import com.cyralin.novel.bean.ChaptersBaen;
import com.cyralin.novel.view.recyclerview.adapter.BaseViewHolder;
import com.cyralin.novel.view.recyclerview.adapter.RecyclerArrayAdapter;

public class TocListAdapter extends RecyclerArrayAdapter<ChaptersBaen.Chapters> {

    /**
     * One-based chapter number, compared against the adapter position plus one.
     */
    private int currentChapter;
    private String bookId;

    private boolean isEpub = false;

    public TocListAdapter(Context context) {
        super(context);
    }

    /**
     * The whole list is notified because both the old and the new highlighted rows must recolour.
     */
    public void setCurrentChapter(int currentChapter) {
        this.currentChapter = currentChapter;
        notifyDataSetChanged();
    }

    public void setEpub(boolean isEpub) {
        this.isEpub = isEpub;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<ChaptersBaen.Chapters>(parent, AppResourceIds.ResLayout.item_book_read_toc_list) {
            @Override
            public void setData(ChaptersBaen.Chapters item) {
                holder.setText(AppResourceIds.ResId.tvTocItem, item.getTitle());
                // For example, the row at adapter position 4 is highlighted only when
                // currentChapter is 5.
                if (currentChapter == holder.getAdapterPosition() + 1) {
                    holder.setTextColor(AppResourceIds.ResId.tvTocItem, ContextCompat.getColor(mContext, AppResourceIds.ResColor.nove_comm_blue));
                } else {
                    holder.setTextColor(AppResourceIds.ResId.tvTocItem, ContextCompat.getColor(mContext, AppResourceIds.ResColor.hint_text_color2));
                }

                // The icon is hidden explicitly in the else branch because view holders are
                // reused. Otherwise a recycled row from a VIP chapter would keep the lock.
                if (item.isVip()) {
                    Drawable drawable = ContextCompat.getDrawable(mContext, AppResourceIds.ResDrawable.suo_icon);
                    holder.setImageDrawable(AppResourceIds.ResId.imgePay, drawable);
                    holder.setVisible(AppResourceIds.ResId.imgePay, true);
                } else {
                    holder.setVisible(AppResourceIds.ResId.imgePay, false);
                }
            }
        };
    }
}
