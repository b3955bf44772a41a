/*
 * Shows the reader's theme choices as round swatches, and marks the selected one with a border
 * color. The selected index comes from the constructor and changes through select(), which redraws
 * the grid. The selected border also depends on the saved read theme, read from ReadPreferences on
 * each bind.
 */
package com.cyralin.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.data.ReadThemeResources;
import com.cyralin.novel.model.ReadTheme;
import com.cyralin.novel.view.CircleImageView;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.List;

public class ReadThemeAdapter extends BaseAdapter {

    private List<ReadTheme> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Index into the theme list of the swatch to mark; an index outside the list marks nothing.
     */
    private int selected = 0;

    public ReadThemeAdapter(Context context, List<ReadTheme> mList, int selected) {
        this.selected = selected;
        this.mContext = context;
        this.mList = mList;
        mInflater = LayoutInflater.from(this.mContext);
    }

    public void select(int selected) {
        this.selected = selected;
        // Redraws every swatch so the old border is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == mList ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_read_theme, null);
            holder.circleImageView = (CircleImageView) convertView.findViewById(R.id.ivThemeBg);
            holder.imageSelectView = (ImageView) convertView.findViewById(R.id.ivSelected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each swatch shows the background of its own theme.
        ReadThemeResources.setThemeBackground(mList.get(position).theme, holder.circleImageView);

        if (selected == position) {
            // When the saved theme equals 5, the selected swatch uses the same gray border as
            // unselected ones; otherwise it uses the blue accent.
            if (ReadPreferences.getInstance().getReadTheme() == 5) {
                holder.circleImageView.setBorderColor(CommonUtils.getColor(R.color.gay_drvier));
            } else {
                holder.circleImageView.setBorderColor(CommonUtils.getColor(R.color.nove_comm_blue_2));
            }
        } else {
            holder.circleImageView.setBorderColor(CommonUtils.getColor(R.color.gay_drvier));
        }


        return convertView;
    }

    class ViewHolder {
        CircleImageView circleImageView;
        ImageView imageSelectView;
    }
}
