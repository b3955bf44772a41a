/*
 * Shows a list of InterestBean entries as toggle chips in a RecyclerView. The adapter works on the
 * list it was given, so toggles change the caller's beans directly, and the caller can read the
 * selection from that list. A click flips the bean's isSelect, rebinds that one item and then
 * tells the optional listener.
 */
package com.cyralin.mopnovel.usercenter.login.interest;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.usercenter.listener.InterestChangeListener;
import com.cyralin.mopnovel.usercenter.login.bean.InterestBean;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.List;

public class InterestAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;

    /**
     * Optional; it is notified after each toggle.
     */
    private InterestChangeListener listener;

    private List<InterestBean> interests;

    public InterestAdapter(Context context, List<InterestBean> interests) {
        this.context = context;
        this.interests = interests;
    }

    public void setOnInterestChangeListener(InterestChangeListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInterestHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindInterestHolder((ViewHolder)holder,position);
    }

    public ViewHolder createInterestHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.interest_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Styles the chip from isSelect and stores the position in the item's tag, which onClick uses
     * to find the bean. The adapter itself is the click listener for every item.
     */
    public void bindInterestHolder(ViewHolder holder, int position) {
        InterestBean bean = interests.get(position);
        if (bean.isSelect) {
            holder.nameView.setBackgroundResource(R.drawable.interest_item_select);
            holder.nameView.setTextColor(CommonUtils.getColor(R.color.nove_comm_blue_2));
        } else {
            holder.nameView.setBackgroundResource(R.drawable.interest_item_unselect);
            holder.nameView.setTextColor(CommonUtils.getColor(R.color.text_color6));
        }
        holder.nameView.setText(bean.name);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return interests.size();
    }

    @Override
    public void onClick(View v) {
        // The tag holds the position from the last bind. notifyItemChanged then rebinds the item,
        // so its colors follow the new state.
        int index = (int) v.getTag();
        boolean isSelect = interests.get(index).isSelect;
        interests.get(index).isSelect = !isSelect;
        notifyItemChanged(index);
        if(listener !=null){
            listener.onInterestChanged();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_interest_name);
        }
    }
}
