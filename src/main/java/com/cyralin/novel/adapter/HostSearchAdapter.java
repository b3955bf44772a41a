/*
 * Shows the hot search list as ranked rows, each with a 1-based rank badge and a book name. Rows
 * are reused through the standard convertView and tag holder pattern, and the top three ranks get
 * their own badge backgrounds.
 */
package com.cyralin.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.BookHotSearchBean;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.List;

public class HostSearchAdapter extends BaseAdapter {
    private List<BookHotSearchBean> mHotSearchBookList;
    private Context mContext;
    private LayoutInflater mInflater;

    public HostSearchAdapter(Context context,List<BookHotSearchBean> hospitalSearchBookList) {
        this.mContext = context;
        this.mHotSearchBookList = hospitalSearchBookList;
        mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return null == mHotSearchBookList ? 0 :mHotSearchBookList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not check for null and fails on a bad position.
        return mHotSearchBookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is none to reuse; reused rows return their holder
        // from the tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_host_search_layout, null);
            holder.tvHoSPosition = (TextView) convertView.findViewById(R.id.tvHoSPosition);
            holder.tvHoSBookName = (TextView) convertView.findViewById(R.id.tvHoSBookName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Guards against an empty list; the recycled holder is still returned unchanged in that
        // case.
        if(!CommonUtils.isEmpty(mHotSearchBookList)) {
            // Positions 0, 1 and 2 each get their own background, and every later rank gets the
            // gray one.
            if (position == 0) {
                holder.tvHoSPosition.setBackgroundResource(R.drawable.shape_redorange_3_corners);
            } else if(position ==1) {
                holder.tvHoSPosition.setBackgroundResource(R.drawable.shape_orange_3_corners);
            } else if(position == 2) {
                holder.tvHoSPosition.setBackgroundResource(R.drawable.shape_lightorange_3_corners);
            } else {
                holder.tvHoSPosition.setBackgroundResource(R.drawable.shape_gray_3_corners);
            }
            // The badge shows position plus 1, so position 0 displays "1".
            holder.tvHoSPosition.setText("" +(position+1));
            holder.tvHoSBookName.setText(mHotSearchBookList.get(position).getBookName());
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvHoSPosition;
        TextView tvHoSBookName;
    }
}
