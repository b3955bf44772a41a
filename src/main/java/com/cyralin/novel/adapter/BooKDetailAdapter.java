/*
 * Binds a book's chapter list into rows that show each title, a color marking the chapter the
 * reader last opened or whether that chapter is already cached, and a lock icon for paid chapters.
 * The last-read chapter is loaded from preferences by update(), and each bind then compares that
 * 1-based chapter against the row's 0-based position. Chapter cache files are looked up by the
 * same 1-based index.
 */
package com.cyralin.novel.adapter;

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

public class BooKDetailAdapter extends BaseRecyclerAdapter<Chapters> {
    /**
     * 1-based index of the last-read chapter, or -1 when none is stored.
     */
    private int currentChapter = -1;
    private String bookId;

    public BooKDetailAdapter(String bookId) {
        this.bookId = bookId;
        // Loads the stored chapter before the first bind so the highlight is right from the start.
        update();
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_read_toc_list, parent, false);
        return new BooKDetailAdapter.ViewHolder(view);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position, Chapters chapters) {
        BooKDetailAdapter.ViewHolder viewHolde = (BooKDetailAdapter.ViewHolder) holder;
        viewHolde.mTvItem.setText(chapters.getTitle());
        // Stored chapter 3 highlights position 2; -1 never highlights.
        if (currentChapter != -1 && currentChapter - 1 == position) {
            viewHolde.mTvItem.setTextColor(CommonUtils.getColor(R.color.nove_comm_blue));
        } else {
            // A cached chapter file longer than 10 bytes counts as downloaded and gets the normal
            // text color; otherwise the row gets the dimmer color.
            if (FileUtils.getCacheFile(bookId, position + 1).length() > 10) {
                viewHolde.mTvItem.setTextColor(CommonUtils.getColor(R.color.text_color));
            } else {
                viewHolde.mTvItem.setTextColor(CommonUtils.getColor(R.color.text_color3));
            }
        }

        // The lock shows only for a paid chapter that neither the chapter nor the user has bought;
        // every other case hides it.
        if (chapters.isVip() && !chapters.isBuy()) {
            //判断用户是否购买
            if (chapters.isUserHasBuy()) {
                viewHolde.mImagePay.setVisibility(View.GONE);
            } else {
                viewHolde.mImagePay.setVisibility(View.VISIBLE);
            }
            viewHolde.mImagePay.setImageResource(R.drawable.suo_icon);
        } else {
            viewHolde.mImagePay.setVisibility(View.GONE);
        }

    }

    class ViewHolder extends Holder {
        public TextView mTvItem;
        public ImageView mImagePay;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvItem = (TextView) itemView.findViewById(R.id.tvTocItem);
            mImagePay = (ImageView) itemView.findViewById(R.id.imgePay);
        }
    }

    public void update() {
        // Callers must call this and then refresh the list after the reading position changes,
        // because binding never reloads it.
        currentChapter = PreferenceHelper.getInstance().getInt(ReadPreferences.getInstance().chapterKey(bookId), -1);
    }
}
