/*
 * Shows each keyword of a caller-owned list as one row from item_search_history. The list is read
 * on every call, so the caller edits it and refreshes the list view to show changes.
 */
package com.cyralin.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyralin.mopnovel.R;

import java.util.List;

/**
 * 搜索历史: one row per keyword, over the caller's list.
 */
public class SearchHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> words;

    public SearchHistoryAdapter(Context context, List<String> words) {
        this.mContext = context;
        this.words = words;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The index serves as the id, so ids are not stable across edits to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is given.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvSearchWord)).setText(words.get(position));
        return convertView;
    }
}
