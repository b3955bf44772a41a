/*
 * Binds bookmarks into list rows. Each row's single text view shows a numbered, coloured title
 * prefix, followed by the bookmark's description with its spacing removed.
 */
package com.cyralin.novel.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cyralin.novel.AppResourceIds;
import com.cyralin.novel.model.BookMark;

import java.util.List;

import listadapter.base.BaseListAdapter;
import listadapter.base.ListViewHolder;

public class BookMarkAdapter extends BaseListAdapter<BookMark> {

    public BookMarkAdapter(Context context, List<BookMark> data) {
        super(context, data, AppResourceIds.ResLayout.item_read_mark);
    }

    @Override
    public void convert(ListViewHolder holder, int position, BookMark markRead) {
        TextView tvMarkContent = (TextView) holder.getView(AppResourceIds.ResId.tvMarkItem);
        // Numbering is one-based, so position 0 shows "1. " before the title. The span ends
        // exclusive, so the description appended later does not take the colour.
        SpannableString spanCountText = new SpannableString((position + 1) + ". " + markRead.title + ": ");
        spanCountText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, AppResourceIds.ResColor.light_coffee)), 0, spanCountText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMarkContent.setText(spanCountText);
        if (markRead.desc != null) {
            // Full-width spaces, ASCII spaces and newlines are stripped in three passes, so the
            // description runs on as one line after the prefix. A null desc leaves only the
            // prefix.
            String content = markRead.desc.replaceAll("　", "");
            content = content.replaceAll(" ", "");
            content = content.replaceAll("\n", "");
            tvMarkContent.append(content);
        }
    }
}
