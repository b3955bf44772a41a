/*
 * List adapter over a caller-owned list of suggested books. Each row shows the book name, with the
 * first occurrence of searchWord coloured, and the author. The search word is read in each getView
 * call, so after setSearchWord the caller has to refresh the list before the rows change.
 */
package com.cyralin.novel.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.List;

/**
 * 搜索联想: the suggested books' names and authors, the typed word marked in the name.
 */
public class DropdownAdapter extends BaseAdapter {
    private Context mContext;
    private List<BookDetailBean> books;
    /**
     * A null or empty word means no highlight.
     */
    private String searchWord;

    public DropdownAdapter(Context context, List<BookDetailBean> books) {
        this.mContext = context;
        this.books = books;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates only when needed.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_dropdown, parent, false);
        }
        BookDetailBean book = books.get(position);
        // A null name shows as empty text, so indexOf below never runs on null.
        String name = book.getBookname() == null ? "" : book.getBookname();
        SpannableString text = new SpannableString(name);
        // Only the first match is coloured, and matching is case-sensitive. For the name "Blue Sky
        // Blue" and the word "Blue", the span covers characters 0 to 4.
        int start = TextUtils.isEmpty(searchWord) ? -1 : name.indexOf(searchWord);
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.search_key_word)), start,
                    start + searchWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) convertView.findViewById(R.id.tvSuggestName)).setText(text);
        ((TextView) convertView.findViewById(R.id.tvSuggestAuthor)).setText(book.getAuthor());
        return convertView;
    }
}
